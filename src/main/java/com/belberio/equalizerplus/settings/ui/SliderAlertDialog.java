/*
 * Builds an alert dialog holding an optional message and a seek bar, inflated from a layout; the
 * caller passes title and message resource ids, the bar's maximum, a starting fraction and a
 * listener that receives every change.
 */
package com.belberio.equalizerplus.settings.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belberio.equalizerplus.R;

public class SliderAlertDialog extends AlertDialog {

    public SliderAlertDialog(Context context, int title, int message, int max, float initialProgression, SeekBar.OnSeekBarChangeListener listener){
        super(context);

        LayoutInflater factory = LayoutInflater.from(context);
        final View view = factory.inflate(R.layout.dialog_settings_bassboost, null);

        setTitle(title);

        TextView textView = (TextView) view.findViewById(R.id.textView);
        // A message id of -1 means no message, and the text view is hidden with GONE so it takes
        // no space.
        if(message!=-1)
            textView.setText(message);
        else
            textView.setVisibility(View.GONE);

        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        seekBar.setMax(max);
        // initialProgression is a fraction of max: with max 100 and 0.35 the bar starts at 35, and
        // the cast drops any remainder.
        seekBar.setProgress((int)(max*initialProgression));
        seekBar.setOnSeekBarChangeListener(listener);

        setView(view);
    }
}
