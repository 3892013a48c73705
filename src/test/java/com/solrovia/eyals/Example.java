/*
 * Drives the product gallery in Robolectric against the shop stub to show what a run looks like.
 * It opens the gallery with settings taken from system properties, waits for the pictures, saves a
 * screenshot and prints every visible text. With picks given, it ticks those tiles and adds them
 * to the cart. If the gallery opened the cropper, it goes through it and feeds its result back,
 * then prints the cart screen. Work runs on the paused main looper, so the steps idle it to let
 * posted work finish.
 */
package com.solrovia.eyals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovia.eyals.activity.ImageCroppingActivity;
import com.solrovia.eyals.activity.UserCartActivity;
import com.solrovia.eyals.activity.UserGalleryForProductActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start, not a test: the gallery for product 7 as the product screen opens it (-Dmin,
 * -Dmax, -Dcrop=true). -Dpick=0,3 picks those pictures and adds them to the cart, through the cropper
 * (framing the middle of the screen) when it opens. Prints each screen; saves target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class Example extends ShopFixture {

    @Test
    public void start() throws Exception {
        // max defaults to 0, which the gallery takes as no upper limit; crop is true only when the
        // property is "true", in any case.
        UserGalleryForProductActivity gallery = gallery(7, Integer.getInteger("min", 1), Integer.getInteger("max", 0), Boolean.getBoolean("crop")).get();
        // Tile 4 is the last of the fixture's five pictures.
        waitForPicture(tile(gallery, 4).findViewById(R.id.image_view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // Picasso fades the pictures in
        View screen = gallery.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the qualifiers fix at 360 x 800
        // dp.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screenshot.png"));
        print(gallery);
        System.out.println("Pictures in the grid: " + ((RecyclerView) gallery.findViewById(R.id.folder_grid)).getAdapter().getItemCount());
        String picks = System.getProperty("pick");
        if (picks == null) return;
        // Empty entries, as in "0,,3" or a trailing comma, are skipped; positions must be tiles
        // the grid has laid out.
        for (String position : picks.split(",")) if (!position.isEmpty()) click(tile(gallery, Integer.parseInt(position)).findViewById(R.id.checkbox));
        click(gallery.findViewById(R.id.btn_add_cart));
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(gallery).getNextStartedActivity();
        // Only an intent for the cropper is followed here; any other is kept as the cart screen's
        // intent.
        if (next != null && next.getComponent().getClassName().equals(ImageCroppingActivity.class.getName())) {
            ImageCroppingActivity cropper = Robolectric.buildActivity(ImageCroppingActivity.class, next).setup().get();
            ImageView image = cropper.findViewById(R.id.image_view);
            waitForPicture(image);
            // Drags over the middle half of the view, from one quarter to three quarters of each
            // side.
            drag(image, image.getWidth() / 4f, image.getHeight() / 4f, image.getWidth() * 3 / 4f, image.getHeight() * 3 / 4f);
            click(cropper.findViewById(R.id.btn_crop_confirm));
            // Hands the cropper's result to the gallery as onActivityResult would, then idles so
            // the save it starts can finish.
            shadowOf(gallery).receiveResult(next, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(gallery).getNextStartedActivity();
        }
        System.out.println("Shop stub's carts: " + shop.carts);
        if (next != null) print(Robolectric.buildActivity(UserCartActivity.class, next).setup().get());
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) System.out.println(((TextView) view).getText());
        // Depth-first, so texts print in view-tree order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
