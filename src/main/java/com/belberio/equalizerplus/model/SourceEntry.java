package com.belberio.equalizerplus.model;

import app.model.Album;

public class SourceEntry {

	protected Album source;
	protected String title;

	public SourceEntry(Album source, String title) {
		this.source = source;
		this.title = title;
	}

	public Album getSource() {
		return this.source;
	}

	/**
	 * Delegates to the album, so a null source makes this and getSourceAddress throw.
	 */
	public String getSourceName() {
		return this.source.getArtistName();
	}

	public String getTitle() {
		return this.title;
	}

	public String getSourceAddress() {
		return this.source.getAlbumName();
	}
}
