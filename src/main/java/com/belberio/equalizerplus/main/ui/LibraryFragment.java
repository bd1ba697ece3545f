/*
 * Builds the library screen, whose four text entries (titles, artists, albums and playlists) each
 * open a part of the music library. Each entry gets its own PlayerOnClickListener built from the
 * fragment's context and a distinct EnumPlayerAction, so clicking it hands that action to the
 * player code. The fragment keeps no state of its own.
 */
package com.belberio.equalizerplus.main.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.player.ui.EnumPlayerAction;
import com.belberio.equalizerplus.player.ui.PlayerOnClickListener;
import com.belberio.equalizerplus.utils.ui.actionbar.CustomFragment;

public class LibraryFragment extends CustomFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_library, container, false);

        // Library fields
        TextView libraryField = (TextView) view.findViewById(R.id.textViewLibraryTitles);
        libraryField.setOnClickListener(new PlayerOnClickListener(context, EnumPlayerAction.CLICK_LIBRARY_TITLE));

        // The same variable is reused for each entry; each listener is already bound to its view
        // before the variable moves on.
        libraryField = (TextView) view.findViewById(R.id.textViewLibraryArtists);
        libraryField.setOnClickListener(new PlayerOnClickListener(context, EnumPlayerAction.CLICK_LIBRARY_ARTIST));

        libraryField = (TextView) view.findViewById(R.id.textViewLibraryAlbums);
        libraryField.setOnClickListener(new PlayerOnClickListener(context, EnumPlayerAction.CLICK_LIBRARY_ALBUM));

        libraryField = (TextView) view.findViewById(R.id.textViewLibraryPlaylists);
        libraryField.setOnClickListener(new PlayerOnClickListener(context, EnumPlayerAction.CLICK_LIBRARY_PLAYLIST));

        // Return the view
        return view;
    }
}
