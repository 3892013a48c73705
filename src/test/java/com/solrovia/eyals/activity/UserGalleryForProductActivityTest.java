/*
 * Robolectric tests of the product gallery against the shop stub. They cover the grid and its
 * texts, closing without a user or product, the selection counter and its limits, and the All
 * button. They also cover adding to the cart with and without cropping, failed saves, the top bar
 * and recreation. Each test opens the gallery through the fixture and checks the screen, the
 * toasts and the stub's stored carts.
 */
package com.solrovia.eyals.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovia.eyals.R;
import com.solrovia.eyals.ShopFixture;
import com.solrovia.eyals.WZApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UserGalleryForProductActivityTest extends ShopFixture {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static CheckBox checkbox(UserGalleryForProductActivity activity, int position) {
        return tile(activity, position).findViewById(R.id.checkbox);
    }

    @Test
    public void showsEveryPictureInTwoColumnsInTheLanguagesLayout() {
        // Max 0 means no upper limit, so the description's upper bound becomes the fixture's five
        // pictures.
        UserGalleryForProductActivity activity = gallery(7, 1, 0, false).get();
        RecyclerView grid = activity.findViewById(R.id.folder_grid);
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Select from 1 up to 5 pictures", text(activity, R.id.text_select_description));
        assertEquals("Selected: 0", text(activity, R.id.text_selected_value));
        assertEquals("All", text(activity, R.id.button_select_all));
        assertEquals("Add to cart", text(activity, R.id.btn_add_cart));
        ViewGroup bar = activity.findViewById(R.id.top_nav_bar);
        // Child 2 is the title, after the left and right images.
        assertEquals("Shopping cart", ((TextView) bar.getChildAt(2)).getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_LTR, bar.getLayoutDirection());

        // Only the exact "en" is English, so "he" lays out the bar of a newly opened gallery right
        // to left.
        WZApplication.photographerInfo.language = "he";
        assertEquals(View.LAYOUT_DIRECTION_RTL, gallery(7, 1, 0, false).get().findViewById(R.id.top_nav_bar).getLayoutDirection());
    }

    @Test
    public void closesWithoutUserOrProduct() {
        // Without a GUID the gallery finishes during create, before filling in its texts, so the
        // All button stays empty.
        WZApplication.userInfo.GUID = null;
        Activity activity = Robolectric.buildActivity(UserGalleryForProductActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals("", text(activity, R.id.button_select_all));

        WZApplication.userInfo.GUID = "user-1";
        // A product id of -1 is refused the same way.
        assertTrue(gallery(-1, 1, 0, false).get().isFinishing());
    }

    @Test
    public void picksFollowTheCounterAndStopAtMax() {
        // Range 0 to 2, so the third pick must be refused.
        UserGalleryForProductActivity activity = gallery(7, 0, 2, false).get();
        // Clicking the picture ticks its checkbox too, and a picked tile gets a GradientDrawable
        // background.
        click(tile(activity, 0).findViewById(R.id.image_view));
        assertTrue(checkbox(activity, 0).isChecked());
        assertTrue(tile(activity, 0).getBackground() instanceof GradientDrawable);
        click(checkbox(activity, 1));
        assertEquals("Selected: 2", text(activity, R.id.text_selected_value));

        // Third pick, tried by picture and then by checkbox: the box stays clear and the toast
        // gives the range.
        click(tile(activity, 2).findViewById(R.id.image_view));
        assertFalse(checkbox(activity, 2).isChecked());
        assertEquals("Select from 0 up to 2 pictures", ShadowToast.getTextOfLatestToast());
        click(checkbox(activity, 2));
        assertFalse(checkbox(activity, 2).isChecked());

        // Clicking a picked picture again unpicks it, taking the count from 2 down to 1.
        click(tile(activity, 0).findViewById(R.id.image_view));
        assertEquals("Selected: 1", text(activity, R.id.text_selected_value));
    }

    @Test
    public void allPicksEveryPictureThenClearsAndIsRefusedOverMax() {
        // Max 0 allows all five, so All picks them; a second press clears the selection.
        UserGalleryForProductActivity activity = gallery(7, 0, 0, false).get();
        click(activity.findViewById(R.id.button_select_all));
        assertEquals("Selected: 5", text(activity, R.id.text_selected_value));
        click(activity.findViewById(R.id.button_select_all));
        assertEquals("Selected: 0", text(activity, R.id.text_selected_value));

        // With max 4 the five pictures do not fit, so All picks nothing and shows the range.
        activity = gallery(7, 0, 4, false).get();
        click(activity.findViewById(R.id.button_select_all));
        assertEquals("Selected: 0", text(activity, R.id.text_selected_value));
        assertEquals("Select from 0 up to 4 pictures", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addToCartSavesSeveralPicturesWithoutCroppingAndListsTheCart() throws Exception {
        // Cropping is asked for, but with two pictures the save goes through directly.
        UserGalleryForProductActivity activity = gallery(7, 1, 3, true).get();
        click(checkbox(activity, 0));
        click(checkbox(activity, 3));
        click(activity.findViewById(R.id.btn_add_cart));
        JSONArray pictures = new JSONArray(Arrays.asList(picture(0), picture(3)));
        // Several pictures are stored as the array text wrapped in braces, which the cart screen's
        // pictureCount parses back to 2.
        assertEquals("{" + pictures + "}", shop.carts.get("user-1").getJSONObject(0).getString("pictures"));
        // Saving closes the gallery and starts the cart screen, whose line shows the price with
        // two decimals.
        assertTrue(activity.isFinishing());
        Intent cart = shadowOf(activity).getNextStartedActivity();
        ListView list = Robolectric.buildActivity(UserCartActivity.class, cart).setup().get().findViewById(R.id.cart_list);
        assertEquals("Product 7: 2 pictures, 15.40", list.getAdapter().getItem(0));
    }

    @Test
    public void addToCartStaysOutsideTheRangeForAnUnknownProductOrAFailedSave() {
        UserGalleryForProductActivity activity = gallery(7, 1, 3, false).get();
        // No picks is below the minimum of 1.
        click(activity.findViewById(R.id.btn_add_cart));
        assertEquals("Select from 1 up to 3 pictures", ShadowToast.getTextOfLatestToast());

        // For product 9 nothing reaches the stub's carts and the gallery stays open.
        activity = gallery(9, 1, 3, false).get();
        click(checkbox(activity, 0));
        click(activity.findViewById(R.id.btn_add_cart));
        assertTrue(shop.carts.isEmpty());
        assertFalse(activity.isFinishing());

        activity = gallery(7, 1, 3, false).get();
        click(checkbox(activity, 0));
        // performClick without idling: the properties call runs inline but its answer waits on the
        // looper. That lets the shop be stopped between that answer and the save it triggers.
        activity.findViewById(R.id.btn_add_cart).performClick();
        shop.stop(); // before the save, after the properties
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A failed save keeps the gallery open and shows the not-saved text.
        assertFalse(activity.isFinishing());
        assertEquals("The product was not added to the cart", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cropsOnePictureAndSavesTheFrameInPicturePixels() throws Exception {
        UserGalleryForProductActivity activity = gallery(7, 1, 3, true).get();
        // A single picture with cropping asked for opens the cropper for a result, carrying that
        // picture's URL.
        click(checkbox(activity, 1));
        click(activity.findViewById(R.id.btn_add_cart));
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(picture(1), intent.getStringExtra("image"));
        ImageCroppingActivity cropper = Robolectric.buildActivity(ImageCroppingActivity.class, intent).setup().get();
        ImageView image = cropper.findViewById(R.id.image_view);
        waitForPicture(image);
        // The 400 x 300 picture is fitted into the view and centred.
        float scale = Math.min(image.getWidth() / 400f, image.getHeight() / 300f);
        float left = (image.getWidth() - 400 * scale) / 2, top = (image.getHeight() - 300 * scale) / 2;
        // The drag runs from bottom-right to top-left; the cropper normalises it to picture x 40
        // to 240 and y 20 to 120.
        drag(image, left + 240 * scale, top + 120 * scale, left + 40 * scale, top + 20 * scale);
        click(cropper.findViewById(R.id.btn_crop_confirm));

        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        JSONObject item = shop.carts.get("user-1").getJSONObject(0);
        // The frame is therefore 40, 20 with size 240 - 40 = 200 by 120 - 20 = 100, in picture
        // pixels whatever the view's scale.
        assertEquals("{\"x\":40,\"y\":20,\"width\":200,\"height\":100}", item.getJSONObject("croppingData").toString());
        // The price survives the round trip through the cropper.
        assertEquals(15.4, item.getDouble("totalPrice"), 0);
    }

    @Test
    public void topBarRightButtonCloses() {
        UserGalleryForProductActivity activity = gallery(7, 0, 0, false).get();
        // Child 1 is the right image, whose click reaches the gallery's onTopRightClick.
        click(((ViewGroup) activity.findViewById(R.id.top_nav_bar)).getChildAt(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationKeepsProductRangeOptionsAndPrice() throws Exception {
        // recreate() destroys and rebuilds the activity, so the range, options and price must come
        // back from the intent or the saved state.
        UserGalleryForProductActivity activity = gallery(7, 1, 3, false).recreate().get();
        assertEquals("Select from 1 up to 3 pictures", text(activity, R.id.text_select_description));
        click(checkbox(activity, 0));
        click(activity.findViewById(R.id.btn_add_cart));
        // A single picture is sent as "picture", not "pictures"; org.json writes / as \/, which is
        // why the URL is escaped with replace.
        assertEquals("{\"uguid\":\"user-1\",\"productID\":\"7\",\"count\":1,\"totalPrice\":15.4,\"variant\":\"{}\","
                + "\"options\":{\"paper\":\"matte\"},\"picture\":\"" + picture(0).replace("/", "\\/") + "\"}",
                shop.carts.get("user-1").getJSONObject(0).toString());
    }
}
