/*
 * Describes one picture on a tutorial slide: a drawable, an optional animation and four optional
 * margin dimension resources. The slide fragment reads the drawable and the animation through the
 * getters. It calls setValueRelativeLayoutParams to apply the margins to the image view's
 * RelativeLayout parameters before showing the picture.
 */
package com.belberio.equalizerplus.tutorial;

import android.content.res.Resources;
import android.widget.RelativeLayout;

public class TutorialImage {
    private int resImage = 0;
    /**
     * Null means the image is not animated.
     */
    private Integer resAnimation = null;
    /**
     * Margins are dimension resource ids, not pixel values; null means a margin of 0.
     */
    private Integer resMarginLeft = null;
    private Integer resMarginRight = null;
    private Integer resMarginTop = null;
    private Integer resMarginBottom = null;

    public TutorialImage(int resImage, Integer resAnimation, Integer resMarginLeft, Integer resMarginRight,
                         Integer resMarginTop, Integer resMarginBottom) {
        this.resImage = resImage;
        this.resAnimation = resAnimation;
        this.resMarginLeft = resMarginLeft;
        this.resMarginRight = resMarginRight;
        this.resMarginTop = resMarginTop;
        this.resMarginBottom = resMarginBottom;
    }

    public int getResImage() {
        return resImage;
    }

    public Integer getResAnimation() {
        return resAnimation;
    }

    /**
     * Resolves each margin through Resources.getDimension and truncates it to whole pixels, so
     * 12.7 px becomes 12. The given layoutParams are changed in place, and all four margins are
     * set on every call, replacing any earlier ones.
     */
    public void setValueRelativeLayoutParams(Resources res, RelativeLayout.LayoutParams layoutParams) {
        int marginLeft = 0;
        int marginRight = 0;
        int marginTop = 0;
        int marginBottom = 0;
        if(resMarginLeft!=null) {
            marginLeft = (int) res.getDimension(resMarginLeft);
        }
        if(resMarginRight!=null) {
            marginRight = (int) res.getDimension(resMarginRight);
        }
        if(resMarginTop!=null) {
            marginTop = (int) res.getDimension(resMarginTop);
        }
        if(resMarginBottom!=null) {
            marginBottom = (int) res.getDimension(resMarginBottom);
        }
        // setMargins takes left, top, right, bottom, which differs from the order of the fields.
        layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
    }
}
