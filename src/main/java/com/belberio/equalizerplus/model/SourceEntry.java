package com.belberio.equalizerplus.model;

import app.model.Album;

public class SourceEntry {

	protected Album album;
	protected String trackCountText;

	public SourceEntry(Album album, String trackCountText) {
		this.album = album;
		this.trackCountText = trackCountText;
	}

	public Album getAlbum() {
		return this.album;
	}

	/**
	 * Delegates to the album, so a null album makes this and getAlbumName throw.
	 */
	public String getArtistName() {
		return this.album.getArtistName();
	}

	public String getTrackCountText() {
		return this.trackCountText;
	}

	public String getAlbumName() {
		return this.album.getAlbumName();
	}
}
