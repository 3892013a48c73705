/*
 * Shows the signed-in user's cart as one text line per item. onCreate sets up the top bar from the
 * shared photographer texts and starts a cart fetch for the user's GUID. When a good answer
 * arrives, each item becomes a line with its product, picture count and total price. The back
 * arrow closes the screen.
 */
package com.solrovia.eyals.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solrovia.eyals.R;
import com.solrovia.eyals.WZApplication;
import com.solrovia.eyals.network.GetCartTask;
import com.solrovia.eyals.view.TopNavigationBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The signed-in user's cart as the shop server holds it. */
public class UserCartActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_cart);
        TopNavigationBar topNavigationBar = findViewById(R.id.top_nav_bar);
        topNavigationBar.setLeftImage(R.drawable.back_arrow, WZApplication.photographerInfo.titleFontColor);
        topNavigationBar.setTitle(WZApplication.photographerInfo.txtShoppingCart);
        final ListView cartList = findViewById(R.id.cart_list);
        // Needs a signed-in user, since userInfo and its GUID are read as they are. On a failed
        // fetch the listener is not called and the list stays empty.
        new GetCartTask(this, WZApplication.userInfo.GUID, true, new GetCartTask.OnGetCartListener() {
            @Override
            public void onResponse(JSONArray items) {
                List<String> lines = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    // For example, an item for product 7 with two pictures at 15.4 reads "Product
                    // 7: 2 pictures, 15.40".
                    lines.add(String.format("Product %s: %d pictures, %.2f", item.optString("productID"), pictureCount(item), item.optDouble("totalPrice")));
                }
                cartList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, lines));
            }
        }).execute();
    }

    // One picture comes as "picture", any other count as "pictures": the array text wrapped in braces.
    private static int pictureCount(JSONObject item) {
        if (item.has("picture")) return 1;
        String pictures = item.optString("pictures", "{[]}");
        try {
            // The default "{[]}" gives 0. "{["a","b"]}" loses its braces and becomes a two-element
            // array, so it gives 2. Text that is not an array once the braces are gone gives 0.
            return new JSONArray(pictures.substring(1, pictures.length() - 1)).length();
        } catch (JSONException e) {
            return 0;
        }
    }

    @Override
    public void onTopLeftClick(View view) {
        finish();
    }
}
