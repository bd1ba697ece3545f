/*
 * Fills a genre list from GenreItem objects, reusing rows through a GenreLibraryViewHolder kept in
 * each view's tag. addGenres appends to what the adapter already holds. getView binds the genre's
 * name and the genre itself to the holder.
 */
package com.belberio.equalizerplus.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.belberio.equalizerplus.views.library.GenreLibraryViewHolder;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.List;

import app.library.item.GenreItem;

public class GenreAdapter extends ArrayAdapter<GenreItem> {

    public GenreAdapter(Context context) {
        super(context, R.layout.row_genre_library);
    }

    private void bindView(GenreLibraryViewHolder holder, int position) {
        GenreItem genre = getItem(position);

        holder.nameView.setText(genre.getName());

        holder.genre = genre;
    }

    public void addGenres(List<GenreItem> genres) {
        // ArrayAdapter.addAll exists from Honeycomb on; before that each genre is added singly,
        // and with notify-on-change left at its default, each add refreshes the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            addAll(genres);
        } else {
            for (int i = 0, size = genres.size(); i < size; i++) {
                GenreItem genre = genres.get(i);

                add(genre);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            convertView = inflater.inflate(R.layout.row_genre_library, parent, false);

            convertView.setTag(new GenreLibraryViewHolder(convertView));
        }

        GenreLibraryViewHolder holder = (GenreLibraryViewHolder) convertView.getTag();

        bindView(holder, position);

        return convertView;
    }

}
