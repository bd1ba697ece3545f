package com.belberio.equalizerplus.tutorial;

import com.belberio.equalizerplus.R;

import java.util.ArrayList;

/**
 * This class describes a tutorial slide
 * If wanted the child class can be very different (see TutorialSlideFirst and TutorialSlideLast)
 */
public class TutorialSlide {
    /**
     * Subclasses replace this in their constructors to use a different layout.
     */
    protected int layoutId = R.layout.fragment_tutorial_slide;

    /**
     * This may be null; the first slide passes null.
     */
    protected Integer textId;
    protected int stepId;
    protected ArrayList<TutorialImage> images;

    public TutorialSlide(Integer textId, int stepId, ArrayList<TutorialImage> images) {
        this.textId = textId;
        this.stepId = stepId;
        this.images = images;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public Integer getTextId() {
        return textId;
    }

    public int getStepId() {
        return stepId;
    }

    public TutorialImage getImage(int index) {
        TutorialImage image = null;
        // Only the upper bound is checked. An index at or past the size, or a null list, returns
        // null.
        if(images!=null && index<images.size()) {
            image = images.get(index);
        }
        return image;
    }
}
