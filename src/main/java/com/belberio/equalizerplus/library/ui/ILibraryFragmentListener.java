/*
 * Callback a library page uses to hand its host a music list, its category and a selection to
 * play.
 */
package com.belberio.equalizerplus.library.ui;

import com.belberio.equalizerplus.utils.ui.list.IItemList;

import java.util.ArrayList;

public interface ILibraryFragmentListener {

    public void onLoadMusic(ArrayList<IItemList> listMusics, int categorie,int indexCategorie,int indexSelected,boolean shuffle);
}
