/*
 * A dialog to rename or delete the preset at a given index. It uses the same popup layout as the
 * save dialog and adds three buttons. Save renames the preset if the text is non-empty, then
 * refreshes the fragment's list. Delete removes the preset and refreshes the list only if removal
 * reports success. Cancel just closes. The index is fixed at construction, so it must still point
 * at the intended preset when a button is pressed.
 */
package com.belberio.equalizerplus.effects.equalizer.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.effects.EffectsManager;
import com.belberio.equalizerplus.effects.equalizer.EqualizerManager;
import com.belberio.equalizerplus.main.ui.PresetFragment;
import com.belberio.equalizerplus.utils.LogUtils;

public class PresetEditionAlertDialog extends AlertDialog {
    private final static String TAG = "PresetEditionAlertDialog";

    private int indexPreset;
    private EditText editText;
    private PresetFragment presetFragment;

    public PresetEditionAlertDialog(Context context, int index, PresetFragment presetFragment) {
        super(context);

        indexPreset = index;
        this.presetFragment = presetFragment;

        LayoutInflater inflater = getLayoutInflater();
        // The root is null because setView below attaches the inflated view to the dialog's own
        // container.
        View view = inflater.inflate(R.layout.presets_popup_layout, null);

        // The field is not prefilled with the current name here, so the user types the full new
        // name.
        editText = (EditText) view.findViewById(R.id.editTextPresetsSave);

        setTitle(R.string.preset_popup_edition_title);
        this.setView(view);
        this.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new OnCancelClickListener());
        this.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.delete), new OnDeleteClickListener());
        this.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.save), new OnOkClickListener());
    }

    class OnOkClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            String name = editText.getText().toString();

            // An empty field skips the rename, but the dialog is still dismissed below.
            if (name != null && name.length() != 0) {
                LogUtils.logInfo(TAG, "rename : " + name);
                EqualizerManager equalizerManager = (EqualizerManager) EffectsManager.getInstance().getEffect(EffectsManager.EFFECT_EQUALIZER);
                equalizerManager.renamePreset(indexPreset, name);
                // The list is refreshed so the fragment shows the new name.
                presetFragment.updateList();
            }

            dismiss();
        }

    }

    class OnCancelClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            dismiss();
        }
    }

    class OnDeleteClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            LogUtils.logInfo(TAG, "delete");

            EqualizerManager equalizerManager = (EqualizerManager) EffectsManager.getInstance().getEffect(EffectsManager.EFFECT_EQUALIZER);
            // deletePreset reports whether a preset was removed. When it returns false, the list
            // is left as it is.
            boolean result = equalizerManager.deletePreset(indexPreset);

            if (result) {
                presetFragment.updateList();
            }

            // The dialog closes whether or not the delete succeeded.
            dismiss();
        }
    }
}
