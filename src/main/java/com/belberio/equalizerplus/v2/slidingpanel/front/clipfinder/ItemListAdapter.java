/*
 * A generic RecyclerView adapter that keeps its own copy of the models. It creates row views
 * through an ItemFactory and fills them through the row's own ItemBinder. When a header view is
 * set, it takes position 0 and the model indexes shift by one.
 */
package com.belberio.equalizerplus.v2.slidingpanel.front.clipfinder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

class ItemListAdapter<Model, ItemView extends ItemListAdapter.ItemBinder<Model>>
        extends RecyclerView.Adapter<ItemListAdapter.ItemHolder<Model>> {

    /**
     * setItems copies the elements into this list, so later changes to the caller's list have no
     * effect until the next setItems.
     */
    private final List<Model> items = new ArrayList<>();

    private final ItemFactory<ItemView> itemFactory;
    private View headerView;

    public ItemListAdapter(ItemFactory<ItemView> itemFactory) {
        this.itemFactory = itemFactory;
    }

    private ItemView createItemView(Context context) {
        return itemFactory.create(context);
    }

    @Override
    public int getItemCount() {
        return items.size() + (headerView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is the header and 1 is a model row; onCreateViewHolder receives this type as
        // i.
        if (position == 0 && headerView != null) {
            return 0;
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(ItemHolder<Model> holder, int i) {
        if (i == 0 && headerView != null) {
            return;
        }
        // When a header is present, adapter position 1 maps to model 0.
        Model item = items.get(headerView != null ? i - 1 : i);
        // Holders built from a plain View have a null binder and are left as they are.
        if (item == null || holder.binder == null) {
            return;
        }
        holder.binder.bind(item, items);
    }

    @Override
    public ItemHolder<Model> onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == 0 && headerView != null) {
            return new ItemHolder<>(headerView);
        }
        return new ItemHolder<>(createItemView(viewGroup.getContext()));
    }

    public void setItems(List<Model> items) {
        this.items.clear();
        this.items.addAll(items);
        // notifyDataSetChanged makes the RecyclerView bind all visible rows again.
        notifyDataSetChanged();
    }

    public interface ItemFactory<ItemView> {
        ItemView create(Context context);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface ItemBinder<Model> {
        void bind(Model model, List<Model> allItems);
    }

    public static final class ItemHolder<Model> extends RecyclerView.ViewHolder {
        public final ItemBinder<Model> binder;

        public ItemHolder(View view) {
            super(view);
            binder = null;
        }

        public ItemHolder(ItemBinder<Model> itemView) {
            // The cast requires ItemView to be a View subclass; otherwise it throws
            // ClassCastException.
            super((View) itemView);
            this.binder = itemView;
        }
    }
}
