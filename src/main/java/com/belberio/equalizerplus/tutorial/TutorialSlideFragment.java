/*
 * Renders one tutorial slide in the pager. onCreateView inflates the slide's own layout and fills
 * only the views that layout contains, so the same code serves first, middle and last slides.
 * Text, step label, step indicator, up to two images with margins and animations, a slider hint
 * animation and an exit button are each looked up by id and skipped when absent. The activity
 * field is set in onAttach and is used only by the built-in exit listener.
 */
package com.belberio.equalizerplus.tutorial;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.utils.ui.actionbar.CustomFragment;

import java.util.List;

public class TutorialSlideFragment extends CustomFragment {
    private TutorialSlide slide = null;
    /**
     * Position of this slide in the list, shown as the current step.
     */
    private int indexSlide= -1;
    /**
     * Displayed total, already reduced by 2 by the caller so that the first and last slides are
     * not counted.
     */
    private int nbSlides = -1;
    private View.OnClickListener onExitClickListener = null;

    /** Activity containing this fragment */
    private Activity activity = null;

    /**
     * With no arguments, the fragment shows the general tutorial's first slide with a total of 4
     * (6 slides minus 2) and an exit listener that finishes the host activity.
     */
    public TutorialSlideFragment(){
        List<TutorialSlide> listSlides = TutorialFactory.createTutorial(TutorialFactory.TUTORIAL_ID_GENERAL);
        slide=listSlides.get(0);
        indexSlide = 0;
        nbSlides = listSlides.size()-2;
        onExitClickListener = new OnExitClickListener();
    }

    public TutorialSlideFragment(TutorialSlide slide, int indexSlide, int nbSlides, View.OnClickListener onExitClickListener) {
        this.slide= slide;
        this.indexSlide = indexSlide;
        this.nbSlides = nbSlides;
        this.onExitClickListener = onExitClickListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity= activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The slide class picks the layout, and the layout decides which of the views below exist.
        View rootView = inflater.inflate(slide.getLayoutId(), container, false);

        TextView textViewText = (TextView) rootView.findViewById(R.id.textViewText);
        if(textViewText!=null) {
            Integer textId = slide.getTextId();
            if(textId!=null) {
                // A null text id, as on the first slides, leaves the text the layout already
                // defines.
                textViewText.setText(textId.intValue());
            }
        }
        TextView textViewStepIndicator = (TextView) rootView.findViewById(R.id.textViewStepIndicator);
        if(textViewStepIndicator!=null) {
            // The slide index is shown in color, followed by the total, so index 2 of the general
            // tutorial reads 2/4.
            textViewStepIndicator.setText(Html.fromHtml("<font color=\"#46ade8\">" + indexSlide + "</font>/" + nbSlides));
        }
        TextView textViewStep = (TextView) rootView.findViewById(R.id.textViewStep);
        if(textViewStep!=null) {
            textViewStep.setText(slide.getStepId());
        }

        ImageView imageViewImage1 = (ImageView) rootView.findViewById(R.id.imageViewImage1);
        if(imageViewImage1!=null){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageViewImage1.getLayoutParams();
            // context comes from CustomFragment and is needed here for resources and animations.
            Resources res = context.getResources();
            // getImage returns null when the slide has fewer images, which leaves the view as the
            // layout defines it.
            TutorialImage image = slide.getImage(0);
            if(image!=null) {
                // The margins change the view's existing layout params object in place, before the
                // view is attached.
                image.setValueRelativeLayoutParams(res, layoutParams);
                imageViewImage1.setImageResource(image.getResImage());
                if (image.getResAnimation() != null) {
                    Animation animation = AnimationUtils.loadAnimation(context,image.getResAnimation());
                    // setAttachment attaches the animation to the view without calling start on
                    // it.
                    imageViewImage1.setAnimation(animation);
                }
            }
        }

        ImageView imageViewImage2 = (ImageView) rootView.findViewById(R.id.imageViewImage2);
        if(imageViewImage2!=null){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageViewImage2.getLayoutParams();
            Resources res = context.getResources();
            // The second image view takes the slide's image at index 1, with the same steps as the
            // first.
            TutorialImage image = slide.getImage(1);
            if(image!=null) {
                image.setValueRelativeLayoutParams(res, layoutParams);
                imageViewImage2.setImageResource(image.getResImage());
                if (image.getResAnimation() != null) {
                    Animation animation = AnimationUtils.loadAnimation(context,image.getResAnimation());
                    imageViewImage2.setAnimation(animation);
                }
            }
        }

        ImageView imageViewSliderHint = (ImageView) rootView.findViewById(R.id.imageViewSliderHint);
        if(imageViewSliderHint!=null){
            // The slider hint is animated on every slide whose layout contains it.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.tutorial_translation_slider);
            imageViewSliderHint.setAnimation(animation);
        }

        Button buttonExit = (Button) rootView.findViewById(R.id.buttonExit);
        if(buttonExit!=null) {
            // The exit button takes its label from the slide's text id, which the last slides
            // built by the factory always set.
            buttonExit.setText(slide.getTextId().intValue());
            // For fragments created by the pager, this is the host's own exit listener passed
            // through the adapter.
            buttonExit.setOnClickListener(onExitClickListener);
        }

        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
    }

    private class OnExitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // activity stays null until onAttach, and a click before then does nothing.
            if(activity!=null){
                activity.finish();
            }
        }
    }
}
