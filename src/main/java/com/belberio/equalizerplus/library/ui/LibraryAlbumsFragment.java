/*
 * Albums page of the library: it shows all albums, and a click swaps to that album's tracks under
 * a header with its name, artist, count and cover. The album list comes from Library either at
 * view creation, if already loaded, or through onLoadFinish, and a search replaces it with matches
 * until onSearchCancel restores it. An index set before the views exist is kept in indexToOpen and
 * replayed once the list is shown, and back closes an open track list before the activity acts.
 */
package com.belberio.equalizerplus.library.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.library.Library;
import com.belberio.equalizerplus.library.data.Album;
import com.belberio.equalizerplus.utils.LibraryUtils;
import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.equalizerplus.utils.image.BufferImage;
import com.belberio.equalizerplus.utils.ui.list.ICustomAbsListView;
import com.belberio.equalizerplus.utils.ui.list.IItemList;

import java.util.ArrayList;

public class LibraryAlbumsFragment extends LibraryFragment implements ILibraryFragmentSearchListener {

    private static final String TAG = "LibraryAlbumsFragment";

    private View rootView;
    private ICustomAbsListView listViewAlbums;
    private ICustomAbsListView listViewMusics;
    /**
     * Full album list from Library; it is kept so cancelling search can restore it and so a click
     * in search results can be mapped to its index here.
     */
    private ArrayList<IItemList> albumsList;
    /**
     * True while the track list is showing; onBackPressed reads it.
     */
    private boolean musicsDisplay;

    public LibraryAlbumsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        musicsDisplay=false;

        rootView = inflater.inflate(R.layout.fragment_library_albums, container, false);

        listViewAlbums = (ICustomAbsListView) rootView.findViewById(R.id.listViewAlbums);
        listViewMusics = (ICustomAbsListView) rootView.findViewById(R.id.listViewMusics);

        noItem = (RelativeLayout)rootView.findViewById(R.id.noItem);
        noItemTextView = (TextView)rootView.findViewById(R.id.noItemTextView);
        loader = (ProgressBar)rootView.findViewById(R.id.loader);

        // The header is inflated once per view and reused for every album opened; onClickAlbum
        // fills it in.
        header = inflater.inflate(R.layout.library_custom_adaptateur_album_header_layout, null, false);

        Library library = Library.getInstance();
        // If the library has not loaded albums yet, nothing is shown here and onLoadFinish fills
        // the list later.
        if(library.isInit(LibraryPageAdapter.FRAGMENT_ALBUMS)){
            this.albumsList = library.getAlbumsForUI();

            displayListView(this.albumsList, getString(R.string.fragment_library_no_album));
        }

