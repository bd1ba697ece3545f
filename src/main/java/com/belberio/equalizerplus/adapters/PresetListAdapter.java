/*
 * Shows equalizer presets as selectable rows and offers actions only on the selected row: save for
 * the manual preset, and edit and delete for presets the repository holds. initView builds a
 * PresetViewHolder and wires all three buttons to this adapter. bindView restyles a row by whether
 * it sits at selectedPosition, and onClick opens the matching dialog through the activity's
 * support fragment manager. Because the buttons are visible only on the selected row, onClick acts
 * on getItem(selectedPosition) rather than on the row that was tapped.
 */
package com.belberio.equalizerplus.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.belberio.equalizerplus.dialog.confirm.ConfirmationDialogFragment;
import com.belberio.equalizerplus.dialog.confirm.DeletePresetDialog;
import com.belberio.equalizerplus.dialogs.CreatePresetDialog;
import com.belberio.equalizerplus.dialogs.EditPresetDialog;
import com.belberio.equalizerplus.dialogs.DialogCallbacks;
import com.belberio.equalizerplus.model.EqualizerPreset;
import com.belberio.equalizerplus.presets.EqualizerManagerHolder;
import com.belberio.equalizerplus.views.EqualizerView;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.List;

public class PresetListAdapter extends SelectableArrayAdapter implements View.OnClickListener {

    private class PresetViewHolder {
        TextView title;
        ImageView icon;
        ImageButton saveButton;
        ImageButton editButton;
        ImageButton deleteButton;
        View bottomShadow;
    }

    private int selectedColor;
    private final int normalColor;
    private final EqualizerView equalizerView;
    private final FragmentManager fragmentManager;
    /**
     * Looked up once; bindView asks it whether a preset id is one it holds, and the answer decides
     * whether edit and delete appear.
     */
    private final com.belberio.equalizerplus.presets.EqualizerManager presetRepository;

    /**
     * context must be an AppCompatActivity, because the constructor casts it to reach the support
     * fragment manager; the preset list is passed on to the superclass as a raw List.
     */
    public PresetListAdapter(Context context, EqualizerView equalizerView, List<? extends EqualizerPreset> presets, EqualizerPreset selectedPreset) {
        super(context, R.layout.row_preset_enhanced, (List) presets, selectedPreset);
        selectedColor = context.getResources().getColor(android.R.color.black);
        normalColor = context.getResources().getColor(android.R.color.white);

        this.equalizerView = equalizerView;

        fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();

        presetRepository = EqualizerManagerHolder.getInstance(context);
    }

    @Override
    void bindView(View row, int position) {
        PresetViewHolder holder = (PresetViewHolder) row.getTag();
        EqualizerPreset preset = getItem(position);

        // set preset name and icon
        holder.title.setText(preset.getName());
        holder.icon.setImageResource(preset.getImageRes());

        // Each branch sets colour, background, shadow and button visibility, so a recycled row
        // never keeps the look of the position it showed before.
        if (selectedPosition == position) {
            // set text color and icon color
            holder.title.setTextColor(selectedColor);
            holder.icon.setColorFilter(selectedColor);

            // set selected background to the row
            row.setBackgroundResource(R.drawable.row_preset_enhanced_backround_selected);

            // show bottom shadow
            holder.bottomShadow.setVisibility(View.VISIBLE);

            // All three buttons are hidden first, so only the group the preset qualifies for is
            // shown; a selected preset that is neither the manual one nor held by the repository
            // gets no buttons.
            holder.saveButton.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            if (preset.getId() == -1L) {
                // this preset is the manual preset, show the save button
                holder.saveButton.setVisibility(View.VISIBLE);
                holder.saveButton.setColorFilter(selectedColor);
            } else if (presetRepository.hasPreset(preset.getId())) {
                // this preset is a custom preset, show edit and delete button.
                holder.editButton.setVisibility(View.VISIBLE);
                holder.editButton.setColorFilter(selectedColor);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setColorFilter(selectedColor);
            }
        } else {
            // + Row is not selected +
            // hide bottom shadow
            holder.bottomShadow.setVisibility(View.INVISIBLE);

            // set default text color and icon color
            holder.title.setTextColor(normalColor);
            // A fully transparent filter leaves the icon in its own colours, undoing the tint a
            // selected row applied.
            holder.icon.setColorFilter(Color.TRANSPARENT);

            // transparent background
            row.setBackgroundResource(android.R.color.transparent);

            // hide save, edit and delete buttons
            holder.saveButton.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    void initView(View row) {
        // The title, icon and button views are looked up once per inflated row, and the adapter
        // itself is the click listener for every row's buttons.
        PresetViewHolder holder = new PresetViewHolder();

        holder.title = row.findViewById(R.id.row_preset_enhanced_title);
        holder.icon = row.findViewById(R.id.row_preset_enhanced_icon);

        holder.saveButton = row.findViewById(R.id.row_preset_enhanced_btn_save);
        holder.saveButton.setOnClickListener(this);

        holder.deleteButton = row.findViewById(R.id.row_preset_enhanced_btn_delete);
        holder.deleteButton.setOnClickListener(this);

        holder.editButton = row.findViewById(R.id.row_preset_enhanced_btn_edit);
        holder.editButton.setOnClickListener(this);

        holder.bottomShadow = row.findViewById(R.id.row_preset_enhanced_bottom_shadow);

        row.setTag(holder);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; any other id does nothing.
        int id = v.getId();
        if (id == R.id.row_preset_enhanced_btn_save) {
            // 'Save button' clicked
            // show 'Create preset' dialog
            DialogCallbacks dialog = DialogCallbacks.newInstance(
                    40,
                    R.string.dialog_create_preset_title,
                    R.string.dialog_create_preset_positive_button,
                    android.R.string.cancel,
                    R.string.dialog_create_preset_hint,
                    null,
                    CreatePresetDialog.createExtra(equalizerView.getEqualizerValues()));

            // The create dialog receives the equalizer view's current band values, so saving
            // captures what the user has set rather than a stored preset.
            dialog.show(fragmentManager, null);
        } else if (id == R.id.row_preset_enhanced_btn_delete) {
            // 'Delete button' clicked
            // show 'Delete preset' dialog
            EqualizerPreset selectedPreset = getItem(selectedPosition);

            // The delete dialog carries the selected preset as an extra, and its message is
            // formatted with the preset's name.
            ConfirmationDialogFragment dialogFragment = ConfirmationDialogFragment.newInstanceWithExtras(
                    10,
                    R.string.dialog_delete_preset_title,
                    R.string.dialog_delete_preset_positive_button,
                    android.R.string.cancel,
                    getContext().getString(R.string.dialog_delete_preset_message, selectedPreset.getName()),
                    DeletePresetDialog.createExtra(selectedPreset));

            dialogFragment.show(fragmentManager, null);
        } else if (id == R.id.row_preset_enhanced_btn_edit) {
            // 'Edit button' clicked
            // show 'Edit preset' dialog
            EqualizerPreset selectedPreset = getItem(selectedPosition);

            // Unlike the create dialog, the edit dialog is given the preset's name instead of
            // null, together with the preset itself as an extra.
            DialogCallbacks dialogFragment = DialogCallbacks.newInstance(
                    20,
                    R.string.dialog_edit_preset_title,
                    android.R.string.ok,
                    android.R.string.cancel,
                    R.string.dialog_edit_preset_hint,
                    selectedPreset.getName(),
                    EditPresetDialog.createExtra(selectedPreset));

            dialogFragment.show(fragmentManager, null);
        }
    }
}
