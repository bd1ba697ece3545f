/*
 * Builds the ordered slide list for a tutorial id. Null, the general id and any unrecognized id,
 * including the dual-screen one, give the general tutorial; only the points id gives the points
 * tutorial. Each call creates new lists, so callers own what they receive. Each list opens with a
 * TutorialSlideFirst, ends with a TutorialSlideLast and has plain TutorialSlide pages between, and
 * the pager counts only the pages between, so the general list of 6 shows a total of 4. Within a
 * slide, the first image fills the first image view and the second fills the second.
 */
package com.belberio.equalizerplus.tutorial;

import com.belberio.equalizerplus.R;

import java.util.ArrayList;

public class TutorialFactory {
    /**
     * Key under which the tutorial id travels in intent extras, fragment arguments and saved
     * state.
     */
    public static final String TUTORIAL_EXTRAS_KEY_TUTORIAL_ID = "tutorialId";
    public static final String TUTORIAL_ID_GENERAL = "tutorialGeneral";
    public static final String TUTORIAL_ID_POINTS = "tutorialPoints";
    public static final String TUTORIAL_ID_DUALSCREEN = "tutorialDualscreen";

    public static ArrayList<TutorialSlide> createTutorial(String tutorialId) {
        ArrayList<TutorialSlide> tutorial;
        // The null check comes first so equals is never called on a null id.
        if(tutorialId==null || tutorialId.equals(TUTORIAL_ID_GENERAL)){
            tutorial = createTutorialGeneral();
        } else if (tutorialId.equals(TUTORIAL_ID_POINTS)){
            tutorial = createTutorialPoints();
        } else {
            tutorial = createTutorialGeneral();
        }
        return tutorial;

    }

    private static ArrayList<TutorialSlide> createTutorialGeneral() {
        ArrayList<TutorialSlide> listSlides= new ArrayList<TutorialSlide>();
        ArrayList<TutorialImage> listImages = null;
        TutorialSlide slide = null;
        TutorialImage image = null;

        listImages = new ArrayList<TutorialImage>();
        // The opening slide has no body text; its two images go to the first and second image
        // views in this order.
        image = new TutorialImage(R.drawable.etape_title_bg, null, null, null, null, null);
        listImages.add(image);
        image = new TutorialImage(R.drawable.etape_title_text, null, null, null, null, null);
        listImages.add(image);
        slide = new TutorialSlideFirst(null, R.string.tutorial_step_1, listImages);
        listSlides.add(slide);

        listImages = new ArrayList<TutorialImage>();
        image = new TutorialImage(R.drawable.etape_1, null, null, null, null, null);
        listImages.add(image);
        slide = new TutorialSlide(R.string.tutorial_text_2, R.string.tutorial_step_2, listImages);
        listSlides.add(slide);

        listImages = new ArrayList<TutorialImage>();
        image = new TutorialImage(R.drawable.etape_2, null, null, null, null, null);
        listImages.add(image);
        slide = new TutorialSlide(R.string.tutorial_text_3, R.string.tutorial_step_3, listImages);
        listSlides.add(slide);

        listImages = new ArrayList<TutorialImage>();
        // Only this slide's first image carries an animation, a rotation that the slide fragment
        // attaches to the first image view; the second image is static.
        image = new TutorialImage(R.drawable.etape3_2, R.anim.tutorial_rotation_dotted, null, null, null, null);
        listImages.add(image);
        image = new TutorialImage(R.drawable.etape_3_1, null, null, null, null, null);
        listImages.add(image);
        slide = new TutorialSlide(R.string.tutorial_text_4, R.string.tutorial_step_4, listImages);
        listSlides.add(slide);

        listImages = new ArrayList<TutorialImage>();
        image = new TutorialImage(R.drawable.etape_4, null, null, null, null, null);
        listImages.add(image);
        slide = new TutorialSlide(R.string.tutorial_text_5, R.string.tutorial_step_5, listImages);
        listSlides.add(slide);

        listImages = new ArrayList<>();
        // The closing slide has text but no step label, since TutorialSlideLast passes -1, and its
        // text id also labels the exit button.
        image = new TutorialImage(R.drawable.etape_title_bg, null, null, null, null, null);
        listImages.add(image);
        image = new TutorialImage(R.drawable.etape_welcome_text, null, null, null, null, null);
        listImages.add(image);
        slide = new TutorialSlideLast(R.string.tutorial_text_6, listImages);
        listSlides.add(slide);

        return listSlides;
    }

    private static ArrayList<TutorialSlide> createTutorialPoints() {
        ArrayList<TutorialSlide> listSlides= new ArrayList<TutorialSlide>();
        ArrayList<TutorialImage> listImages = null;
        TutorialSlide slide = null;
        TutorialImage image = null;

        listImages = new ArrayList<TutorialImage>();
        image = new TutorialImage(R.drawable.tutopoints_bg, null, null, null, null, null);
        listImages.add(image);
        image = new TutorialImage(R.drawable.tutopoint_text1, null, null, null, null, null);
        listImages.add(image);
        // Like the general list, the points list opens with a text-less first slide and ends with
        // a TutorialSlideLast, giving 5 slides and a displayed total of 3.
        slide = new TutorialSlideFirst(null, R.string.tutorial_points_step_1, listImages);
        listSlides.add(slide);

        listImages = new ArrayList<TutorialImage>();
        image = new TutorialImage(R.drawable.tutopoints_1, null, null, null, null, null);
        listImages.add(image);
        // This slide uses the same step string as the opening slide.
        slide = new TutorialSlide(R.string.tutorial_points_text_1, R.string.tutorial_points_step_1, listImages);
        listSlides.add(slide);

        listImages = new ArrayList<TutorialImage>();
        image = new TutorialImage(R.drawable.tutopoints_2, null, null, null, null, null);
        listImages.add(image);
        slide = new TutorialSlide(R.string.tutorial_points_text_2, R.string.tutorial_points_step_2, listImages);
        listSlides.add(slide);

        listImages = new ArrayList<TutorialImage>();
        image = new TutorialImage(R.drawable.tutopoints_3, null, null, null, null, null);
        listImages.add(image);
        slide = new TutorialSlide(R.string.tutorial_points_text_3, R.string.tutorial_points_step_3, listImages);
        listSlides.add(slide);

        listImages = new ArrayList<>();
        image = new TutorialImage(R.drawable.tutopoints_bg, null, null, null, null, null);
        listImages.add(image);
        image = new TutorialImage(R.drawable.tutopoint_last, null, null, null, null, null);
        listImages.add(image);
        slide = new TutorialSlideLast(R.string.tutorial_points_text_4, listImages);
        listSlides.add(slide);

        return listSlides;
    }
}
