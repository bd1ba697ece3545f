/*
 * Tests the settings screen through AppStart, which starts the app before each test and is stopped
 * in stop(). SettingsScreen opens the screen from the main menu, reads its rows and clicks them.
 * Fragments are read only after the main looper is idled, so pending transactions have committed.
 * On the default screen the list and its pages share fragmentContainer. Under the "large"
 * qualifier the list sits in settingsFragment and the page in settingsDetailsFragment. Locked rows
 * are opened with ProductManager.unlockProduct, and effect results are read back from the
 * PlayerManager and EffectsManager singletons.
 */
package com.belberio.equalizerplus.settings.newversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.audiofx.BassBoost;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.SeekBar;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.effects.EffectsManager;
import com.belberio.equalizerplus.effects.bassboost.BassboostManager;
import com.belberio.equalizerplus.library.TestMusicLibrary;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.player.PlayerManager;
import com.belberio.equalizerplus.store.StoreActivity;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.store.ui.RewardedActionActivity;
import com.belberio.equalizerplus.support.ui.SupportFragment;
import com.belberio.equalizerplus.tutorial.TutorialActivity;
import com.belberio.equalizerplus.tutorial.TutorialFactory;
import com.belberio.equalizerplus.tutorial.TutorialFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * The settings screen opened from the main screen's menu, and what its rows do.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Not final because the fade test replaces it to start a second session; stop() then stops
     * whichever instance is current.
     */
    private AppStart app = new AppStart();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void menuItemOpensTheSettingsListWithItsRows() {
        MainActivity main = app.start();
        SettingsActivity settings = SettingsScreen.open(main);

        // Default qualifiers give the single-pane layout, where the list fills fragmentContainer.
        assertTrue(settings.isSmallScreen());
        assertTrue(fragmentIn(settings, R.id.fragmentContainer) instanceof SettingsFragment);
        // Section subtitles are interleaved with item titles in display order; each is compared as
        // the string the activity resolves.
        List<Integer> expected = Arrays.asList(R.string.settings_item_store, R.string.settings_item_reward_actions,
                R.string.settings_subtitle_audio, R.string.settings_item_bassboost, R.string.settings_item_fade,
                R.string.settings_subtitle_information, R.string.settings_item_tutorial, R.string.settings_item_about,
                R.string.settings_item_help, R.string.settings_item_support, R.string.settings_subtitle_share,
                R.string.settings_item_share_mail, R.string.settings_item_share_app,
                R.string.settings_subtitle_gift_card, R.string.settings_item_gift_card);
        List<String> rows = SettingsScreen.rows(settings);
        // Checking the size first means a missing or extra row fails before the per-index
        // comparison can mislead.
        assertEquals(expected.size(), rows.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(settings.getString(expected.get(i)), rows.get(i));
        }
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsTheRowsFragmentBesideTheList() {
        // With the large qualifier, isSmallScreen is false and two panes are shown side by side.
        MainActivity main = app.start();
        SettingsActivity settings = SettingsScreen.open(main);

        assertFalse(settings.isSmallScreen());
        assertTrue(fragmentIn(settings, R.id.settingsFragment) instanceof SettingsFragment);
        Fragment details = fragmentIn(settings, R.id.settingsDetailsFragment);
        // Before any click, the details pane shows the tutorial with six slides.
        assertTrue(details instanceof TutorialFragment);
        assertEquals(6, ((ViewPager) details.getView().findViewById(R.id.viewPagerSlides)).getAdapter().getCount());

        SettingsScreen.click(settings, R.string.settings_item_support);
        assertTrue(fragmentIn(settings, R.id.settingsDetailsFragment) instanceof SupportFragment);
        assertTrue(fragmentIn(settings, R.id.settingsFragment) instanceof SettingsFragment);
        // Position 9 is the support row in the expected order (store 0, reward 1, audio subtitle
        // 2, … help 8, support 9), and activated marks it as the selected row.
        assertTrue(((ListView) settings.findViewById(R.id.settingsListView)).getAdapter().getView(9, null, null).isActivated());
    }

    @Test
    public void oneBackFromARowsPageComesBackToTheListAndUpFromTheListCloses() {
        MainActivity main = app.start();
        SettingsActivity settings = SettingsScreen.open(main);
        SettingsScreen.click(settings, R.string.settings_item_support);
        assertTrue(fragmentIn(settings, R.id.fragmentContainer) instanceof SupportFragment);

        // Back pops the page off fragmentContainer and restores the list without finishing the
        // activity.
        settings.onBackPressed();
        assertTrue(fragmentIn(settings, R.id.fragmentContainer) instanceof SettingsFragment);
        assertFalse(settings.isFinishing());

        // clickMenuItem returns true only if the home item was handled, and handling it finishes
        // the screen.
        assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void fragmentNamedInTheIntentOpensAtOnceAndAnUnknownNameOpensTheList() {
        app.start();
        // FRAGMENT_TO_OPEN carries a fragment class name, which the activity shows instead of the
        // list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(SettingsActivity.FRAGMENT_TO_OPEN, SettingsWebviewFragment.class.getName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertTrue(fragmentIn(settings, R.id.fragmentContainer) instanceof SettingsWebviewFragment);

        // The same intent is reused with the extra overwritten; an unknown class name falls back
        // to the list rather than failing.
        intent.putExtra(SettingsActivity.FRAGMENT_TO_OPEN, "no.such.Fragment");
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertTrue(fragmentIn(settings, R.id.fragmentContainer) instanceof SettingsFragment);
    }

    @Test
    public void bassBoostSliderSetsTheStrengthOfThePlayersBassBoost() {
        // A track in the library gives the player something to load, so a player and its bass
        // boost exist when the slider moves.
        TestMusicLibrary.addTrack();
        MainActivity main = app.start();
        // Unlocked after start but before opening settings, so the bass boost row opens its dialog
        // instead of the store.
        ProductManager.getInstance().unlockProduct(ApplicationConfig.idProductBassBooster, "unlocked");
        SettingsActivity settings = SettingsScreen.open(main);

        SettingsScreen.click(settings, R.string.settings_item_bassboost);
        SeekBar slider = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBar);
        // Progress maps one to one onto the effect's strength: 750 on the slider reads back as a
        // rounded strength of 750.
        slider.setProgress(750);

        assertEquals(750, playersBassBoost().getRoundedStrength());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenBassBoostFragmentSetsTheStrength() {
        TestMusicLibrary.addTrack();
        MainActivity main = app.start();
        ProductManager.getInstance().unlockProduct(ApplicationConfig.idProductBassBooster, "unlocked");
        SettingsActivity settings = SettingsScreen.open(main);

        SettingsScreen.click(settings, R.string.settings_item_bassboost);
        // On a large screen the same row fills the details pane instead of opening a dialog.
        Fragment fragment = fragmentIn(settings, R.id.settingsDetailsFragment);
        assertTrue(fragment instanceof SettingsBassboostFragment);
        ((SeekBar) fragment.getView().findViewById(R.id.seekBar)).setProgress(250);

        assertEquals(250, playersBassBoost().getRoundedStrength());
    }

    @Test
    public void lockedBassBoostRowSendsToTheStoreForItsProduct() {
        MainActivity main = app.start();
        SettingsActivity settings = SettingsScreen.open(main);

        // Still locked, the row finishes settings, and the store start is recorded on the main
        // activity's shadow.
        SettingsScreen.click(settings, R.string.settings_item_bassboost);

        assertTrue(settings.isFinishing());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        // The store receives the product's real id, mapped by ProductManager from the config id.
        assertEquals(ProductManager.getInstance().getRealId(ApplicationConfig.idProductBassBooster),
                store.getStringExtra("productId"));
    }

    @Test
    public void fadeDialogSetsTheCrossfadeAndTheChoiceIsKept() throws Exception {
        TestMusicLibrary.addTrack();
        MainActivity main = app.start();
        ProductManager.getInstance().unlockProduct(ApplicationConfig.idProductFade, "unlocked");
        SettingsActivity settings = SettingsScreen.open(main);
        // Fade choices index into this resource array, so the expected values follow the
        // resources.
        int[] durations = settings.getResources().getIntArray(R.array.int_array_settings_fade);

        SettingsScreen.click(settings, R.string.settings_item_fade);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // Clicking position 1 selects the second duration, which becomes fade index 1.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);

        assertEquals(1, PlayerManager.getInstance().getFadeIndex());
        // The saved start time is 500 plus the chosen duration; a duration of 2000 would give
        // 2500.
        assertEquals(500 + durations[1], PlayerManager.getInstance().serialize().getInt("savedFadeStartTimeBeforeEnd"));

        // the next session starts with the same choice
        app.stop();
        // A new AppStart stands for the next session; the fade index must come back from what was
        // kept.
        app = new AppStart();
        app.start();
        assertEquals(1, PlayerManager.getInstance().getFadeIndex());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenFadeFragmentSetsTheCrossfade() {
        MainActivity main = app.start();
        ProductManager.getInstance().unlockProduct(ApplicationConfig.idProductFade, "unlocked");
        SettingsActivity settings = SettingsScreen.open(main);

        SettingsScreen.click(settings, R.string.settings_item_fade);
        Fragment fragment = fragmentIn(settings, R.id.settingsDetailsFragment);
        assertTrue(fragment instanceof SettingsFadeFragment);
        ListView choices = (ListView) fragment.getView().findViewById(R.id.listViewFadingValues);
        // Position 4 in the fragment's list becomes fade index 4, the same mapping the
        // small-screen dialog uses.
        choices.performItemClick(choices.getAdapter().getView(4, null, choices), 4, 4);

        assertEquals(4, PlayerManager.getInstance().getFadeIndex());
    }

    @Test
    public void storeAndFreeEffectsRowsOpenTheirScreensUntilAllEffectsAreUnlocked() {
        MainActivity main = app.start();
        SettingsActivity settings = SettingsScreen.open(main);

        SettingsScreen.click(settings, R.string.settings_item_store);
        assertEquals(StoreActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        SettingsScreen.click(settings, R.string.settings_item_reward_actions);
        assertEquals(RewardedActionActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Unlocking the pack removes both buying rows, and the screen is reopened because rows are
        // built when it opens.
        ProductManager.getInstance().unlockProduct(ApplicationConfig.idProductPack, "unlocked");
        List<String> rows = SettingsScreen.rows(SettingsScreen.open(main));
        assertFalse(rows.contains(settings.getString(R.string.settings_item_store)));
        assertFalse(rows.contains(settings.getString(R.string.settings_item_reward_actions)));
        // With the store and reward rows gone, the audio subtitle becomes the first row.
        assertEquals(settings.getString(R.string.settings_subtitle_audio), rows.get(0));
    }

    @Test
    public void aboutHelpAndShareRowsStartTheirIntents() {
        MainActivity main = app.start();
        SettingsActivity settings = SettingsScreen.open(main);

        SettingsScreen.click(settings, R.string.settings_item_about);
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals("http://audio-app.example", about.getDataString());
        SettingsScreen.click(settings, R.string.settings_item_help);
        assertEquals("http://audio-app.example/help", shadowOf(settings).getNextStartedActivity().getDataString());

        SettingsScreen.click(settings, R.string.settings_item_share_mail);
        // The started intent is a chooser; the send intent it wraps is read from EXTRA_INTENT.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(settings.getString(R.string.mail_subject_google_play), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        SettingsScreen.click(settings, R.string.settings_item_share_app);
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The share text must contain the check-out string immediately followed by " Download it".
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(
                settings.getString(R.string.mail_check_out_google_play) + " Download it"));
    }

    @Test
    public void tutorialRowOpensTheGeneralTutorial() {
        MainActivity main = app.start();
        SettingsActivity settings = SettingsScreen.open(main);

        SettingsScreen.click(settings, R.string.settings_item_tutorial);
        Intent tutorial = shadowOf(settings).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals(TutorialFactory.TUTORIAL_ID_GENERAL,
                tutorial.getStringExtra(TutorialFactory.TUTORIAL_EXTRAS_KEY_TUTORIAL_ID));
    }

    private static Fragment fragmentIn(SettingsActivity settings, int container) {
        // Idling first commits pending fragment transactions, so the container holds the fragment
        // a click just asked for.
        shadowOf(Looper.getMainLooper()).idle();
        return settings.getSupportFragmentManager().findFragmentById(container);
    }

    /** The bass boost that the app's BassboostManager holds for its current player. */
    private static BassBoost playersBassBoost() {
        // Without a player there is no current bass boost to read.
        assertTrue(PlayerManager.getInstance().getPlayer() != null);
        // Reads the bass boost effect's private "bassboosts" array by reflection;
        // BASSBOOST_CURRENT picks the one attached to the current player.
        BassBoost[] bassBoosts = ReflectionHelpers.getField(
                EffectsManager.getInstance().getEffect(EffectsManager.EFFECT_BASSBOOST), "bassboosts");
        return bassBoosts[BassboostManager.BASSBOOST_CURRENT];
    }
}
