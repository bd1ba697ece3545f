/*
 * Builds the equalizer screen and keeps its five vertical band sliders in step with the shared
 * effect managers. When the view is created, the fade and bass boost toggles and every slider take
 * their starting state from the player and effect singletons, and each control gets a listener
 * that acts on later user input. The sliders are kept in a field so that updateEqualizers can
 * later push fresh band levels into the same bars. onAttach must run before onCreateView, because
 * the stored navigation listener is handed to three of the click listeners.
 */
package com.belberio.equalizerplus.main.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.effects.EffectsManager;
import com.belberio.equalizerplus.effects.bassboost.BassboostManager;
import com.belberio.equalizerplus.effects.bassboost.ui.BassboostOnClickListener;
import com.belberio.equalizerplus.effects.equalizer.EqualizerManager;
import com.belberio.equalizerplus.effects.equalizer.ui.EqualizerFadeOnClickListener;
import com.belberio.equalizerplus.effects.equalizer.ui.EqualizerOnSeekBarChangeListener;
import com.belberio.equalizerplus.effects.equalizer.ui.EqualizerSaveOnClickListener;
import com.belberio.equalizerplus.player.PlayerManager;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.utils.ui.actionbar.CustomFragment;
import com.belberio.equalizerplus.utils.ui.actionbar.OnFragmentNavigationListener;
import com.belberio.equalizerplus.utils.ui.slider.VerticalSeekBar;

import java.text.DecimalFormat;

public class EqualizerFragment extends CustomFragment {

    // Debug
    private static final String TAG = "EqualizerFragment";

    /**
     * Label, slider and band arrays are matched by position, so entry i of each belongs to the
     * same band; with five entries each, a band count above five would overrun them in the loops
     * below.
     */
    private static int[] idTextViewEqualizers = new int[] { R.id.textViewEqualizerOne,
            R.id.textViewEqualizerTwo, R.id.textViewEqualizerThree, R.id.textViewEqualizerFour,
            R.id.textViewEqualizerFive };

    private static int[] idSeekBarEqualizers = new int[] { R.id.seekBarEqualizerOne,
            R.id.seekBarEqualizerTwo, R.id.seekBarEqualizerThree, R.id.seekBarEqualizerFour,
            R.id.seekBarEqualizerFive };

    /**
     * Maps a slider position to the band index used for reading levels and by the seek bar
     * listener; here position and band are the same.
     */
    private static short[] actionEqualizers = new short[] { 0, 1, 2, 3, 4 };

    private VerticalSeekBar[] verticalSeekBars;

    private OnFragmentNavigationListener fragmentNavigationListener = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the hosting activity does not implement
        // OnFragmentNavigationListener.
        fragmentNavigationListener = (OnFragmentNavigationListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ProductManager productManager = ProductManager.getInstance();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_equalizer, container, false);

        // Fade button
        ToggleButton fadeButton = (ToggleButton) view.findViewById(R.id.buttonEqualizerFade);
        // The toggle shows the fade state as it is when the view is built and does not follow
        // later changes made elsewhere.
        fadeButton.setChecked(PlayerManager.getInstance().isFadeActivated());
        fadeButton.setOnClickListener(new EqualizerFadeOnClickListener(productManager, fragmentNavigationListener));

        // Bassboost button
        ToggleButton bassboostButton = (ToggleButton) view.findViewById(R.id.buttonEqualizerBassboost);
        // getEffect returns a general effect, so it is cast to reach the bass boost active flag.
        bassboostButton.setChecked(((BassboostManager)EffectsManager.getInstance().getEffect(EffectsManager.EFFECT_BASSBOOST)).getActive());
        bassboostButton.setOnClickListener(new BassboostOnClickListener(productManager, fragmentNavigationListener));

        // Save preset
        Button buttonSavePreset = (Button) view.findViewById(R.id.buttonEqualizerSavePreset);
        buttonSavePreset.setOnClickListener(new EqualizerSaveOnClickListener(context, productManager, fragmentNavigationListener));

        // Equalizers
        verticalSeekBars = new VerticalSeekBar[EqualizerManager.NB_EQUALIZER_BAND];
        for (int i = 0; i < EqualizerManager.NB_EQUALIZER_BAND; ++i) {
            initUI(i, view, ((EqualizerManager)EffectsManager.getInstance().getEffect(EffectsManager.EFFECT_EQUALIZER)).getLevel(actionEqualizers[i]));
        }

        // Return the view
        return view;
    }

    public void updateEqualizers() {
        EqualizerManager manager = (EqualizerManager)EffectsManager.getInstance().getEffect(EffectsManager.EFFECT_EQUALIZER);
        for (int i = 0; i < EqualizerManager.NB_EQUALIZER_BAND; ++i) {
            float percent = manager.getLevel(i);
            if (verticalSeekBars == null || verticalSeekBars[i] == null) continue;
            // The level is a fraction scaled to the bar's range. With a max of 100, a level of 0.5
            // gives progress 50, rounded to the nearest step. The bars stay null until onCreateView
            // has run, so earlier calls change nothing.
            verticalSeekBars[i].setProgress(Math.round(verticalSeekBars[i].getMax()*percent));
            verticalSeekBars[i].updateThumb();
        }
    }

    private void initUI(int index, View view, float currentValue) {
        TextView tv = (TextView) view.findViewById(idTextViewEqualizers[index]);
        verticalSeekBars[index] = (VerticalSeekBar)view.findViewById(idSeekBarEqualizers[index]);
        // The stored level is a fraction of the bar's range: with a max of 100, a level of 0.456
        // gives 45.6, rounded to progress 46.
        verticalSeekBars[index].setProgress(Math.round(verticalSeekBars[index].getMax()*currentValue));
        // The listener is attached after the first setProgress, so that starting value is not
        // passed to it.
        verticalSeekBars[index].setOnSeekBarChangeListener(new EqualizerOnSeekBarChangeListener(actionEqualizers[index], tv));
        // The label shows the level as a percentage with at most one decimal: 0.456 shows "45.6"
        // and 0.5 shows "50", as the pattern drops a trailing zero.
        DecimalFormat df = new DecimalFormat("###.#");
        tv.setText(df.format(currentValue*100.0));
    }
}
