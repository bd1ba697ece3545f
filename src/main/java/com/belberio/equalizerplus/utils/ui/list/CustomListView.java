package com.belberio.equalizerplus.utils.ui.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.belberio.equalizerplus.utils.ClassUtils;

import java.util.List;

/**
 * ListView with fast scroll that turns off image loading while the list moves quickly, through its
 * CustomAdaptaterList.
 */
public class CustomListView extends ListView implements ICustomAbsListView {

    private List<IItemList> listItems;

    private Context context;

    private int count;

    private CustomAdaptaterList adapter = null;

    /**
     * First visible item at the last check
     */
    private int lastPosition;

    // -------------------------------------------------------------------------
    // LIFECYCLE
    // -------------------------------------------------------------------------

    public CustomListView(Context context) {
        super(context);

        init(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Initializing the view
     *
     * @param context
     */
    @SuppressLint("NewApi")
    public void init(Context context) {

        this.context = context;

        setAdapter(null);

        setFastScrollEnabled(true);
        // Only when the platform provides this method
        if (ClassUtils.methodExist(CustomListView.class, "setFastScrollAlwaysVisible", boolean.class)) {
            setFastScrollAlwaysVisible(true);
        }
        setDividerHeight(0);

        count = 0;
        lastPosition = 0;

        // This is use for the management of the update of the images. We don't
        // display the image when the list is scrolling very fast. If the list
        // is scrolling , the call from this class override the call in the
        // getView Method from the adapter
        this.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Any state other than idle turns images off and restarts the speed sampling.
                // Going back to idle turns them on and reloads every tracked view.
                if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                    count = -1;
                    if (adapter != null)
                        adapter.setDisplayImage(false);
                } else {
                    if (adapter != null) {
                        adapter.setDisplayImage(true);
                        adapter.updateImages();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // After a restart (count -1), the next callback records the starting position.
                if (count == -1)
                    lastPosition = firstVisibleItem;

                // After the reset, count ends at 0, so this check runs on the 12th following
                // callback. If lastPosition is 20, firstVisible 23 (diff 3) turns images on and 25
                // (diff 5) turns them off.
                if (count > 10) {

                    int iLastPosition = Math.abs(lastPosition);
                    int iCurrentPosition = Math.abs(firstVisibleItem);

                    int diffPosition = Math.abs(iCurrentPosition - iLastPosition);

                    if (diffPosition < 4) {
                        if (adapter != null)
                            adapter.setDisplayImage(true);
                    } else {
                        if (adapter != null)
                            adapter.setDisplayImage(false);
                    }

                    lastPosition = firstVisibleItem;
                    count = -1;
                }

                count++;
            }
        });
    }

    /**
     * Load the items in the listView
     */
    @Override
    public void loadItems(List<IItemList> list, int idLayout,
                          boolean displayImage) {

        this.listItems = list;

        // Each load builds a new adapter, which rebuilds the section index from the list.
        adapter = new CustomAdaptaterList(context, list, idLayout, displayImage);

        setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    /**
     * Clear the items
     */
    @Override
    public void clear() {

        this.setAdapter(null);
    }

    /**
     * Deals with touch event and update the image : When the touch is released
     * we can get the image
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (adapter != null) {

            // Pressing hides images and lifting allows them again without reloading; the reload
            // happens when scrolling goes idle. Pointer events for extra fingers fall to default.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    adapter.setDisplayImage(false);
                    break;

                case MotionEvent.ACTION_UP:

                    adapter.setDisplayImage(true);
                    break;

                default:
                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * @return the listItems
     */
    public List<IItemList> getListItems() {

        return listItems;
    }

    /**
     * Method used to force the reset of the section indexer.
     */
    public void invalidateSectionIndexer() {
        // Disable fast scroll while the adapter is refreshed
        super.setFastScrollEnabled(false);
        // With header or footer views, ListView wraps the adapter, so it is unwrapped to notify
        // the real one. An adapter must be set, and it must be a BaseAdapter.
        ListAdapter outterAdap = super.getAdapter();
        BaseAdapter adapter;
        if (outterAdap instanceof WrapperListAdapter) {
            adapter = (BaseAdapter) ((WrapperListAdapter) outterAdap).getWrappedAdapter();
        } else {
            adapter = (BaseAdapter) outterAdap;
        }

        adapter.notifyDataSetChanged();
        super.setFastScrollEnabled(true);
        int width = getWidth();
        int height = getHeight();
        // Trigger a size change so the fast scroller is laid out again
        super.onSizeChanged(width, height, width, height);
    }
}
