/*
 * Holds one local audio file as a Track: names and artwork come in through the constructor, the
 * duration string is parsed once and a quality label is derived from it. Its name doubles as id
 * and key, and its source is fixed to the local one.
 */
package com.belberio.equalizerplus.model;

import app.model.Quality;
import app.model.Track;
import app.model.TrackFormatter;

public class TrackItem implements Track {

	private final String name;
	private final String title;
	private final String artist;
	private final String album;
	private final String artworkUrl;
	private final int duration;
	private final String quality;
	
	public TrackItem(String name, String title, String artist, String album, String artworkUrl, String duration) {
		this.name = name;
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.artworkUrl = artworkUrl;
		// A null duration becomes 0; a string that is not an integer makes Integer.valueOf throw
		// NumberFormatException, so the item is not built.
		this.duration = duration == null ? 0 : Integer.valueOf(duration);
		// Derived from the parsed duration, so a missing duration gives the quality for 0.
		this.quality = Quality.fromDuration(this.duration);
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Progress is not stored; calls have no effect.
	 */
	public void setProgress(int progress) {
		
	}

	/**
	 * Returns null for any position and queue size.
	 */
	public String getLabel(int position, int queueSize) {
		return null;
	}

	public int getViewType() {
		return -2223;
	}

	public String getQuality() {
		return quality;
	}

	public String getArtworkUrl() {
		return artworkUrl;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public int getFallbackType() {
		return -1223;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public long getDuration() {
		return duration;
	}

	/**
	 * The file's address identifies the track.
	 */
	@Override
	public String getId() {
		return name;
	}

	@Override
	public String getTrackTitle() {
		return title;
	}

	@Override
	public String getArtistName() {
		return artist;
	}

	@Override
	public String getAlbumName() {
		return album;
	}

	@Override
	public String getDisplayName() {
		// Built by TrackFormatter from this item's getters, so it follows the title, artist and
		// album given to the constructor.
		return TrackFormatter.format(this);
	}

	@Override
	public String getKey() {
		// Same value as getId, so key and id always agree.
		return name;
	}

	@Override
	public int getDataType() {
		return 100;
	}

	/**
	 * A file of the device: the local source, 0.
	 */
	@Override
	public int getSourceId() {
		return 0;
	}

	@Override
	public void setSourceId(int sourceId) {
		// The source id cannot change, matching the fixed value returned above.
		throw new UnsupportedOperationException("Can't set the source id of a local file.");
	}

	@Override
	public String getArtUrl(int width, int height) {
		return artworkUrl;
	}
}
