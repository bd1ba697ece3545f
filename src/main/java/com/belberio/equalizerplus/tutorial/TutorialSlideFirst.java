/*
 * Tutorial slide that swaps in the first-slide layout after the base constructor sets the default
 * one; everything else is stored as in TutorialSlide.
 */
package com.belberio.equalizerplus.tutorial;

import com.belberio.equalizerplus.R;

import java.util.ArrayList;

public class TutorialSlideFirst extends TutorialSlide {

    public TutorialSlideFirst(Integer textId, int stepId, ArrayList<TutorialImage> images) {
        super(textId, stepId, images);
        layoutId = R.layout.fragment_tutorial_slide_first;
    }
}
