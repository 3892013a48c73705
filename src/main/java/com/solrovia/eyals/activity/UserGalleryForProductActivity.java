/*
 * Lets a logged-in user pick between a minimum and maximum number of their gallery images for a
 * product and add them to the cart. onResume rebuilds a flat list of (folder, file) index pairs
 * from the user's images, and the grid adapter shows that list. The adapter's checkboxes fill
 * checkedPositions, a set of flat indexes shared with the add-to-cart flow. When exactly one image
 * is picked for a product that needs cropping, a cropping screen runs first and its result is
 * passed to addToCart. addToCart builds the cart JSON inside the GetPropertiesTask callback, saves
 * it, and then opens the cart.
 */
package com.solrovia.eyals.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.solrovia.eyals.R;
import com.solrovia.eyals.WZApplication;
import com.solrovia.eyals.entity.ColorItem;
import com.solrovia.eyals.entity.OptionInfo;
import com.solrovia.eyals.entity.OptionPriceInfo;
import com.solrovia.eyals.network.GetPropertiesTask;
import com.solrovia.eyals.network.SaveProductInCartTask;
import com.solrovia.eyals.utils.MyLog;
import com.solrovia.eyals.utils.Pair;
import com.solrovia.eyals.view.TopNavigationBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGalleryForProductActivity extends BaseActivity {

    public static final String EXTRA_PRODUCT_ID = "com.solrovia.eyals.activity.UserGalleryForProductActivity.EXTRA_PRODUCT_ID";
    public static final String EXTRA_NEED_CROPPING = "com.solrovia.eyals.activity.UserGalleryForProductActivity.EXTRA_NEED_CROPPING";
    public static final String EXTRA_CROPPING_PROPERTIES = "com.solrovia.eyals.activity.UserGalleryForProductActivity.EXTRA_CROPPING_PROPERTIES";
    public static final String EXTRA_MIN_VAL = "com.solrovia.eyals.activity.UserGalleryForProductActivity.EXTRA_MIN_VAL";
    public static final String EXTRA_MAX_VAL = "com.solrovia.eyals.activity.UserGalleryForProductActivity.EXTRA_MAX_VAL";
    public static final String EXTRA_JSON_OPTIONS = "com.solrovia.eyals.activity.UserGalleryForProductActivity.EXTRA_JSON_OPTIONS";
    public static final String EXTRA_TOTAL_PRICE = "com.solrovia.eyals.activity.UserGalleryForProductActivity.EXTRA_TOTAL_PRICE";

    private static final int REQUEST_CROPPING_IMAGE = 1;
    /**
     * Flat list of pairs, where first is the index into userInfo.images and second is the index
     * into that entry's files; for example, folders with 2 and 3 files give
     * (0,0),(0,1),(1,0),(1,1),(1,2).
     */
    private List<Pair<Integer, Integer>> listImages;
    private long mProductId;
    private int mCroppingProperties;
    private int mMinValue;
    /**
     * Upper selection limit; a value of 0 is replaced in refreshGallery by the number of images,
     * which removes the limit.
     */
    private int mMaxValue;
    /**
     * Raw JSON text of the chosen options, parsed into a JSONObject only when the cart request is
     * built.
     */
    private String mOptions;
    private boolean mNeedCropping;
    private String mSelectedDescription;
    /**
     * Same text as mSelectedDescription, but with the numbers wrapped in bold tags for
     * Html.fromHtml.
     */
    private String mSelectedDescriptionHtmlFormat;
    /**
     * Format string with one %s slot that receives the current count of checked images.
     */
    private String mSelectedText;
    @NonNull
    private Set<Integer> checkedPositions = new HashSet<>();
    private double mTotalPrice;
    private RecyclerView mProductsRecyclerView;
    private Spinner spinnerFolder;
    private Button btnSelectAll;

    private TextView textSelectDescription;
    private TextView textSelectedValue;
    TopNavigationBar topNavigationBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen by language direction, so both layouts must define the same view
        // ids that are looked up below.
        if (WZApplication.photographerInfo.isEnglishVersion()) setContentView(R.layout.activity_gallery_for_product);
        else setContentView(R.layout.activity_gallery_for_product_rtl);
        // Without a logged-in user, startOver() runs and none of the views or fields below are set
        // up.
        if (WZApplication.userInfo != null && WZApplication.userInfo.isLogined()) {
            // On first launch the values come from the intent; after recreation they come from the
            // bundle written in onSaveInstanceState.
            if (savedInstanceState == null) {
                mProductId = getIntent().getLongExtra(EXTRA_PRODUCT_ID, -1);
                mMinValue = getIntent().getIntExtra(EXTRA_MIN_VAL, 0);
                mMaxValue = getIntent().getIntExtra(EXTRA_MAX_VAL, 0);
                mOptions = getIntent().getStringExtra(EXTRA_JSON_OPTIONS);
                mTotalPrice = getIntent().getDoubleExtra(EXTRA_TOTAL_PRICE, 0d);
            } else {
                mProductId = savedInstanceState.getLong(EXTRA_PRODUCT_ID);
                mMinValue = savedInstanceState.getInt(EXTRA_MIN_VAL);
                mMaxValue = savedInstanceState.getInt(EXTRA_MAX_VAL);
                mOptions = savedInstanceState.getString(EXTRA_JSON_OPTIONS);
                mTotalPrice = savedInstanceState.getDouble(EXTRA_TOTAL_PRICE, 0d);
            }
            // The cropping flag and properties are not saved in the bundle, so they are read from
            // the intent on every create.
            mNeedCropping = getIntent().getBooleanExtra(EXTRA_NEED_CROPPING, false);
            mCroppingProperties = getIntent().getIntExtra(EXTRA_CROPPING_PROPERTIES, 0);

            // -1 is the default used when the intent carries no product id.
            if (mProductId == -1) {
                finish();
            }
            mSelectedText ="";
            if(WZApplication.photographerInfo.isEnglishVersion()) mSelectedText+="<b>"+WZApplication.photographerInfo.txtSelected+":</b> %s";
            else mSelectedText+="<b>"+WZApplication.photographerInfo.txtSelected+":</b> %s";

            topNavigationBar = findViewById(R.id.top_nav_bar);
            textSelectDescription = findViewById(R.id.text_select_description);
            textSelectedValue = findViewById(R.id.text_selected_value);
            mProductsRecyclerView = findViewById(R.id.folder_grid);
            btnSelectAll = findViewById(R.id.button_select_all);
            btnSelectAll.setText(WZApplication.photographerInfo.txtAll);
            // The select-all button delegates to the adapter, which toggles between checking every
            // image and clearing the selection.
            btnSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecyclerView.Adapter adapter = mProductsRecyclerView.getAdapter();
                    if (adapter != null) ((GalleryRecyclerViewAdapter) adapter).selectAll();
                }
            });
            spinnerFolder = findViewById(R.id.spinner_folder);
            Button btnAddCart = findViewById(R.id.btn_add_cart);
            btnAddCart.setText(WZApplication.photographerInfo.txtAddToCart);
            // Two-column vertical grid for the image thumbnails.
            GridLayoutManager layoutManager = new GridLayoutManager(UserGalleryForProductActivity.this, 2, LinearLayoutManager.VERTICAL, false);
            mProductsRecyclerView.setLayoutManager(layoutManager);
            initLayout();

        } else startOver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_PRODUCT_ID, mProductId);
        outState.putInt(EXTRA_MIN_VAL, mMinValue);
        outState.putInt(EXTRA_MAX_VAL, mMaxValue);
        outState.putString(EXTRA_JSON_OPTIONS, mOptions);
        outState.putDouble(EXTRA_TOTAL_PRICE, mTotalPrice);
    }

    /**
     * Runs on every resume, so the grid reflects the current userInfo.images. checkedPositions is
     * kept as it is, and its entries stay flat indexes into the rebuilt list.
     */
    private void refreshGallery() {
        listImages = new ArrayList<>();
        for(int i = 0; i < WZApplication.userInfo.images.size();i++){
            for(int j = 0; j < WZApplication.userInfo.images.get(i).files.size();j++) {
                listImages.add(Pair.create(i,j));
            }
        }
        // For example, with 5 images and no maximum passed in, the maximum becomes 5.
        if (mMaxValue == 0) mMaxValue = listImages.size();
        // Fills the {min} and {max} placeholders of the localized template; with min 1 and max 5,
        // "{min}" becomes "1" here and "<b>1</b>" in the HTML variant.
        mSelectedDescription = WZApplication.photographerInfo.txtselectUpFrom.replace("{min}", String.valueOf(mMinValue)).replace("{max}", String.valueOf(mMaxValue));
        mSelectedDescriptionHtmlFormat = WZApplication.photographerInfo.txtselectUpFrom.replace("{min}", "<b>" + mMinValue + "</b>").replace("{max}", "<b>" + mMaxValue + "</b>");

        textSelectDescription.setText(Html.fromHtml(mSelectedDescriptionHtmlFormat));
        // The counter starts at 0 here, and the checkbox listener updates it afterwards.
        textSelectedValue.setText(Html.fromHtml(String.format(mSelectedText, 0)));
        mProductsRecyclerView.setAdapter(new GalleryRecyclerViewAdapter(getActivity(), listImages));
    }


    /**
     * Mirrors the back arrow and drawer icons between the left and right sides according to the
     * language direction, and fills the folder spinner with a single fixed entry.
     */
    public void initLayout() {
        topNavigationBar = findViewById(R.id.top_nav_bar);
        if (WZApplication.photographerInfo.isEnglishVersion()) {
            topNavigationBar.setLeftImage(R.drawable.back_arrow, WZApplication.photographerInfo.titleFontColor);
            topNavigationBar.setRightImage(R.drawable.ic_button_drawer, WZApplication.photographerInfo.titleFontColor);
        } else {
            topNavigationBar.setLeftImage(R.drawable.ic_button_drawer, WZApplication.photographerInfo.titleFontColor);
            topNavigationBar.setRightImage(R.drawable.back_arrow, WZApplication.photographerInfo.titleFontColor);
        }
        topNavigationBar.setTitle(WZApplication.photographerInfo.txtShoppingCart);
        ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select folder..."});
        spinnerFolder.setAdapter(dataAdapter);
        onTopLeftClick(null);
    }

    @Override
    public void onTopRightClick(View view) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        application.handleScreenTrackingAnalytics("UserGalleryForProductActivity");
        refreshGallery();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CROPPING_IMAGE) {

            // Missing extras default to 0, so the crop rectangle falls back to zero values.
            int width = data.getIntExtra("width", 0);
            int height = data.getIntExtra("height", 0);
            int fromX = data.getIntExtra("fromX", 0);
            int fromY = data.getIntExtra("fromY", 0);
            double finalPrice = data.getDoubleExtra("finalPrice", 0.0d);

            // Crop rectangle sent with the cart item as x, y, width and height.
            JSONObject croppingData = new JSONObject();
            try {
                croppingData.put("x", fromX);
                croppingData.put("y", fromY);
                croppingData.put("width", width);
                croppingData.put("height", height);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The price returned by the cropping screen replaces mTotalPrice for this item.
            addToCart(croppingData, finalPrice);
        }
    }

    /**
     * Adds to the cart only when the number of checked images is between mMinValue and mMaxValue,
     * inclusive; otherwise it shows the range text as a toast.
     */
    public void onAddToCart(View view) {
        int checkedSize = checkedPositions.size();
        if (checkedSize >= mMinValue && checkedSize <= mMaxValue) {
            // a single image is cropped first when the product needs cropping
            if (!mNeedCropping || checkedSize != 1) {
                addToCart(null, mTotalPrice);
            } else {
                String image = "";
                // Takes the only element of the set, which the check above guarantees has size 1.
                if (checkedPositions.iterator().hasNext()) {
                    Integer position = checkedPositions.iterator().next();
                    Pair<Integer, Integer> pair = listImages.get(position);
                    image = WZApplication.userInfo.images.get(pair.first).files.get(pair.second);
                }
                // The cropping screen receives the image path and the starting price, and its
                // result is returned to onActivityResult under REQUEST_CROPPING_IMAGE.
                Intent intent = new Intent(UserGalleryForProductActivity.this, ImageCroppingActivity.class);
                intent.putExtra("croppingProperty", mCroppingProperties);
                intent.putExtra("image", image);
                intent.putExtra("productId", mProductId);
                intent.putExtra("positionProduct", 0);
                intent.putExtra("startPrice", mTotalPrice);
                startActivityForResult(intent, REQUEST_CROPPING_IMAGE);
            }
        } else {
            Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * croppingData is null for uncropped items. The request is built and sent only from inside the
     * GetPropertiesTask callback, so nothing is saved until that task responds.
     */
    private void addToCart(final JSONObject croppingData, final double finalPrice) {

        // The selection size is captured when addToCart is called, and the same size decides below
        // whether one picture or a list of pictures is sent.
        final int checkedSize = checkedPositions.size();
        GetPropertiesTask getPropertiesTask = new GetPropertiesTask(getActivity(), mProductId, true, new GetPropertiesTask.OnGetPropertieslistener() {
            @Override
            public void onResponse(ArrayList<OptionInfo> options, ArrayList<OptionPriceInfo> optionPrices, ColorItem color, double startPrice) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uguid", WZApplication.userInfo.GUID);
                    // The product id is sent as a decimal string, not as a number.
                    jsonObject.put("productID", String.format("%d", mProductId));
                    jsonObject.put("count", 1);
                    jsonObject.put("totalPrice", finalPrice);
                    jsonObject.put("variant", "{}");
                    // Parsing mOptions can throw JSONException; in that case the catch below only
                    // prints the trace and the request is still sent without the remaining fields.
                    if (mOptions != null) jsonObject.put("options", new JSONObject(mOptions));
                    // A single image is sent as "picture"; any other count is sent as "pictures".
                    if (checkedSize == 1) {
                        if (checkedPositions.iterator().hasNext()) {
                            Integer position = checkedPositions.iterator().next();
                            Pair<Integer, Integer> pair = listImages.get(position);
                            jsonObject.put("picture", WZApplication.userInfo.images.get(pair.first).files.get(pair.second));

                        }
                    } else {
                        JSONArray jsonArray = new JSONArray();
                        Iterator<Integer> iterator = checkedPositions.iterator();
                        while (iterator.hasNext()) {
                            Integer position = iterator.next();
                            Pair<Integer, Integer> pair = listImages.get(position);
                            jsonArray.put(WZApplication.userInfo.images.get(pair.first).files.get(pair.second));
                        }
                        // The array text is wrapped in braces and stored as a string, not as a
                        // JSONArray value.
                        String pictures = "{" + jsonArray.toString() + "}";
                        jsonObject.put("pictures", pictures);
                    }
                    //cropping
                    if (croppingData != null)
                        jsonObject.put("croppingData", croppingData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On success, logs an analytics event, closes this screen and opens the cart; on
                // failure, it only shows a toast and stays on the screen.
                SaveProductInCartTask saveProductInCartTask = new SaveProductInCartTask(getActivity(), jsonObject, true, new SaveProductInCartTask.OnSaveProductInCartListner() {
                    @Override
                    public void OnSaveProductInCart(boolean isSaved) {
                        if (!isSaved) {
                            Toast.makeText(getActivity(), WZApplication.photographerInfo.txtCartNotSaved, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        application.handleEventTrackingAnalytics("UserProduct",
                                "Add Product To Cart", String.format("ProductID: %s Price:%.2f", mProductId + "", finalPrice));
                        finish();
                        Intent intent = new Intent(getActivity(), UserCartActivity.class);
                        startActivity(intent);
                    }
                });
                saveProductInCartTask.execute();

            }
        });
        getPropertiesTask.execute();

    }

    /**
     * Inner class that reads and writes the outer checkedPositions, mMaxValue and
     * mSelectedDescription directly, so the selection survives adapter recreation in
     * refreshGallery.
     */
    private class GalleryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<Pair<Integer, Integer>> listImages;
        private final Context mContext;


        public GalleryRecyclerViewAdapter(Context context, List<Pair<Integer, Integer>> listImages) {
            this.mContext = context;
            this.listImages = listImages;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_product_gallery, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((ViewHolder) viewHolder).bind(this.listImages.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list is shown as an empty grid.
            return this.listImages == null ? 0 : this.listImages.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, matching the flat indexes stored in checkedPositions.
            return position;
        }

        /**
         * Refuses when there are more images than the maximum. If every image is already checked,
         * it clears the selection; otherwise it checks all of them, and notifyDataSetChanged
         * rebinds the cells so their checkboxes match the set.
         */
        public void selectAll() {
            if (listImages.size() > mMaxValue) {
                Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
                return;
            }
            if (checkedPositions.size() == listImages.size()) {
                checkedPositions.clear();
            } else {
                for (int i = 0, size = listImages.size(); i < size; i++) {
                    checkedPositions.add(i);
                }
            }
            notifyDataSetChanged();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private final ImageView ivImage;
            private final CheckBox checkBox;
            private final View layoutContainer;

            public ViewHolder(View itemView) {
                super(itemView);
                ivImage = itemView.findViewById(R.id.image_view);
                checkBox = itemView.findViewById(R.id.checkbox);
                layoutContainer = itemView.findViewById(R.id.layout_container);
                // Tapping the image toggles the checkbox. A new check is refused once the set
                // already holds mMaxValue entries, so the count never passes the maximum this way.
                ivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!checkBox.isChecked() && checkedPositions.size() >= mMaxValue) {
                            Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                });
                // A direct tap on the checkbox has already changed its state and run the change
                // listener before this click handler runs. This means the new position is already
                // in the set, so the test uses > rather than >=, and unchecking removes the entry
                // again.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkBox.isChecked() && checkedPositions.size() > mMaxValue) {
                            Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
                            checkBox.setChecked(false);
                            return;
                        }
                    }
                });
                // Keeps checkedPositions, the cell border and the selected-count text in step with
                // the checkbox, whether the change comes from a tap or from bind.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            checkedPositions.add(getAdapterPosition());
                            layoutContainer.setBackgroundResource(R.drawable.green_border_rectangle_selected_images);
                        } else {
                            checkedPositions.remove(getAdapterPosition());
                            // The selected-image border is replaced by a transparent background.
                            layoutContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        }
                        textSelectedValue.setText(Html.fromHtml(String.format(mSelectedText, checkedPositions.size())));
                    }
                });
            }

            /**
             * The pair is stored as the item view's tag, and the image is loaded with a
             * transparent placeholder.
             */
            public void bind(Pair<Integer, Integer> pair) {
                String thumbImage = WZApplication.userInfo.images.get(pair.first).files.get(pair.second);
                int lastIndexOf = thumbImage.lastIndexOf(".");
                final String extension = thumbImage.substring(lastIndexOf);
                thumbImage = thumbImage.substring(0, lastIndexOf) + extension;
                MyLog.d("Image = %s", thumbImage);
                itemView.setTag(pair);
                Picasso.with(mContext).load(thumbImage).placeholder(android.R.color.transparent).into(ivImage);
                // Setting the checkbox from the shared set restores the right state on a recycled
                // cell. A change here also fires the change listener, which updates the border and
                // the counter.
                if(checkedPositions.contains(getAdapterPosition())){
                    checkBox.setChecked(true);
                }else{
                    checkBox.setChecked(false);
                }
            }
        }
    }
}
