/*
 * Lists one folder for a file browser: its subdirectories first, then its audio files, each group
 * sorted by name ignoring case, in a single ListView with two row kinds. Callers fill the adapter
 * through setDirectories, setAudioFiles and setHierarchyEntries. Each position maps to a directory
 * or, after the directory count is subtracted, to a file. File rows can show the cover embedded in
 * the audio file, read through one shared MediaMetadataRetriever and drawn with Glide. The holders
 * read the owner's click listeners at tap time, so a listener can be replaced without rebinding
 * rows.
 */
package com.belberio.equalizerplus.adapters;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belberio.equalizerplus.util.StorageVolumes.StorageVolume;
import com.belberio.equalizerplusforandroidpro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileBrowserAdapter extends BaseAdapter {

    /**
     * Holds a file row's views and routes taps on the row and its overflow button back to the
     * owning adapter; file is reset on every bind.
     */
    private static class FileViewHolder implements View.OnClickListener {

        private final FileBrowserAdapter owner;

        public File file;

        public TextView nameView;

        public ImageView iconView;

        public FileViewHolder(FileBrowserAdapter owner, View view) {
            this.owner = owner;

            nameView = view.findViewById(R.id.row_audio_file_name);
            iconView = view.findViewById(R.id.row_audio_file_icon);

            view.setOnClickListener(this);

            // Overflow
            view.findViewById(R.id.row_audio_file_overflow).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.row_audio_file_overflow:
                    // With no overflow listener set, the case does not break, so control falls
                    // into default and the overflow tap is handled as a plain file click.
                    if (owner.fileOverflowListener != null) {
                        owner.fileOverflowListener.onFileOverflowClick(file, v);
                        break;
                    }

                default:
                    if (owner.fileClickListener != null) {
                        owner.fileClickListener.onFileClick(file);
                    }
                    break;
            }
        }

    }

    /**
     * Holds a directory row's name view; directory is reset on every bind, so a tap reports the
     * folder shown now.
     */
    private static class DirectoryViewHolder implements View.OnClickListener {

        private final FileBrowserAdapter owner;

        public File directory;

        public TextView nameView;

        public DirectoryViewHolder(FileBrowserAdapter owner, View view) {
            this.owner = owner;

            nameView = view.findViewById(R.id.row_directory_name);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (owner.directoryClickListener != null) {
                owner.directoryClickListener.onDirectoryClick(directory);
            }
        }

    }

    public interface OnFileClickListener {

        void onFileClick(File audioFile);

    }

    public interface OnFileOverflowListener {

        void onFileOverflowClick(File audioFile, View anchor);

    }

    public interface OnDirectoryClickListener {

        void onDirectoryClick(File directory);

    }

    private static final String TAG = FileBrowserAdapter.class.getSimpleName();

    private final Context context;

    private final List<File> directories;

    private final List<File> audioFiles;

    /**
     * Storage volumes whose root folders are shown under the volume's label instead of the folder
     * name.
     */
    private final List<StorageVolume> hierarchyEntries;

    private Comparator<File> fileNameComparator;

    private MediaMetadataRetriever metadataRetriever;

    private OnFileClickListener fileClickListener;
    private OnFileOverflowListener fileOverflowListener;
    private OnDirectoryClickListener directoryClickListener;

    private boolean showCovers;

    public FileBrowserAdapter(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context can not be null.");
        }

        this.context = context;

        directories = new ArrayList<>();

        audioFiles = new ArrayList<>();

        hierarchyEntries = new ArrayList<>();

        metadataRetriever = new MediaMetadataRetriever();

        showCovers = true;

        // Compares lower-cased names, so for example "b.mp3" sorts before "C.mp3", although "C"
        // comes before "b" in plain string order.
        fileNameComparator = new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
            }
        };
    }

    private View getFileView(int position, View convertView, ViewGroup parent) {
        View row;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            row = inflater.inflate(R.layout.row_audio_file, parent, false);

            FileViewHolder holder = new FileViewHolder(this, row);

            row.setTag(holder);
        } else {
            row = convertView;
        }

        File file = audioFiles.get(position);

        FileViewHolder holder = (FileViewHolder) row.getTag();

        bindFileViewHolder(holder, file);

        return row;
    }

    private View getDirectoryView(int position, View convertView, ViewGroup parent) {
        View row;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            row = inflater.inflate(R.layout.row_directory, parent, false);

            DirectoryViewHolder holder = new DirectoryViewHolder(this, row);

            row.setTag(holder);
        } else {
            row = convertView;
        }

        File directory = directories.get(position);

        DirectoryViewHolder holder = (DirectoryViewHolder) row.getTag();

        bindDirectoryViewHolder(holder, directory);

        return row;
    }

    private void bindFileViewHolder(FileViewHolder holder, File audioFile) {
        holder.nameView.setText(audioFile.getName());

        holder.file = audioFile;

        // Cover
        String audioFilePath = audioFile.getAbsolutePath();
        // The name view's tag holds the path whose cover was last loaded into this row, so a
        // recycled row bound again to the same file skips reading the file.
        String loadCoverPath = (String) holder.nameView.getTag();

        if (!showCovers) {
            holder.iconView.setImageResource(R.drawable.ic_cover_track_small);
            // Clearing the tag here means that turning covers back on forces a fresh load for
            // every row.
            holder.nameView.setTag(null);
        } else {
            if (!audioFilePath.equals(loadCoverPath)) {
                // The tag is set before the read, so a file whose read fails or has no picture is
                // not read again while the row stays bound to it.
                holder.nameView.setTag(audioFilePath);

                try {
                    metadataRetriever.setDataSource(audioFilePath);
                    // getEmbeddedPicture returns null when the file carries no picture, and the
                    // row then falls back to the placeholder.
                    byte[] cover = metadataRetriever.getEmbeddedPicture();

                    if (cover == null) {
                        holder.iconView.setImageResource(R.drawable.ic_cover_track_small);
                    } else {
                        Glide.with(context)
                                .load(cover)
                                .centerCrop()
                                .dontAnimate()
                                .placeholder(R.drawable.ic_cover_track_small)
                                .error(R.drawable.ic_cover_track_small)
                                .into(holder.iconView);
                    }
                } catch (RuntimeException e) {
                    // setDataSource throws a RuntimeException for a path it cannot open; the row
                    // then shows the placeholder, and the rest of the list still binds.
                    Log.e(TAG, "MediaMetadataRetriever#setDataSource() failed.", e);

                    holder.iconView.setImageResource(R.drawable.ic_cover_track_small);
                }
            }
        }
    }

    private void bindDirectoryViewHolder(DirectoryViewHolder holder, File directory) {
        String name = directory.getName();

        // A folder that is the root of a known storage volume shows that volume's label; the loop
        // stops at the first match by absolute path.
        for (StorageVolume entry : hierarchyEntries) {
            if (directory.getAbsolutePath().equals(entry.getFile().getAbsolutePath())) {
                name = entry.getLabel();
                break;
            }
        }
        holder.nameView.setText(name);

        holder.directory = directory;
    }

    /**
     * Returns the internal list itself, so changes a caller makes to it change what the adapter
     * shows.
     */
    public List<File> getAudioFiles() {
        return audioFiles;
    }

    @Override
    public int getCount() {
        // Example: 3 directories and 5 files give 8 rows; position 4 lies past the directories, so
        // getItem and getView map it to audioFiles index 1.
        return directories.size() + audioFiles.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < directories.size()) {
            return directories.get(position);
        } else {
            position -= directories.size();

            return audioFiles.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is for directories and 1 for files. With getViewTypeCount returning 2, ListView
        // reuses a row only for a position of the same kind, and the tag casts in getDirectoryView
        // and getFileView depend on that.
        if (position < directories.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (position < directories.size()) {
            view = getDirectoryView(position, convertView, parent);
        } else {
            position -= directories.size();

            view = getFileView(position, convertView, parent);
        }

        return view;
    }

    public boolean isShowCovers() {
        return showCovers;
    }

    public void setAudioFiles(List<File> audioFiles) {
        // Sorts the caller's list in place before copying it. Nothing here calls
        // notifyDataSetChanged, so the list view sees the change only once that is called.
        Collections.sort(audioFiles, fileNameComparator);

        this.audioFiles.clear();
        this.audioFiles.addAll(audioFiles);
    }

    public void setHierarchyEntries(List<StorageVolume> hierarchyEntries) {
        this.hierarchyEntries.clear();
        this.hierarchyEntries.addAll(hierarchyEntries);
    }

    public void setDirectories(List<File> directories) {
        Collections.sort(directories, fileNameComparator);

        this.directories.clear();
        this.directories.addAll(directories);
    }

    /**
     * Takes effect on the next bind of each row; rows already on screen keep their icon until they
     * are rebound.
     */
    public void setShowCovers(boolean showCovers) {
        this.showCovers = showCovers;
    }

    public void setFileClickListener(OnFileClickListener listener) {
        fileClickListener = listener;
    }

    public void setFileOverflowListener(OnFileOverflowListener fileOverflowListener) {
        this.fileOverflowListener = fileOverflowListener;
    }

    public void setDirectoryClickListener(OnDirectoryClickListener listener) {
        directoryClickListener = listener;
    }

}
