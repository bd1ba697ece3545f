/*
 * Lets the user change the tags of one local audio file and save them. onCreate reads the launch
 * extras, binds the four text fields and fills them. It then either locks the fields, when
 * MetaDataUtils.checkFormat reports the format as not editable, or wires the floating button to
 * saveChanges. saveChanges compares each field with the value the screen was launched with, shakes
 * any field that was changed to empty, and sends only the changed values to
 * MetaDataUtils.writeMetadata. The screen closes once the write succeeds. The launch values kept
 * in the fields below are the baseline for every later comparison.
 */
package com.belberio.equalizerplus.v2.metadata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import app.library.item.SongItem;

import com.nineoldandroids.animation.ObjectAnimator;

import com.belberio.equalizerplus.internal.checks.Preconditions;
import com.belberio.equalizerplus.util.ShakeAnimations;
import com.belberio.equalizerplusforandroidpro.R;

import java.io.File;

/**
 * Edits the title, artist, album and genre tags of one local audio file. It must be started
 * through startForLocalTrack, or readExtras throws.
 */
public class MetaDataEditionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * startForLocalTrack writes all four keys and readExtras requires all four, so adding a key
     * means changing both.
     */
    private static final String EXTRA_LOCAL_PATH
            = "MetaDataEditionActivity.Extras.EXTRA_LOCAL_PATH";
    private static final String EXTRA_TITLE
            = "MetaDataEditionActivity.Extras.EXTRA_TITLE";
    private static final String EXTRA_ARTIST
            = "MetaDataEditionActivity.Extras.EXTRA_ARTIST";
    private static final String EXTRA_ALBUM
            = "MetaDataEditionActivity.Extras.EXTRA_ALBUM";

    /**
     * Path of the file to edit, taken from EXTRA_LOCAL_PATH; it is passed to checkFormat and later
     * wrapped in a File for the write.
     */
    private String localPath;

    /**
     * Each tag keeps its launch value, its input field and a shake animator; the animator is built
     * on the first failed validation of that field and reused after that.
     */
    private String title;
    private EditText titleField;
    private ObjectAnimator titleHint;

    private String artist;
    private EditText artistField;
    private ObjectAnimator artistHint;

    private String album;
    private EditText albumField;
    private ObjectAnimator albumHint;

    /**
     * genre starts null here, so saveChanges treats an empty genre field as unchanged and any
     * non-empty genre text as a change.
     */
    private String genre;
    private EditText genreField;
    private ObjectAnimator genreHint;

    /**
     * Shown only when the file format cannot be edited.
     */
    private TextView notSupportedText;

    /**
     * Returns false when any changed field is empty; an unchanged empty field passes. All four
     * checks run without stopping early, so every bad field shakes at once. Because showHint
     * requests focus each time, focus ends on the last failing field in title, artist, album,
     * genre order. Example: a title launched as "Song" and cleared to "" gives changedTitle true
     * and an empty value, so the title shakes and the method returns false.
     */
    private boolean validateFields(String title, String artist, String album,
                                   String genre,
                                   boolean changedTitle, boolean changedArtist, boolean changedAlbum,
                                   boolean changedGenre) {
        boolean valid = true;

        if (changedTitle && TextUtils.isEmpty(title)) {
            // Built lazily, so each field's animator is created once and restarted on later
            // failures.
            if (titleHint == null) {
                titleHint = ShakeAnimations.animateShake(titleField,
                        titleField.getPaddingLeft());
            }
            showHint(titleHint, titleField);
            valid = false;
        }
        if (changedArtist && TextUtils.isEmpty(artist)) {
            if (artistHint == null) {
                artistHint = ShakeAnimations.animateShake(artistField,
                        artistField.getPaddingLeft());
            }
            showHint(artistHint, artistField);
            valid = false;
        }
        if (changedAlbum && TextUtils.isEmpty(album)) {
            if (albumHint == null) {
                albumHint = ShakeAnimations.animateShake(albumField,
                        albumField.getPaddingLeft());
            }
            showHint(albumHint, albumField);
            valid = false;
        }
        if (changedGenre && TextUtils.isEmpty(genre)) {
            if (genreHint == null) {
                genreHint = ShakeAnimations.animateShake(genreField,
                        genreField.getPaddingLeft());
            }
            showHint(genreHint, genreField);
            valid = false;
        }

        return valid;
    }

    /**
     * Used for formats that cannot be edited, so the user cannot type values that would never be
     * saved.
     */
    private void lockFields() {
        disableField(titleField);
        disableField(artistField);
        disableField(albumField);
        disableField(genreField);
    }

    /**
     * Turning off focusability in both modes keeps the field from taking focus or opening the
     * keyboard, not only from accepting input.
     */
    private void disableField(EditText field) {
        field.setEnabled(false);
        field.setSelected(false);
        field.setFocusable(false);
        field.setFocusableInTouchMode(false);
    }

    private void readExtras() {
        Bundle extras = getIntent().getExtras();

        // All four keys must be present, even when their values are null. A missing key means the
        // activity was not launched through startForLocalTrack, so it stops here instead of
        // editing an unknown file.
        if (extras == null
                || !extras.containsKey(EXTRA_LOCAL_PATH)
                || !extras.containsKey(EXTRA_TITLE)
                || !extras.containsKey(EXTRA_ARTIST)
                || !extras.containsKey(EXTRA_ALBUM)) {
            throw new IllegalStateException("Extras not found. Please use"
                    + "MetaDataEditionActivity#startForLocalTrack()");
        }

        /**
         * Read extras.
         */
        localPath = extras.getString(EXTRA_LOCAL_PATH);
        // getString returns null for a value that was put as null, so title, artist and album may
        // be null from here on; populateFields and isSameText both handle that.
        title = extras.getString(EXTRA_TITLE);
        artist = extras.getString(EXTRA_ARTIST);
        album = extras.getString(EXTRA_ALBUM);
    }

    private void bindViews() {
        // findViewById here relies on setContentView having run earlier in onCreate.
        titleField = findViewById(R.id.activity_meta_data_edition_title);
        artistField = findViewById(R.id.activity_meta_data_edition_artist);
        albumField = findViewById(R.id.activity_meta_data_edition_album);
        genreField = findViewById(R.id.activity_meta_data_edition_genres);
        notSupportedText = findViewById(R.id.activity_meta_data_edition_not_supported);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.activity_meta_data_edition_tool_bar);
        // Must come before getSupportActionBar, which returns the toolbar-backed bar only after
        // this call.
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow, whose press arrives as android.R.id.home in
            // onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void populateFields() {
        boolean unSupportedByAndroid = false;
        // Example: a path ending in ".M4A" is lowercased by checkFormat, matches ".m4a" and
        // returns 1, so the button is hidden and the fields are locked.
        if (MetaDataUtils.checkFormat(localPath) == 1) {
            unSupportedByAndroid = true;
        }

        if (unSupportedByAndroid) {
            // Hiding the button is what stops saving, because the click listener is set only in
            // the other branch.
            findViewById(R.id.activity_meta_data_edition_fab).setVisibility(View.GONE);
            notSupportedText.setVisibility(View.VISIBLE);
            notSupportedText.setText(R.string.activity_meta_data_edition_not_supported_format);

            lockFields();
        } else {
            notSupportedText.setVisibility(View.GONE);
            findViewById(R.id.activity_meta_data_edition_fab)
                    .setOnClickListener(this);
        }

        // A null value leaves the field empty; the null still serves as the baseline in
        // saveChanges, where isSameText treats null and empty as equal.
        if (title != null) {
            titleField.setText(title);
        }
        if (artist != null) {
            artistField.setText(artist);
        }
        if (album != null) {
            albumField.setText(album);
        }
    }

    private void saveChanges() {
        String newTitle = titleField.getText().toString();
        String newArtist = artistField.getText().toString();
        String newAlbum = albumField.getText().toString();
        String newGenre = genreField.getText().toString();

        // Example: a null launch title with an empty field gives isSameText(null, "") true, so the
        // title counts as unchanged.
        boolean changedTitle = !MetaDataUtils.isSameText(title, newTitle);
        boolean changedArtist = !MetaDataUtils.isSameText(artist, newArtist);
        boolean changedAlbum = !MetaDataUtils.isSameText(album, newAlbum);
        boolean changedGenre = !MetaDataUtils.isSameText(this.genre, newGenre);

        if (!validateFields(newTitle, newArtist, newAlbum, newGenre, changedTitle, changedArtist,
                changedAlbum,
                changedGenre)) {
            // An invalid edit stops here with only the shake shown and no toast.
            return;
        }

        // Also covers fields whose text was edited and then restored to the launch value.
        if (!changedTitle && !changedArtist && !changedAlbum && !changedGenre) {
            Toast.makeText(this, R.string.activity_meta_data_edition_toast_nothing_changed,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Unchanged tags go as null, which writeMetadata skips, so only the edited tags are
        // rewritten in the file.
        boolean succeeded = MetaDataUtils.writeMetadata(this, new File(localPath),
                changedTitle ? newTitle : null,
                changedArtist ? newArtist : null,
                changedAlbum ? newAlbum : null,
                changedGenre ? newGenre : null);

        int messageRes = succeeded
                ? R.string.activity_meta_data_edition_toast_succeeded
                : R.string.activity_meta_data_edition_toast_failed;
        Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show();
        // On failure the screen stays open with the edits in place, so the user can try again.
        if (succeeded) {
            finish();
        }
    }

    /**
     * The way to open this screen: all four keys are always put, even with null values, which is
     * what readExtras checks for.
     */
    public static void startForLocalTrack(Context context, SongItem songItem) {
        Preconditions.requireNotNull(context);
        Preconditions.requireNotNull(songItem);

        Intent intent = new Intent(context, MetaDataEditionActivity.class);
        intent.putExtra(EXTRA_LOCAL_PATH, songItem.getMusicUrl());
        intent.putExtra(EXTRA_TITLE, songItem.getTitle());
        intent.putExtra(EXTRA_ARTIST, songItem.getArtistName());
        intent.putExtra(EXTRA_ALBUM, songItem.getAlbumName());

        // If we are not running from an activity, we need to add flag activity new task
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // No task flags are added when the context is an activity, so the screen opens in the
        // caller's task.
        context.startActivity(intent);
    }

    /**
     * Cancelling a running shake before start makes a repeated failure restart the animation from
     * the beginning, and requesting focus moves the cursor to the bad field.
     */
    private void showHint(ObjectAnimator hint, EditText view) {
        if (hint.isRunning()) {
            hint.cancel();
        }
        hint.start();
        view.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // Only the floating button is registered with this listener, and only in the editable
        // branch of populateFields.
        int id = v.getId();
        switch (id) {
            case R.id.activity_meta_data_edition_fab:
                saveChanges();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meta_data_edition);

        // readExtras runs first, so a bad launch throws before any view work; bindViews must come
        // before populateFields, which writes into the fields.
        readExtras();
        setupToolbar();
        bindViews();
        populateFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
