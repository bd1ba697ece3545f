/*
 * Binds store products to recycled list rows, caching their child views in a
 * StoreProductViewHolder tag. For each row it sets image, name and description, sizes the text by
 * whether the product is featured, picks the action label and shows or hides the sale icon. The
 * label depends on shared state: the ProductManager and RewardedActionManager singletons captured
 * at construction decide whether a locked product is shown as free.
 */
package com.belberio.equalizerplus.store.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.store.product.Product;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.store.rewardedaction.RewardedActionManager;

import java.util.List;

public class StoreProductAdapter extends BaseAdapter {

    /**
     * Used only to resolve the available and free strings.
     */
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Held by reference; getCount and getItem read it directly on each call.
     */
    private List<Product> products = null;

    private ProductManager productManager = null;
    private RewardedActionManager rewardedActionManager = null;

    public StoreProductAdapter(Context context, LayoutInflater inflater, List<Product> products) {
        this.context = context;
        this.inflater = inflater;
        this.products = products;

        this.productManager = ProductManager.getInstance();
        this.rewardedActionManager = RewardedActionManager.getInstance();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rootView = null;
        StoreProductViewHolder viewHolder = null;

        // Only new rows are inflated and looked up; recycled rows reuse the holder from their tag.
        if(view == null) {
            rootView = inflater.inflate(R.layout.store_product_list_item, null);

            viewHolder = new StoreProductViewHolder();
            viewHolder.image = (ImageView) rootView.findViewById(R.id.storeProductImage);
            viewHolder.name = (TextView) rootView.findViewById(R.id.storeProductName);
            viewHolder.description = (TextView) rootView.findViewById(R.id.storeProductDescription);
            viewHolder.action = (TextView) rootView.findViewById(R.id.storeProductAction);
            viewHolder.saleIcon = (ImageView) rootView.findViewById(R.id.storeSaleIcon);

            rootView.setTag(viewHolder);
        }
        else {
            rootView = view;
            viewHolder = (StoreProductViewHolder) rootView.getTag();
        }

        Product product = (Product) getItem(i);

        viewHolder.image.setImageResource(product.getDrawableId());
        viewHolder.name.setText(product.getName());
        viewHolder.description.setText(product.getDescription());

        // Change text size for featured product
        if (product.isFeatured()) {
            // Sizes are set in both branches, in sp as TextView.setTextSize uses by default,
            // because a recycled row keeps the sizes of the item it last showed.
            viewHolder.name.setTextSize(22f);
            viewHolder.description.setTextSize(16f);
        } else {
            viewHolder.name.setTextSize(20f);
            viewHolder.description.setTextSize(14f);
        }

        // set available text on product already unlocked
        if(product.isUnlocked()) {
            // Label priority: an unlocked product shows available; otherwise any locked product
            // except the pack shows free while hasFreeEffect holds; otherwise its price. Example:
            // a locked fade product reads free once a free effect is earned, while the locked pack
            // still shows its price.
            viewHolder.action.setText(context.getString(R.string.available));
        }
        // set the free text when a free effect is available, except for the pack
        else if (!product.getId().equals(ApplicationConfig.idProductPack) && productManager.hasFreeEffect(rewardedActionManager)) {
            viewHolder.action.setText(context.getString(R.string.free));
        }
        else {
            viewHolder.action.setText(product.getPrice());
        }

        // update sale icon
        if (product.isDiscounted()) {
            viewHolder.saleIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so rows lay out the same with or
            // without a sale.
            viewHolder.saleIcon.setVisibility(View.INVISIBLE);
        }

        return rootView;
    }
}
