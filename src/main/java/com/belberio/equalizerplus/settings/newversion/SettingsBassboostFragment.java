/*
 * Shows a label and a seek bar for bass boost gain. The fields are read only when the view is
 * built, so setProgress and setOnSeekBarChangeListener must be called before that to take effect.
 */
package com.belberio.equalizerplus.settings.newversion;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belberio.equalizerplus.R;

public class SettingsBassboostFragment extends Fragment {
    protected View originalView = null;
    protected int text = R.string.settings_bassboost_gain;
    protected int max = 1000;
    /**
     * Fraction of max; the default of 0.5 puts the bar at 500 of 1000.
     */
    protected float progress = 0.5f;
    protected SeekBar.OnSeekBarChangeListener listener = null;


    public void setProgress(float p) {
        progress = p;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        listener = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        originalView = inflater.inflate(R.layout.fragment_settings_bassboost, null);
        initUI();
        return originalView;
    }

    private void initUI() {
        TextView textView = (TextView) originalView.findViewById(R.id.textView);
        // A text of -1 hides the label instead of setting it.
        if (text != -1) {
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
        SeekBar seekBar = (SeekBar) originalView.findViewById(R.id.seekBar);
        seekBar.setMax(max);
        // The fraction is scaled to the bar's range and truncated, for example 0.2567 of 1000
        // gives 256.
        seekBar.setProgress((int) (max * progress));
        seekBar.setOnSeekBarChangeListener(listener);
    }

}
