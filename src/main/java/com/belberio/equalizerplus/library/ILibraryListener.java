/*
 * Callbacks Library fires as each of its four load stages finishes.
 */
package com.belberio.equalizerplus.library;

public interface ILibraryListener {
	
	void onLoadMusicsFinish();
	
	void onLoadArtistsFinish();
	
	void onLoadAlbumsFinish();
	
	void onLoadPlaylistsFinish();

}
