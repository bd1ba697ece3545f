package com.belberio.equalizerplus.views.search;

import android.view.View;

import app.model.AsyncResult;

/**
 * Presenter displaying the search results of the music sources.
 *
 * @param <T> The data type managed by this presenter.
 */
public interface SearchResultPresenter<T> {

    /**
     * Load results.
     *
     * @param sourceId The id of the music source the results come from.
     * @param result   The results.
     */
    void loadPage(int sourceId, AsyncResult.MusicSourceResult<T> result);

    /**
     * Clear any results.
     */
    void clear();

    /**
     * @return The implementation view of this presenter.
     */
    View getView();
}
