/*
 * A top bar built in code: two clickable images at the left and right edges and a centred title.
 * Clicks go to the hosting activity's top-bar hooks, so the bar must live in a BaseActivity. The
 * title colour is read once, when the bar is built.
 */
package com.solrovia.eyals.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovia.eyals.WZApplication;
import com.solrovia.eyals.activity.BaseActivity;

/** The top bar: a title between a left and a right image that call the activity's onTopLeftClick / onTopRightClick. */
public class TopNavigationBar extends FrameLayout implements View.OnClickListener {

    /**
     * Field initialisers run right after super(), so the children are added in this order: the
     * left image at index 0, the right image at 1, and the title, added in the constructor, at 2.
     */
    private final ImageView leftImage = addImage(Gravity.LEFT);
    private final ImageView rightImage = addImage(Gravity.RIGHT);
    private final TextView title = new TextView(getContext());

    public TopNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size is in sp, the default unit of setTextSize.
        title.setTextSize(20);
        title.setTextColor(WZApplication.photographerInfo.titleFontColor);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private ImageView addImage(int gravity) {
        ImageView image = new ImageView(getContext());
        // The padding is in pixels, not dp.
        image.setPadding(16, 16, 16, 16);
        image.setOnClickListener(this);
        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return image;
    }

    @Override
    public void onClick(View view) {
        BaseActivity activity = (BaseActivity) getContext();
        if (view == leftImage) activity.onTopLeftClick(view);
        else activity.onTopRightClick(view);
    }

    public void setLeftImage(int resId, int color) {
        leftImage.setImageResource(resId);
        leftImage.setColorFilter(color);
    }

    public void setRightImage(int resId, int color) {
        rightImage.setImageResource(resId);
        rightImage.setColorFilter(color);
    }

    public void setTitle(String text) {
        title.setText(text);
    }
}
