/*
 * Holds the Android resource ids SplashActivity uses to fill the splash layout, two drawables and
 * four strings, all set once in the constructor.
 */
package com.belberio.equalizerplus.cohorte.splash;

public class SplashIdResources {
	private int mainImage = 0;
	private int iconImage = 0;
	private int titleText = 0;
	/**
	 * 0 means there is no subtitle; SplashActivity then clears the subtitle view instead of
	 * looking up this id.
	 */
	private int subtitleText = 0;
	private int descriptionText = 0;
	private int buttonText = 0;

	public SplashIdResources(int mainImage, int iconImage, int titleText,
			int subtitleText, int descriptionText, int buttonText) {
		this.mainImage = mainImage;
		this.iconImage = iconImage;
		this.titleText = titleText;
		this.subtitleText = subtitleText;
		this.descriptionText = descriptionText;
		this.buttonText = buttonText;
	}

	public int getMainImage() {
		return mainImage;
	}

	public int getIconImage() {
		return iconImage;
	}

	public int getTitleText() {
		return titleText;
	}

	public int getSubtitleText() {
		return subtitleText;
	}

	public int getDescriptionText() {
		return descriptionText;
	}

	public int getButtonText() {
		return buttonText;
	}
}
