/*
 * Shared setup for the Robolectric tests. Before each test it starts the shop stub on the port of
 * the app's server_url, makes AsyncTask work run inline, and installs fresh photographer defaults
 * and a signed-in user whose five pictures are local files. Helpers open the gallery the way the
 * product screen does, find tiles and picture URLs by position, and click, drag and wait for
 * pictures, idling the paused main looper as the app would run it.
 */
package com.solrovia.eyals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.solrovia.eyals.activity.UserGalleryForProductActivity;
import com.solrovia.eyals.entity.FolderInfo;
import com.solrovia.eyals.entity.PhotographerInfo;
import com.solrovia.eyals.entity.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;

import shop.ShopServer;

import static com.solrovia.eyals.activity.UserGalleryForProductActivity.*;
import static org.robolectric.Shadows.shadowOf;

/** Runs the shop stub on the app's server setting; signs in a user with folders of 3 and 2 pictures (400 x 300). */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopFixture {

    protected ShopServer shop;

    @Before
    public void signIn() throws Exception {
        shop = new ShopServer(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
        // doInBackground now runs inline inside execute(), but onPostExecute is still posted to
        // the paused main looper, so answers arrive only when a test idles it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Static fields outlive a test, so each test starts from fresh defaults and a test that
        // changes the language cannot leak it.
        WZApplication.photographerInfo = new PhotographerInfo();
        WZApplication.userInfo = new UserInfo();
        WZApplication.userInfo.GUID = "user-1";
        for (int folder = 0; folder < 2; folder++) {
            FolderInfo info = new FolderInfo();
            // Folder 0 gets 3 pictures and folder 1 gets 2, as file: URIs of 0-0.png to 1-1.png.
            for (int i = 0; i < 3 - folder; i++) info.files.add(new File("src/test/pictures/" + folder + "-" + i + ".png").toURI().toString());
            WZApplication.userInfo.images.add(info);
        }
    }

    @After
    public void stopShop() {
        shop.stop();
    }

    /** Opens the gallery as the product screen does, with options {"paper":"matte"} at 15.4. */
    protected static ActivityController<UserGalleryForProductActivity> gallery(long productId, int min, int max, boolean cropping) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserGalleryForProductActivity.class)
                .putExtra(EXTRA_PRODUCT_ID, productId).putExtra(EXTRA_MIN_VAL, min).putExtra(EXTRA_MAX_VAL, max)
                .putExtra(EXTRA_JSON_OPTIONS, "{\"paper\":\"matte\"}").putExtra(EXTRA_TOTAL_PRICE, 15.4)
                .putExtra(EXTRA_NEED_CROPPING, cropping);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out.
        return Robolectric.buildActivity(UserGalleryForProductActivity.class, intent).setup();
    }

    protected static View tile(UserGalleryForProductActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.folder_grid);
        // Throws for a position the grid has not laid out, since findViewHolderForAdapterPosition
        // then gives null.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String picture(int position) {
        // Position / 3 picks the folder and % 3 the file. This matches the layout because folder 0
        // holds exactly 3 pictures, so position 4 is folder 1, file 1.
        return WZApplication.userInfo.images.get(position / 3).files.get(position % 3);
    }

    /** Clicks the view and runs what the click posts, network calls included. */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for Picasso, which hands the picture over on its own clock. */
    protected static void waitForPicture(ImageView image) throws InterruptedException {
        // Advancing the looper clock lets Picasso's posted delivery run, and the short sleep gives
        // its worker threads time to decode.
        while (!(image.getDrawable() instanceof BitmapDrawable)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    protected static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Only down and up are sent; the cropper sets its frame on every event, so the up event
        // alone fixes the far corner.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
