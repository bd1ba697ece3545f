/*
 * Shows the equalizer presets as a vertically scrolling picker list whose centred row is the
 * chosen preset, and loads that preset into the equalizer when scrolling stops. onCreateView fills
 * the list from the equalizer manager's presets and scrolls so the current preset sits in the
 * middle. The scroll listener then maps the pixel at the view's centre back to a preset index:
 * while the list moves it only highlights that preset, and once the list is idle it snaps to it
 * and loads it. List positions become preset indexes modulo the adapter's getSize(), while
 * getCount() is the number of positions the list itself holds. A long press opens an edit dialog
 * for the loaded preset when it is editable, and updateList refreshes the list after the presets
 * change.
 */
package com.belberio.equalizerplus.main.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.effects.EffectsManager;
import com.belberio.equalizerplus.effects.equalizer.EqualizerManager;
import com.belberio.equalizerplus.effects.equalizer.Preset;
import com.belberio.equalizerplus.effects.equalizer.ui.PresetEditionAlertDialog;
import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.equalizerplus.utils.ui.actionbar.CustomFragment;
import com.belberio.equalizerplus.utils.ui.list.pickerlist.PickerAdaptaterList;

import java.util.ArrayList;

/**
 * Preset Fragment
 */
public class PresetFragment extends CustomFragment
{
    private static final String TAG = "PresetFragment";

    private ListView listViewPresets;
    private PickerAdaptaterList pickerAdapter;
    private MainViewAdapter mainViewAdapter;

    public void setMainViewAdapter(MainViewAdapter mainViewAdapter)
    {
        this.mainViewAdapter = mainViewAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // On inflate la vue
        View view = inflater.inflate(R.layout.fragment_preset, container, false);
        // On récupère les différents éléments graphiques
        listViewPresets = (ListView) view.findViewById(R.id.listViewPresets);

        // On initialise la liste des presets
        ArrayList<Preset> presets = ((EqualizerManager)EffectsManager.getInstance().getEffect(EffectsManager.EFFECT_EQUALIZER)).getPresets();
        pickerAdapter = new PickerAdaptaterList(inflater, R.layout.presets_adaptater_preset_layout, presets);
        listViewPresets.setAdapter(pickerAdapter);

        // Number of rows visible at once, used below to move the current preset from the top row
        // to the middle one.
        int nbItemsDisplayed = getResources().getInteger(R.integer.preset_nb_music);

        // On déplace la vue de la liste sur le preset actuellement chargé
        int itemCenter = (int) (pickerAdapter.getCount() * 0.5f);
        int itemSelected = ((EqualizerManager)EffectsManager.getInstance().getEffect(EffectsManager.EFFECT_EQUALIZER)).getCurrentPreset();
        // Picks the copy of the current preset nearest the middle of the list, so it can be
        // scrolled both ways. itemCenter % getSize() is the preset index at the middle position,
        // so subtracting it reaches a position with index 0, and adding the current preset moves
        // on to that preset. Example: getCount() 1000, getSize() 10 and current preset 3 give
        // itemCenter 500, 500 % 10 = 0, and position 503.
        itemSelected = itemCenter + (itemSelected - (itemCenter % pickerAdapter.getSize()));

        // setSelection puts the given position at the top, so stepping back by half of the other
        // visible rows centres the preset. With 5 rows displayed, 503 - 2 = 501, which leaves 503
        // as the third of rows 501 to 505. An even count rounds down, leaving the preset just
        // above the centre.
        itemSelected -= (int) (0.5f * (nbItemsDisplayed - 1));
        listViewPresets.setSelection(itemSelected);
        // Dividers are removed so the scroll listener's offset, row position times row height,
        // matches the real pixels.
        listViewPresets.setDivider(null);
        listViewPresets.setDividerHeight(0);

        // On instancie un scroll listener
        listViewPresets.setOnScrollListener(new OnPickerScrollListener());

        // On instancie un long click listener
        listViewPresets.setOnItemLongClickListener(new OnItemLongClickListener());

        return view;
    }

    /**
     * The pager updates its pages, before one comes into view: a preset saved from the equalizer
     * page since the list was last told is added to it, so the list shows it and doesn't lay
     * itself out over a count that changed behind it.
     */
    @Override
    public void startUpdate()
    {
        // pickerAdapter is only set in onCreateView, right after listViewPresets, so a null
        // adapter means there is no view yet and nothing to refresh.
        if (pickerAdapter != null && listViewPresets.getCount() != pickerAdapter.getCount())
        {
            updateList();
        }
    }