        return rootView;
    }

    @Override
    public void setItemSelected(int index){

        // Before onCreateView the index is only stored, and displayListView replays it. An index
        // past the end is dropped, e.g. 5 with three albums opens nothing.
        if(listViewAlbums == null) {
            indexToOpen=index;
        }else{
            indexToOpen=-1;
            if(index<listViewAlbums.getCount()){
                onClickAlbum(index,this.albumsList,null);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean result = true;
        // With a track list open, back returns to the albums and returns false so the activity
        // does nothing else.
        if(musicsDisplay){
            indexCategorie=-1;
            hideMusics();
            result = false;
        }
        return result;
    }

    private void displayListView(ArrayList<IItemList> listToDisplay, String textIfEmpty) {

        this.loader.setVisibility(View.GONE);

        if(listToDisplay != null && !listToDisplay.isEmpty()){

            this.listViewAlbums.setVisibility(View.VISIBLE);
            this.noItem.setVisibility(View.INVISIBLE);

            hideMusics();

            this.listViewAlbums.loadItems(listToDisplay, R.layout.library_custom_adaptateur_album_layout, true);
            // The listener keeps the list shown now, so clicks in search results resolve to the
            // right album.
            this.listViewAlbums.setOnItemClickListener(new OnAlbumClickListener(listToDisplay));

            // Replayed after loadItems so the list count covers the stored index.
            if(this.indexToOpen!=-1){
                this.setItemSelected(this.indexToOpen);
            }

        }else{
            this.listViewAlbums.setVisibility(View.INVISIBLE);
            this.noItem.setVisibility(View.VISIBLE);
            this.noItemTextView.setText(textIfEmpty);
        }

    }

    @Override
    public void onLoadFinish() {
        LogUtils.logInfo(TAG, "start");
        // Fetched on the calling thread; only the display is posted to the UI thread, and it is
        // skipped if the fragment is no longer attached.
        this.albumsList = Library.getInstance().getAlbumsForUI();

        if(activity!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isAdded()){
                        displayListView(albumsList,getString(R.string.fragment_library_no_album));
                    }
                }
            });
        }
    }

    private void loadMusicsForAlbum(long id) {

        this.musicsList = Library.getInstance().getMusicsForAlbumIdForUI(context, id);

        this.listViewMusics.loadItems(this.musicsList, R.layout.library_custom_adaptateur_music_layout, true);
        this.listViewMusics.setOnItemClickListener(new ItemMusicClickListener(LibraryPageAdapter.FRAGMENT_ALBUMS, this.musicsList));
    }

    private void showMusics(){
        musicsDisplay=true;
        // The two views are switched by giving one zero size and the other full size, not by
        // visibility.
        this.listViewAlbums.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        this.listViewMusics.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    private void hideMusics(){
        musicsDisplay=false;
        this.listViewMusics.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        this.listViewAlbums.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    private void onClickAlbum(int posInList,ArrayList<IItemList> listRef,ArrayList<IItemList> list){

        BufferImage.resetBuffer();

        IItemList album;
        // With a filtered list, the click position is in that list and indexCategorie is looked up
        // in the full list: e.g. results [B] over [A, B, C] with position 0 give album B and index
        // 1; a missing album (-1) becomes 0.
        if(list!=null){
            album = list.get(posInList);
            indexCategorie=listRef.indexOf(album);
        }else{
            album = listRef.get(posInList);
            indexCategorie=posInList;
        }
        if(indexCategorie<0){
            indexCategorie=0;
        }
        long albumid = album.getId();

        String text1 = album.getText1();
        String text2 = album.getText2();
        String text3 = album.getText3();
        // The third line is the album's count followed by the fragment_library_titles string.
        text3 = text3+" "+getString(R.string.fragment_library_titles);
        String image1 = album.getImage();

        TextView t1 = (TextView)this.header.findViewById(R.id.textView1);
        TextView t2 = (TextView)this.header.findViewById(R.id.textView2);
        TextView t3 = (TextView)this.header.findViewById(R.id.textView3);
        ImageView i1 = (ImageView)this.header.findViewById(R.id.imageView1);

        if(t1!=null){t1.setText(text1);}
        if(t2!=null){t2.setText(text2);}
        if(t3!=null){t3.setText(text3);}
        if(i1!=null){

            // The cover is requested at the image view's current size; a null bitmap falls back to
            // the default album cover.
            Bitmap b = BufferImage.getImageForUrl(this.context, image1,true, i1.getWidth(), i1.getHeight(),R.drawable.library_cover_album);
            if(b!=null){
                i1.setImageBitmap(b);
            }else{
                i1.setImageResource(R.drawable.library_cover_album);
            }
        }

        // Removing the header before adding it keeps exactly one header when albums are opened one
        // after another.
        this.listViewMusics.removeHeaderView(this.header);
        this.listViewMusics.clear();
        this.listViewMusics.addHeaderView(this.header);

        this.loadMusicsForAlbum(albumid);
        this.showMusics();
    }

    @Override
    public void onSearch(Activity activity, final String query) {

        this.indexToOpen=-1;
        this.indexCategorie=-1;

        // Runs on the caller's thread, which is the activity's search worker; only the display
        // goes to the UI thread.
        final ArrayList<Album> albums = Library.getInstance().searchAlbums(this.context, query);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isAdded()) {
                    displayListView(LibraryUtils.convertEToItemsList(albums), getString(R.string.fragment_library_search_no_album) + " " + query + ".");
                }
            }
        });
    }

    @Override
    public void onSearchCancel() {

        // Clears any pending or open album index before the full list is shown again.
        this.indexToOpen=-1;
        this.indexCategorie=-1;

        if(isAdded()) {
            displayListView(this.albumsList,getString(R.string.fragment_library_no_album));
        }
    }

    // LISTENER
    class OnAlbumClickListener implements AdapterView.OnItemClickListener {

        private ArrayList<IItemList> albums = null;

        public OnAlbumClickListener(ArrayList<IItemList> albums){
            this.albums = albums;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            onClickAlbum(position,albumsList,this.albums);
        }
    }
}
