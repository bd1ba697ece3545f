package com.belberio.equalizerplus.utils.ui.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.utils.IRecyclable;
import com.belberio.equalizerplus.utils.image.BufferImage;

/**
 * Extends RelativeLayout which is the view by default used for the list item
 *
 */
public class CustomAdaptaterListView extends RelativeLayout implements IRecyclable {

    /**
     * Position in the list
     */
    private int position;
    /**
     * First textView
     */
    protected TextView textView1;
    /**
     * Second textView
     */
    protected TextView textView2;
    /**
     * Third textView
     */
    protected TextView textView3;
    /**
     * ImageView
     */
    protected ImageView imageView1;
    /**
     * Url of the image
     */
    private String urlImage;
    /**
     * Indicate if the image can be displayed
     */
    private boolean imageDisplayed;

    /**
     * Default cover
     */
    private int defaultCoverId = R.drawable.library_album_ic;

    // -------------------------------------------------------------------------
    // LIFECYCLE
    // -------------------------------------------------------------------------

    public CustomAdaptaterListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute index 0 is read as the default cover, and library_album_ic is used when it is
        // absent. The recycle in finally returns the TypedArray even if the read throws.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomAdaptaterListView);
        // The resource ID (by default: library_album_ic)
        try {
            defaultCoverId = a.getResourceId(0, R.drawable.library_album_ic);
        } finally {
            a.recycle();
        }
        // When inflated from XML the children are not added yet, so the fields can still be null
        // here. update() looks them up again.
        init();
    }

    public CustomAdaptaterListView(Context context) {
        super(context);

        init();
    }

    @Override
    public void release() {

        // After release(), the next update with a non-null value finds the children again through
        // init().
        textView1 = null;
        textView2 = null;
        textView3 = null;
        imageView1 = null;
    }

    /**
     * Initialize the view
     */
    public void init() {

        imageDisplayed = false;

        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView3 = (TextView) findViewById(R.id.textView3);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
    }

    /**
     * Update the view
     *
     * @param text1        text1
     * @param text2        text2
     * @param text3        text3
     * @param urlImage     url image
     * @param position     position in the list
     * @param displayImage indicate if the image can be displayed ( false is
     *                     useful for the when the list is scrolling fast )
     */
    public void update(String text1, String text2, String text3, String urlImage,
                       int position, boolean displayImage) {

        // The lookup is repeated only when a non-null value has no view to go into. This covers
        // views built before their children were added, and views that were released.
        if (((textView1 == null) && (text1 != null))
                || ((textView2 == null) && (text2 != null))
                || ((textView3 == null) && (text3 != null))
                || ((imageView1 == null) && (urlImage != null))) {

            // Look up the child views again
            this.init();
        }

        this.position = position;

        // A null text leaves the previous text in place, including the text of a recycled row.
        if ((text1 != null) && (textView1 != null)) {
            textView1.setText(text1);
        }

        if ((text2 != null) && (textView2 != null)) {
            textView2.setText(text2);
        }

        if ((text3 != null) && (textView3 != null)) {
            textView3.setText(text3);
        }

        this.urlImage = urlImage;
        this.imageDisplayed = displayImage;

        // A null url leaves the current image untouched.
        if ((this.urlImage != null) && (imageView1 != null)) {

            Bitmap bitmap;

            // Load the real image only when allowed, otherwise the default one
            if (imageDisplayed) {
                // Before layout, the width and height are 0.
                bitmap = BufferImage.getImageForUrl(getContext(), urlImage,
                        true, imageView1.getWidth(), imageView1.getHeight(),
                        defaultCoverId);
            } else {
                bitmap = BufferImage.getDefaultImage(getContext(),
                        defaultCoverId, imageView1.getWidth(),
                        imageView1.getHeight());
            }

            if (bitmap != null) {
                imageView1.setImageBitmap(bitmap);
            } else {
                // The loader may return null, and the cover resource is then set directly.
                imageView1.setImageResource(defaultCoverId);
            }
        }
    }

    /**
     * @return position in the list
     */
    public int getPosition() {

        return position;
    }

    /**
     * Update the image
     */
    public void updateImage() {

        if (imageView1 != null) {

            // This loads the real image whatever displayImage was on the last update. Unlike
            // update(), urlImage is not checked for null here.
            imageDisplayed = true;

            Bitmap bitmap = BufferImage.getImageForUrl(getContext(), urlImage,
                    true, imageView1.getWidth(), imageView1.getHeight(),
                    defaultCoverId);

            if (bitmap != null) {
                imageView1.setImageBitmap(bitmap);
            } else {
                imageView1.setImageResource(defaultCoverId);
            }
        }
    }
}
