/*
 * Tutorial slide shown with the last-slide layout; it always has text, and it passes -1 to the
 * base class as its step id.
 */
package com.belberio.equalizerplus.tutorial;

import com.belberio.equalizerplus.R;

import java.util.ArrayList;

public class TutorialSlideLast extends TutorialSlide {

    public TutorialSlideLast(int textId, ArrayList<TutorialImage> images) {
        super(textId, -1, images);
        layoutId = R.layout.fragment_tutorial_slide_last;
    }
}
