/*
 * Search callbacks a library page implements: run a query, or restore its full list.
 */
package com.belberio.equalizerplus.library.ui;

import android.app.Activity;

public interface ILibraryFragmentSearchListener {

    public void onSearch(Activity activity,String query);

    public void onSearchCancel();
}
