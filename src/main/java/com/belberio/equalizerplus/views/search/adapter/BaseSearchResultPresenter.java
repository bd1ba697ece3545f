package com.belberio.equalizerplus.views.search.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.model.App;
import app.model.LibraryItem;
import app.model.AsyncResult;

import com.belberio.equalizerplus.activities.SearchDetailActivity;
import com.belberio.equalizerplus.util.MusicSourceNames;
import com.belberio.equalizerplus.views.search.SearchResultPresenter;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.List;

/**
 * Base ListView widget for displaying results.
 */
public abstract class BaseSearchResultPresenter<T extends LibraryItem>
        extends FrameLayout implements SearchResultPresenter<T> {

    /**
     * The ListView containing the result.
     */
    protected ListView listView;

    /**
     * The loading view.
     */
    protected View loadingView;

    /**
     * The empty view.
     */
    protected View emptyView;

    /**
     * The map holding the data.
     */
    protected SparseArray<ResultGroup<T>> groups;

    /**
     * The default adapter.
     */
    protected BaseResultAdapter<T> adapter;

    /**
     * Default constructor.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public BaseSearchResultPresenter(Context context) {
        super(context);
        initViews(context);
    }

    @Override
    public void loadPage(int sourceId, AsyncResult.MusicSourceResult<T> result) {
        // if there is no result and the map is still empty, display the empty view
        if (result.getResultList().size() == 0) {
            // An empty page shows the empty view only when no source has produced results yet;
            // otherwise the existing groups stay on screen and the empty page is dropped.
            if (groups.size() == 0) {
                loadingView.setVisibility(INVISIBLE);
                emptyView.setVisibility(VISIBLE);
            }
            return;
        }
        // hide loading and empty views
        loadingView.setVisibility(INVISIBLE);
        emptyView.setVisibility(INVISIBLE);
        // Groups are keyed by source id, so each source has at most one header in the list.
        ResultGroup<T> group = groups.get(sourceId);
        if (group == null) {
            // no results yet for that source, create new group
            AsyncResult library = App.getInstance().getMusicSource(sourceId);
            String name = MusicSourceNames.resolveSourceName(getContext(), library);
            group = new ResultGroup<>(library, name, result);
            groups.put(sourceId, group);

            // notify adapter of changes.
            adapter.notifyDataSetChanged();
        } else {
            // A later page replaces the group's results rather than appending, so the header and
            // its rows reflect only the newest page.
            group.setResults(result);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Init views.
     *
     * @param context The context.
     */
    protected void initViews(Context context) {
        // The array is created before initAdapter so the adapter holds this same instance;
        // loadPage and clear change it in place and the adapter reads the change.
        groups = new SparseArray<ResultGroup<T>>();
        // initAdapter runs during this superclass constructor, before a subclass's own field
        // initializers, so implementations must rely only on the parameter.
        initAdapter(groups);
        if (adapter == null) {
            throw new IllegalStateException("You have to instantiate mAdapter in initAdapter. " +
                    "Found null.");
        }
        View v = inflate(context, R.layout.view_multi_source_result_presenter, this);
        listView = v.findViewById(R.id.view_multi_source_result_presenter_list_view);
        loadingView = v.findViewById(R.id.view_multi_source_result_presenter_loader);
        emptyView = v.findViewById(R.id.view_multi_source_result_presenter_no_results);
        listView.setAdapter(adapter);
    }

    /**
     * Clear the content.
     */
    public void clear() {
        // The loading and empty views keep their current visibility.
        groups.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Override this method to instantiate the adapter.
     *
     * @param groups The map of groups containing the data.
     */
    protected abstract void initAdapter(SparseArray<ResultGroup<T>> groups);

    @Override
    public View getView() {
        return this;
    }

    /**
     * Base adapter.
     *
     * @param <T> The type of data to display.
     */
    public static abstract class BaseResultAdapter<T extends LibraryItem> extends BaseAdapter {

        /**
         * The data.
         */
        protected final SparseArray<ResultGroup<T>> groups;

        /**
         * Create the adapter.
         *
         * @param groups The map containing the data.
         */
        public BaseResultAdapter(SparseArray<ResultGroup<T>> groups) {
            // The presenter's array is stored as is, so the adapter always reads the current
            // groups.
            this.groups = groups;
        }

        @Override
        public int getViewTypeCount() {
            // Two row kinds, 0 for a group header and 1 for a result row, matching
            // getItemViewType.
            return 2;
        }

        @Override
        public int getCount() {
            // Each group adds one header plus at most three result rows; sources with 5 and 2
            // results give 2 + 3 + 2 = 7.
            int total = groups.size();
            for (int i = 0; i < groups.size(); i++) {
                total += Math.min(3, groups.valueAt(i).getResults().getResultList().size());
            }
            return total;
        }

        @Override
        public Object getItem(int i) {
            // Walks groups in SparseArray order, which is ascending source id. With groups of 5
            // and 2 results, position 0 is the first header, 1 to 3 its results, 4 the second
            // header and 5 to 6 its results; any later position throws.
            int index = 0;
            for (int j = 0; j < groups.size(); j++) {
                ResultGroup group = groups.valueAt(j);
                // first item of a group is the group's header
                if (index == i) {
                    return group;
                }
                index++;
                // only the first 3 results of each source are listed.
                List<T> items = group.getResults().getResultList();
                for (int k = 0; k < Math.min(3, items.size()); k++) {
                    if (index == i) {
                        return items.get(k);
                    }
                    index++;
                }
            }
            throw new IllegalArgumentException("Index out of range. Found: " + i);
        }

        @Override
        public int getItemViewType(int i) {
            // Must mirror the walk in getItem and getCount, or a row would get the wrong type and
            // a recycled view of the other kind.
            int index = 0;
            for (int j = 0; j < groups.size(); j++) {
                ResultGroup group = groups.valueAt(j);
                // first item of a group is the group's header
                if (index == i) {
                    return 0;
                }
                index++;
                // only the first 3 results of each source are listed.
                List<T> items = group.getResults().getResultList();
                for (int k = 0; k < Math.min(3, items.size()); k++) {
                    if (index == i) {
                        return 1;
                    }
                    index++;
                }
            }
            throw new IllegalArgumentException("Index out of range. Found: " + i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids shift when a group with a lower source id is
            // inserted.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled views come back only for the same view type, so the tag read in bindItem
            // matches the holder created for that kind of row.
            Object item = getItem(i);
            if (view == null) {
                view = createItemView(i, item, viewGroup);
            }
            bindItem(i, view, item);
            return view;
        }

        private void bindItem(int i, View view, Object item) {
            if (item instanceof ResultGroup) {
                ResultGroup<T> group = (ResultGroup<T>) item;
                GroupViewHolder<T> viewHolder = (GroupViewHolder<T>) view.getTag();
                viewHolder.name.setText(group.getTitle());
                viewHolder.group = group;
                // The more button appears only when the source returned more than the three rows
                // shown.
                if (3 >= group.getResults().getResultList().size()) {
                    viewHolder.moreButton.setVisibility(INVISIBLE);
                } else {
                    viewHolder.moreButton.setVisibility(VISIBLE);
                }
            } else {
                bindView(i, view, (T) item);
            }
        }

        private View createItemView(int index, Object item, ViewGroup parent) {
            if (item instanceof ResultGroup) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .row_multi_source_search_result, parent, false);
                GroupViewHolder<T> viewHolder = new GroupViewHolder<>(v);
                v.setTag(viewHolder);
                return v;
            } else {
                return createView(index, (T) item, parent);
            }
        }

        /**
         * Bind an item to a view.
         *
         * @param index The index of the data.
         * @param view  The view to bind to.
         * @param item  The item containing the data.
         */
        protected abstract void bindView(int index, View view, T item);

        /**
         * Create a view from an item.
         *
         * @param index  The index of the data.
         * @param item   The item to inflate a view for.
         * @param parent The view's parent.
         * @return The inflated view.
         */
        protected abstract View createView(int index, T item, ViewGroup parent);

        /**
         * ViewHolder used for the group, ie the Header of the group.
         *
         * @param <T> The type of the group's results.
         */
        private static class GroupViewHolder<T extends LibraryItem> implements View.OnClickListener {

            /**
             * The icon.
             */
            public ImageView icon;

            /**
             * The name.
             */
            public TextView name;

            /**
             * The more button.
             */
            public TextView moreButton;

            /**
             * The group.
             */
            public ResultGroup<T> group;

            /**
             * Create the viewHolder with the given view.
             *
             * @param v The view.
             */
            public GroupViewHolder(View v) {
                icon = v.findViewById(R.id.row_multi_source_search_result_icon);
                name = (TextView) v.findViewById(R.id.row_multi_source_search_result_name);
                moreButton = v.findViewById(R.id.row_multi_source_search_result_btn_more);
                // The whole row and the more button share this listener, but only the more
                // button's id is handled; other clicks fall through the switch.
                v.setOnClickListener(this);
                moreButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.row_multi_source_search_result_btn_more:
                        // when clicking the more button, start appropriate activity
                        AsyncResult.MusicSourceResult<T> groupResult = group.getResults();
                        // The first result's data type is used for the whole group. The list is
                        // non-empty here because the button is visible only with more than three
                        // results and empty pages never reach a group.
                        int resultId = groupResult.getResultList().get(0).getDataType();
                        int sourceId = group.getLibrary().getId();
                        SearchDetailActivity.startForSearch(v.getContext(), groupResult.getRequestId(),
                                sourceId, resultId);
                        break;
                }
            }
        }
    }

    /**
     * Group of results.
     *
     * @param <T> The inner results type.
     */
    public static class ResultGroup<T> {

        /**
         * The Library.
         */
        protected final AsyncResult library;

        /**
         * The title.
         */
        protected final String title;

        /**
         * The results.
         */
        protected AsyncResult.MusicSourceResult<T> results;

        /**
         * Create a new group corresponding to the library.
         *
         * @param library The library's data.
         * @param title   The title of the group.
         * @param results The current results.
         */
        public ResultGroup(AsyncResult library, String title, AsyncResult.MusicSourceResult<T> results) {
            // Library and title are fixed at creation; only results change, through setResults.
            this.library = library;
            this.title = title;
            this.results = results;
        }

        /**
         * @return The group's library.
         */
        public AsyncResult getLibrary() {
            return library;
        }

        /**
         * @return The group's title.
         */
        public String getTitle() {
            return title;
        }

        /**
         * @return The results.
         */
        public AsyncResult.MusicSourceResult<T> getResults() {
            return results;
        }

        /**
         * Set the results.
         *
         * @param results The results to set.
         */
        public void setResults(AsyncResult.MusicSourceResult<T> results) {
            this.results = results;
        }
    }
}
