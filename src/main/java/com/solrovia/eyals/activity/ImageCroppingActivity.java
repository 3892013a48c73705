/*
 * Lets the user frame a region of the picture named by the "image" extra and returns that region
 * as the result. Each touch redraws the overlay from the gesture's start point to the current
 * finger position and keeps the rectangle in frame. onConfirm maps that rectangle back through the
 * inverted image matrix into picture pixels, clips it to the picture and finishes with it and the
 * unchanged starting price.
 */
package com.solrovia.eyals.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.solrovia.eyals.R;

/** Shows one picture; the user drags a frame over it, and confirming returns the frame in the picture's own pixels. */
public class ImageCroppingActivity extends BaseActivity {

    private ImageView ivImage;
    private View cropFrame;
    // The dragged frame in the image view's coordinates.
    private final RectF frame = new RectF();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_cropping);
        ivImage = findViewById(R.id.image_view);
        cropFrame = findViewById(R.id.crop_frame);
        Picasso.with(this).load(getIntent().getStringExtra("image")).into(ivImage);
        ivImage.setOnTouchListener(new View.OnTouchListener() {
            // The corner where the gesture began; it is set on ACTION_DOWN, so every later event
            // in that gesture measures from it.
            private float startX, startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = event.getX();
                    startY = event.getY();
                }
                // min and max normalise a drag in any direction: dragging from (240,120) to
                // (40,20) still gives left 40, top 20, right 240 and bottom 120.
                frame.set(Math.min(startX, event.getX()), Math.min(startY, event.getY()), Math.max(startX, event.getX()), Math.max(startY, event.getY()));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) frame.width(), (int) frame.height());
                params.setMargins((int) frame.left, (int) frame.top, 0, 0);
                cropFrame.setLayoutParams(params);
                // Returning true claims the gesture, so the view keeps getting its move and up
                // events.
                return true;
            }
        });
    }

    public void onConfirm(View view) {
        Drawable picture = ivImage.getDrawable();
        // Nothing to crop until the picture has loaded.
        if (picture == null) return;
        RectF rect = new RectF(frame);
        Matrix toPicture = new Matrix();
        // The image matrix maps picture pixels to view coordinates, and its inverse maps them
        // back. With a scale of 0.9 and the picture starting 265 pixels down, view y 283 becomes
        // picture row (283 - 265) / 0.9 = 20.
        ivImage.getImageMatrix().invert(toPicture);
        toPicture.mapRect(rect);
        // Without a frame on the picture the whole picture is taken.
        if (rect.isEmpty() || !rect.intersect(0, 0, picture.getIntrinsicWidth(), picture.getIntrinsicHeight())) {
            rect.set(0, 0, picture.getIntrinsicWidth(), picture.getIntrinsicHeight());
        }
        // The price comes back unchanged as finalPrice, or as 0 when no startPrice was passed in.
        setResult(RESULT_OK, new Intent()
                .putExtra("fromX", Math.round(rect.left))
                .putExtra("fromY", Math.round(rect.top))
                .putExtra("width", Math.round(rect.width()))
                .putExtra("height", Math.round(rect.height()))
                .putExtra("finalPrice", getIntent().getDoubleExtra("startPrice", 0d)));
        finish();
    }
}
