/*
 * Shows the fade durations as a checkable list, checks the row whose index PlayerManager reports,
 * and gives the matching integer durations to FadeOnClickListener, which handles taps.
 */
package com.belberio.equalizerplus.settings.newversion;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.player.PlayerManager;
import com.belberio.equalizerplus.player.ui.FadeOnClickListener;

public class SettingsFadeFragment extends Fragment {
    protected View originalView = null;
    private int text = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        originalView = inflater.inflate(R.layout.fragment_settings_fade, null);
        initUI();
        return originalView;
    }

    private void initUI() {
        Resources res = getResources();
        // The integer and string arrays are paired by position, so row i of the list corresponds
        // to durations[i]; keep both resources the same length and order.
        int[] durations = res.getIntArray(R.array.int_array_settings_fade);
        String[] strings = res.getStringArray(R.array.string_array_settings_fade);

        int fadeIndex = PlayerManager.getInstance().getFadeIndex();

        ListView listViewFadingValues = (ListView) originalView.findViewById(R.id.listViewFadingValues);
        listViewFadingValues.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_checked, strings));
        // Checking the saved index makes the list open on the current setting.
        listViewFadingValues.setItemChecked(fadeIndex, true );
        listViewFadingValues.setOnItemClickListener(new FadeOnClickListener(durations));
    }
}
