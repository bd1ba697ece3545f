/*
 * Singleton holding the device's music, artists, albums and playlists, each loaded from MediaStore
 * into a CustomList. initLibrary loads them in a fixed order and notifies registered
 * ILibraryListener objects after each stage; music comes first because its album and artist ids,
 * counted per id, decide which artists and albums are kept and what track count each gets. The UI
 * getters convert the lists with LibraryUtils.convertEToItemsList, while per-artist, per-album,
 * per-playlist and search methods query MediaStore for ids and map them back to loaded objects.
 * Most list getters return an empty list while the matching field is still null.
 */
package com.belberio.equalizerplus.library;

import android.content.Context;
import android.provider.MediaStore;

import com.belberio.equalizerplus.library.data.Album;
import com.belberio.equalizerplus.library.data.Artist;
import com.belberio.equalizerplus.library.data.Music;
import com.belberio.equalizerplus.library.data.Playlist;
import com.belberio.equalizerplus.utils.LibraryUtils;
import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.equalizerplus.utils.ui.list.IItemList;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class Library {

	private static final String TAG = "Library";
	
	/**
	 * The GET projections fetch only an id column, used to look items up in the loaded lists; the
	 * longer ones fill whole items.
	 */
	private static final String[] PROJECTION_GET_MUSICS = { MediaStore.Audio.Media._ID };
	private static final String[] PROJECTION_MUSICS = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE_KEY };
	
	private static final String[] PROJECTION_GET_ARTISTS = { MediaStore.Audio.Media.ARTIST_ID };
	private static final String[] PROJECTION_ARTISTS = { MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_KEY};
	
	private static final String[] PROJECTION_GET_ALBUMS = { MediaStore.Audio.Media.ALBUM_ID };
	private static final String[] PROJECTION_ALBUMS = { MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_KEY};
	
	private static final String[] PROJECTION_GET_PLAYLISTS = { MediaStore.Audio.Playlists._ID };
	private static final String[] PROJECTION_PLAYLISTS = { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists.DATA};

	/**
	 * Column 0 of a playlist-members row is the track's audio id, which getMusicFromDB matches
	 * against the music table.
	 */
	private static final String[] PROJECTION_GET_PLAYLIST_TRACKS = { MediaStore.Audio.Playlists.Members.AUDIO_ID };
	
	
	/**
	 * Created lazily by getInstance; the four list fields stay null until initLibrary reaches
	 * their stage.
	 */
	private static Library instance = null;
	private CustomList<Music> musics = null;
	private CustomList<Artist> artists = null;
	private CustomList<Album> albums = null;
	private CustomList<Playlist> playlists = null;
	private LinkedList<ILibraryListener> listeners = new LinkedList<ILibraryListener>();
	
	
	private Library() {
		
	}
	
	public static Library getInstance() {
		if (instance == null) {
			instance = new Library();
		}
		
		return instance;
	}
	
	/**
	 * After this, getInstance builds a new Library with no lists and no listeners; holders of the
	 * old instance keep using it.
	 */
	public void release() {		
		instance = null;
	}
	
	/**
	 * Runs every MediaStore query in turn on the calling thread and returns only when all four
	 * lists are loaded; LibraryLoader calls it from a separate thread.
	 */
	public void initLibrary(Context context) {
		
		LogUtils.logInfo(TAG, "start int : "+System.currentTimeMillis());
		
		Hashtable<Long, Integer> idsAlbums = new Hashtable<Long, Integer>();
		Hashtable<Long, Integer> idsArtists = new Hashtable<Long, Integer>();
		idsAlbums.clear();
		idsArtists.clear();
		
		  initMusics(context);
		  
		  LogUtils.logInfo(TAG, "musics loaded : "+System.currentTimeMillis());
		  
		  dispatch(0);
		  // Must follow initMusics: the counts built here become the filters and track counts for
		  // the artist and album loads.
		  updateIdPossible(idsAlbums, idsArtists);
		  initArtists(context, idsArtists);
		  
		  LogUtils.logInfo(TAG, "artists loaded : "+System.currentTimeMillis());
		  
		  dispatch(1);
		  initAlbums(context, idsAlbums);
		  
		  LogUtils.logInfo(TAG, "albums loaded : "+System.currentTimeMillis());
		  
		  dispatch(2);
		  initPlaylists(context);
		  
		  LogUtils.logInfo(TAG, "playlists loaded : "+System.currentTimeMillis());
		  
		  dispatch(3);
		  
		  LogUtils.logInfo(TAG, "end int : "+System.currentTimeMillis());
		  
	}
	
	// 0: musics, 1: artists, 2: albums, 3: playlists
	private void dispatch(int index) {
		
		LogUtils.logInfo(TAG, "start dispatch");
		
		Iterator<ILibraryListener> iterator = listeners.iterator(); 
		ILibraryListener listener = null;
		while (iterator.hasNext()) {
	    	
	    	LogUtils.logInfo(TAG, "iteration dispatch");
	    	
            listener = iterator.next();
            // An index outside 0..3 notifies no one.
            switch (index) {
            case 0:
            	listener.onLoadMusicsFinish();
            	break;
            case 1 :
            	listener.onLoadArtistsFinish();
            	break;
            case 2 :
            	listener.onLoadAlbumsFinish();
            	break;
            case 3 :
            	listener.onLoadPlaylistsFinish();
            	break;
            default :
            	break;            	
            }
        }		
		
		LogUtils.logInfo(TAG, "end dispatch");
	}
	
	/**
	 * Uses the same indices as dispatch; a list counts as initialized once its field is assigned,
	 * which each init method does just before loading it.
	 */
	public boolean isInit(int index) {
		boolean init = false;
		
		switch (index) {
		case 0 :
			init = musics!=null;
			break;
		case 1 :
			init = artists!=null;
			break;
		case 2 :
			init = albums!=null;
			break;
		case 3 :
			init = playlists!=null;
			break;
		default :
			break;
		}

		return init;
	}
	
	/**
	 * Registering the same listener twice has no effect; listeners are notified in registration
	 * order.
	 */
	public void register(ILibraryListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}
	
	public void unregister(ILibraryListener listener) {
		listeners.remove(listener);
	}
	
	public void displayLibrary() {
	}
	
	//UPDATE THE LISTS OF POSSIBLE ARTIST AND ALBUM IDS FROM THE MUSIC LIST
	private void updateIdPossible(Hashtable<Long, Integer> idsAlbums, Hashtable<Long, Integer> idsArtists) {		
		
		// Example: tracks on albums 5, 5 and 7 give idsAlbums {5=2, 7=1}; artist ids are counted
		// the same way. With musics null both tables stay empty, so the later filtered loads keep
		// no artists or albums.
		if (musics!=null) {
			
			ArrayList<Music> m = musics.getItems();
			Iterator<Music> itM = m.iterator();
			Music mus = null;
			Long id = null;
			int count = 1;
			
			while (itM.hasNext()) {
				mus = itM.next();				
				id = mus.getAlbumId();
				if (idsAlbums.containsKey(id))
					count = idsAlbums.get(id) + 1;
				else
					count = 1;
				idsAlbums.put(id, count);
				
				id = mus.getArtistId();
				if (idsArtists.containsKey(id))
					count = idsArtists.get(id) + 1;
				else
					count = 1;
				idsArtists.put(id, count);					
			}			
		}
	}
	
	//GET THE MUSICS FROM THE MEDIASTORE AND CREATE A LIST
	private void initMusics(Context context) {
		// Keeps rows where IS_MUSIC is not 0 and DURATION, in milliseconds, exceeds 10000; no id
		// filter is given, so each track's count is set to -1.
		String[] args = { "0", "10000" };
		musics = new CustomList<Music>();
		musics.loadCustomListFromDB(context, Music.class, MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION_MUSICS, MediaStore.Audio.Media.IS_MUSIC+
				"!=? AND "+MediaStore.Audio.Media.DURATION+">?", args, "title_key ASC", null);
	}
	
	//GET THE ARTISTS FROM THE MEDIASTORE AND CREATE A LIST (THE NUMBER OF MUSIC FIELD PROPERTY IS ALSO SET)
	private void initArtists(Context context, Hashtable<Long, Integer> idsPossible) {
		// The query runs over the media table, so each artist appears once per track; only ids
		// counted in idsPossible are kept, once each, with their track count.
		artists = new CustomList<Artist>();
		artists.loadCustomListFromDB(context, Artist.class, MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION_ARTISTS, null, null, "artist_key ASC", idsPossible);
	}
	
	//GET THE ALBUMS FROM THE MEDIASTORE AND CREATE A LIST (THE NUMBER OF MUSIC FIELD PROPERTY IS ALSO SET)
	private void initAlbums(Context context, Hashtable<Long, Integer> idsPossible) {
		albums = new CustomList<Album>();
		albums.loadCustomListFromDB(context, Album.class, MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION_ALBUMS, null, null, "album_key ASC", idsPossible);
	}
	
	//GET THE PLAYLISTS FROM THE MEDIASTORE AND CREATE A LIST
	private void initPlaylists(Context context) {  
		playlists = new CustomList<Playlist>();
		// Playlists come only from the external volume; no internal URI is passed, and with no id
		// filter each count starts at -1.
		playlists.loadCustomListFromDB(context, Playlist.class, null, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, PROJECTION_PLAYLISTS, null, null, "name ASC", null);
	}
	
	//GET THE ARTIST NAME FROM A GIVEN ID
	public String getArtistNameForId(Long artistId) {
		Artist a = null;
		String name = null;
		
		// Returns null when artists are not loaded or the id is unknown.
		if (artists!=null) {
			a = artists.getItemWithId(artistId);
			if (a!=null)
				name = a.getText1();
		}
		
		return name;
	}
	
	//GET AN ALBUM FROM A GIVEN ID
	public Album getAlbumForId(Long albumId) {
		Album a = null;
		
		if (albums!=null)
			a = albums.getItemWithId(albumId);

		return a;
	}
	
	//GET THE MUSICS LIST FROM THE LIST OF IDS
	public ArrayList<Music> getMusicsForPlayer() {
		ArrayList<Music> items = null;
		
		// Each call returns a new list, so the caller may reorder it without changing the
		// library's order.
		if (musics!=null)
			items = musics.getItems();
		else 
			items = new ArrayList<Music>();
		
		return items;
	}
	
	//GET THE ITEMSLIST FOR MUSICSELEMS FROM THE LIST OF IDS
	public ArrayList<IItemList> getMusicsForUI() {
		ArrayList<IItemList> items = null;
		
		if (musics!=null)
			items = LibraryUtils.convertEToItemsList(musics.getItems());
		else 
			items = new ArrayList<IItemList>();
		
		return items;
	}
	
	//GET THE ITEMSLIST FOR ARTISTSELEMS FROM THE LIST OF IDS
	public ArrayList<IItemList> getArtistsForUI() {
		ArrayList<IItemList> items = null;
		
		if (artists!=null)
			items = LibraryUtils.convertEToItemsList(artists.getItems());		
		else 
			items = new ArrayList<IItemList>();
		
		return items;
	}
	
	//GET THE ITEMSLIST FOR ALBUMSELEMS FROM THE LIST OF IDS
	public ArrayList<IItemList> getAlbumsForUI() {
		ArrayList<IItemList> items = null;
		
		if (albums!=null)
			items = LibraryUtils.convertEToItemsList(albums.getItems());	
		else 
			items = new ArrayList<IItemList>();
		
		return items;
	}
	
	//GET THE ITEMSLIST FOR PLAYLISTSELEMS FROM THE LIST OF IDS
	public ArrayList<IItemList> getPlaylistsForUI() {
		ArrayList<IItemList> items = null;
		
		if (playlists!=null)
			items = LibraryUtils.convertEToItemsList(playlists.getItems());
		else
			items = new ArrayList<IItemList>();
		
		return items;
	}
		//GET MUSICS FROM ID AND CONVERT TO ITEMSDISPLAYLIST
	public ArrayList<IItemList> getMusicsForArtistIdForUI(Context context, long id) {
		return LibraryUtils.convertEToItemsList(getMusicsForArtist(context, id));
	}
	public ArrayList<IItemList> getMusicsForAlbumIdForUI(Context context, long id) {
		return LibraryUtils.convertEToItemsList(getMusicsForAlbum(context, id));
	}
	public ArrayList<IItemList> getMusicsForPlaylistIdForUI(Context context, long id) {
		// Also replaces the playlist's count with the number of its tracks found among the loaded
		// music.
		Playlist p = playlists!=null ? playlists.getItemWithId(id) : null;
		ArrayList<IItemList> items = LibraryUtils.convertEToItemsList(getMusicsForPlaylist(context, id));
		if (p!=null)
			p.setCount(items.size());
		return items;
	}
	
		//GET MUSICS FROM INDEX AND CONVERT TO ITEMSDISPLAYLIST
	public ArrayList<IItemList> getMusicsForArtistIndexForUI(Context context, int index) {
		// index is a position in the artists' sorted order, the same order getArtistsForUI
		// returns.
		Artist a = artists.getItemWithIndex(index);
		ArrayList<IItemList> items = null;
		if (a!=null)
			items = LibraryUtils.convertEToItemsList(getMusicsForArtist(context, a.getId()));
		else
			items = new ArrayList<IItemList>();
		return items;
	}
	public ArrayList<IItemList> getMusicsForAlbumIndexForUI(Context context, int index) {
		// index is a position in the albums' sorted order, the same order getAlbumsForUI returns.
		Album a = albums.getItemWithIndex(index);
		ArrayList<IItemList> items = null;
		if (a!=null)
			items = LibraryUtils.convertEToItemsList(getMusicsForAlbum(context, a.getId()));
		else
			items = new ArrayList<IItemList>();
		return items;
	}
	/**
	 * The count is set only when the playlist is loaded.
	 */
	public ArrayList<IItemList> getMusicsForPlaylistIndexForUI(Context context, int index) {
		Playlist p = playlists.getItemWithIndex(index);
		ArrayList<IItemList> items = new ArrayList<IItemList>();
		if (p!=null) {
			items = LibraryUtils.convertEToItemsList(getMusicsForPlaylist(context, p.getId()));
			p.setCount(items.size());
		}
		return items;
	}
	
		//GET THE LIST OF ALL THE MUSICS
	public ArrayList<Music> getAllMusics() {
		return musics.getItems();
	}
	
		//GET THE LIST OF THE MUSICS FROM AN ARTIST ID
	private ArrayList<Music> getMusicsForArtist(Context context, Long id) {
		return getMusicsForId(context, id, MediaStore.Audio.Media.ARTIST_ID);
	}
	
		//GET THE LIST OF THE MUSICS FROM AN ALBUM ID
	private ArrayList<Music> getMusicsForAlbum(Context context, Long id) {
		return getMusicsForId(context, id, MediaStore.Audio.Media.ALBUM_ID);
	}
	
		//GET THE LIST OF THE MUSICS FROM A PLAYLIST ID
	private ArrayList<Music> getMusicsForPlaylist(Context context, Long id) {
		return getPlaylistTracksForId(context, id);
	}
	
	/**
	 * Asks MediaStore only for ids of tracks whose idString column equals id and that pass the
	 * same music and duration filters as initMusics, then maps them to loaded Music objects;
	 * tracks outside the music list are dropped. The three args fill the three placeholders in
	 * order.
	 */
	private ArrayList<Music> getMusicsForId(Context context, Long id, String idString) {
		ArrayList<Music> ms = null;
		if (musics==null)
			ms = new ArrayList<Music>();
		else {
			String[] args = { String.valueOf(id), "0", "10000" };
			ms = musics.getMusicFromDB(context, MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION_GET_MUSICS, idString+"=? AND "+MediaStore.Audio.Media.IS_MUSIC+
		    		"!=? AND "+MediaStore.Audio.Media.DURATION+">?", args, "title_key ASC");
		}
		return ms;
	}
	
		//GET THE LIST OF THE MUSICS OF A PLAYLIST FROM AN ID
	private ArrayList<Music> getPlaylistTracksForId(Context context, Long id) {
		ArrayList<Music> tracks;
		// Reads the members of playlist id on the external volume and keeps those whose audio id
		// is in the loaded music list, in before() order rather than playlist order.
		if (musics==null)
			tracks = new ArrayList<Music>();
		else
			tracks = musics.getMusicFromDB(context, null, MediaStore.Audio.Playlists.Members.getContentUri("external", id), PROJECTION_GET_PLAYLIST_TRACKS, null, null, null);
		
		return tracks;
	}
	
	//GET THE MUSICS, SEARCHING WITH THE QUERY
	public ArrayList<Music> searchMusics(Context context, String query) {
		
		// The query is wrapped in % so LIKE matches it anywhere in the title; the last two args
		// repeat the music and duration filters.
		String[] args = { "%"+query+"%", "0", "10000" };

        ArrayList<Long> ids = LibraryUtils.getIds(context, MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION_GET_MUSICS, MediaStore.Audio.Media.TITLE+" LIKE ? AND "+MediaStore.Audio.Media.IS_MUSIC+
	    		"!=? AND "+MediaStore.Audio.Media.DURATION+">?", args, "title_key ASC");
        
        ArrayList<Music> items;
        if (musics!=null) {
        	// Keeps the cursor's order and drops ids not in the loaded list.
        	items = musics.getItemsWithId(ids);
        } else {
        	items = new ArrayList<Music>();
        }
		
        return items;
	}
	
	//GET THE ARTISTS, SEARCHING WITH THE QUERY
	public ArrayList<Artist> searchArtists(Context context, String query) {
		
		String[] args = {  "%"+query+"%" };
		
		// Queries the media table, so one id is returned per matching track.
		ArrayList<Long> ids = LibraryUtils.getIds(context, MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION_GET_ARTISTS, MediaStore.Audio.Media.ARTIST+" LIKE ?", args, "title_key ASC");

        ArrayList<Artist> items;
        if (artists!=null)
        	items = artists.getItemsWithId(ids);
        else {
        	items = new ArrayList<Artist>();
        }
		
        return items;

	}
	
	//GET THE ALBUMS, SEARCHING WITH THE QUERY
	public ArrayList<Album> searchAlbums(Context context, String query) {				

		String[] args = {  "%"+query+"%" };

        ArrayList<Long> ids = LibraryUtils.getIds(context, MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION_GET_ALBUMS, MediaStore.Audio.Media.ALBUM+" LIKE ?", args, "title_key ASC");
        
        ArrayList<Album> items;
        if (albums!=null)
        	items = albums.getItemsWithId(ids);
        else {
        	items = new ArrayList<Album>();
        }
		
        return items;
	}
	
	//GET THE PLAYLISTS, SEARCHING WITH THE QUERY
	public ArrayList<Playlist> searchPlaylists(Context context, String query) {
		
		String[] args = {  "%"+query+"%" };

        // Like initPlaylists, searches only the external volume.
        ArrayList<Long> ids = LibraryUtils.getIds(context, null, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, PROJECTION_GET_PLAYLISTS, MediaStore.Audio.Playlists.NAME+" LIKE ?", args, "name ASC");
        
        ArrayList<Playlist> items;
        if (playlists!=null)
        	items = playlists.getItemsWithId(ids);
        else {
        	items = new ArrayList<Playlist>();
        }

        return items;
	}
}
