/*
 * Inflates a list, a loader and a no-results view into a FrameLayout, and hands the list to the
 * subclass's attachAdapter during construction. loadPage passes successful non-empty pages to the
 * subclass's updateItems, which appends them. clear switches back to the loader.
 */
package com.belberio.equalizerplus.views.results;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belberio.equalizerplus.views.search.SearchResultPresenter;
import com.belberio.equalizerplusforandroidpro.R;

import app.model.AsyncResult;

import java.util.List;

public abstract class SingleSourceResultPresenter<T> extends FrameLayout implements SearchResultPresenter<T> {
    protected final AsyncResult source;

    protected ListView listView;
    protected View loaderView;
    protected View noResultsView;

    public SingleSourceResultPresenter(Context context, AsyncResult source) {
        super(context);

        this.source = source;

        initViews(context);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void loadPage(int page, AsyncResult.MusicSourceResult<T> result) {
        // Only a result code of 0 with items shows the list. A null, failed or empty page shows
        // "no results" only when nothing has loaded yet, so earlier pages stay visible.
        if (result != null && result.getResultCode() == 0 && !result.getResultList().isEmpty()) {
            noResultsView.setVisibility(View.INVISIBLE);
            loaderView.setVisibility(View.INVISIBLE);

            updateItems(result.getResultList());
        } else if (listView.getAdapter().getCount() == 0) {
            noResultsView.setVisibility(View.VISIBLE);
            loaderView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void clear() {
        // Subclasses empty their adapter before calling this, so the loader shows over an empty
        // list.
        noResultsView.setVisibility(View.INVISIBLE);
        loaderView.setVisibility(View.VISIBLE);
    }

    protected void initViews(Context context) {
        // attachAdapter runs here, still inside the constructor, before any subclass field
        // initializers.
        View inflated = inflate(context, R.layout.view_single_source_result_presenter, this);
        listView = inflated.findViewById(R.id.view_single_source_result_presenter_list_view);
        loaderView = inflated.findViewById(R.id.view_single_source_result_presenter_loader);
        noResultsView = inflated.findViewById(R.id.view_single_source_result_presenter_no_results);

        attachAdapter(listView);
    }

    protected abstract void updateItems(List<T> items);

    protected abstract void attachAdapter(ListView listView);
}
