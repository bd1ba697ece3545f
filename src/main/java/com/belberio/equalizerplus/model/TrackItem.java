package com.belberio.equalizerplus.model;

import com.mediasdk.android.catalog.model.Quality;
import app.model.Track;

public class TrackItem implements Track {

	private final String name;
	private final String artist;
	private final String album;
	private final String artworkUrl;
	private final int duration;
	private final String quality;
	
	public TrackItem(String name, String artist, String album, String artworkUrl, String duration) {
		this.name = name;
		this.artist = artist;
		this.album = album;
		this.artworkUrl = artworkUrl;
		// Parses a decimal string. Null gives 0, and a non-numeric string throws
		// NumberFormatException.
		this.duration = duration == null ? 0 : Integer.valueOf(duration);
		// Quality is derived once from the parsed duration and never recomputed.
		this.quality = Quality.fromDuration(this.duration);
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Progress updates are ignored; no field stores them.
	 */
	@Override
	public void setProgress(int progress) {
		
	}

	@Override
	public String getLabel(int position, int queueSize) {
		return null;
	}

	@Override
	public int getViewType() {
		return -2223;
	}

	@Override
	public String getQuality() {
		return quality;
	}

	@Override
	public String getArtworkUrl() {
		return artworkUrl;
	}

	@Override
	public String getArtist() {
		return artist;
	}

	@Override
	public String getAlbum() {
		return album;
	}

	@Override
	public int getFallbackType() {
		return -1223;
	}

	/**
	 * Title and name come from the same field.
	 */
	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public long getDuration() {
		return duration;
	}
}