    /** Mise à jour de la liste des presets. */
    public void updateList()
    {
        pickerAdapter.notifyDataSetChanged();
        listViewPresets.setOnItemLongClickListener(new OnItemLongClickListener());
    }

    /** Listener sur l'appui long d'un item */
    class OnItemLongClickListener implements AdapterView.OnItemLongClickListener
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            LogUtils.logInfo(TAG, "onLongClick");

            // On add une dialog de modification du preset en cours
            EqualizerManager equalizerManager = (EqualizerManager)EffectsManager.getInstance().getEffect(EffectsManager.EFFECT_EQUALIZER);
            // The dialog edits the equalizer's current preset, not the pressed row; position is
            // unused, so a long press anywhere in the list acts on the same preset.
            int indexPreset = equalizerManager.getCurrentPreset();
            if (equalizerManager.presetIsEditable(indexPreset))
            {
                PresetEditionAlertDialog alertDialog = new PresetEditionAlertDialog(context, indexPreset, PresetFragment.this);
                alertDialog.show();
            }

            // Returning false leaves the long press unconsumed for the list.
            return false;
        }
    }

    /** OnScrollListener du Picker */
    class OnPickerScrollListener implements AbsListView.OnScrollListener
    {
        /** -1 until the first scroll highlights the centred preset, whichever it is. */
        private int currentItem = -1;

        @Override
        public void onScroll(AbsListView absListView, int pos, int nbVisibleItem, int total)
        {
            // Row height used to turn the scroll offset into rows; onScrollStateChanged uses the
            // same value, so the highlight and the snap agree.
            int maxHeight = pickerAdapter.computeMaxHeight();
            int viewHeight = listViewPresets.getHeight();

            View firstChild = listViewPresets.getChildAt(0);
            if (firstChild != null)
            {
                // Absolute scroll offset in pixels: the rows above the first visible one times
                // that row's height, plus how much of it is cut off at the top. Example: first
                // visible position 3, rows of 100 px and a top of -40 give 340.
                int scrollY = -firstChild.getTop() + listViewPresets.getFirstVisiblePosition() * firstChild.getHeight();
                float centerY = scrollY + (viewHeight / 2.0f);
                // The row under the view's vertical centre. With a 500 px view, 340 + 250 = 590,
                // and 590 / 100 gives row 5, which the next line reduces modulo getSize() to a
                // preset index.
                int itemIndex = (int) (centerY / maxHeight);

                itemIndex = itemIndex % pickerAdapter.getSize();

                // updateItems runs only when the centred preset changes, not on every scroll
                // callback; the starting value of -1 makes the first callback always highlight.
                if (itemIndex != currentItem)
                {
                    currentItem = itemIndex;
                    pickerAdapter.updateItems(itemIndex);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState)
        {
            // Snapping and loading wait for the idle state, so a fling through many presets loads
            // only the one it stops on.
            if (scrollState == SCROLL_STATE_IDLE)
            {
                int maxHeight = pickerAdapter.computeMaxHeight();
                int viewHeight = listViewPresets.getHeight();

                View firstChild = listViewPresets.getChildAt(0);
                if (firstChild != null)
                {
                    int scrollY = -firstChild.getTop() + listViewPresets.getFirstVisiblePosition() * firstChild.getHeight();
                    float centerY = scrollY + (viewHeight / 2.0f);
                    int itemIndex = (int) (centerY / maxHeight);
                    int scrollyItem = itemIndex * maxHeight;
                    // Distance that brings the centred row's top to (viewHeight - maxHeight) / 2,
                    // which centres the row. Continuing the example: row 5 starts at 500, and 500
                    // - 200 - 340 = -40, so the list scrolls back 40 px.
                    int toScroll = scrollyItem - ((viewHeight - maxHeight) / 2) - scrollY;

                    // The modulo is taken only after the row's pixel position is computed, because
                    // the scroll works in list positions and the load works in preset indexes.
                    itemIndex = itemIndex % pickerAdapter.getSize();

                    listViewPresets.scrollBy(0, toScroll);

                    // Setting currentItem here keeps the onScroll callbacks caused by the snap
                    // from repeating the highlight.
                    currentItem = itemIndex;
                    pickerAdapter.updateItems(itemIndex);
                    LogUtils.logInfo(TAG, "new item : " + itemIndex);
                    ((EqualizerManager)EffectsManager.getInstance().getEffect(EffectsManager.EFFECT_EQUALIZER)).loadPreset(itemIndex);

                    // mainViewAdapter is optional; when it is set, updateEqualizers is called only
                    // after the new preset has been loaded.
                    if (mainViewAdapter != null)
                        mainViewAdapter.updateEqualizers();
                }
            }
        }
    }
}
