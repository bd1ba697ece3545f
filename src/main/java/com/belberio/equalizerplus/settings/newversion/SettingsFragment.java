/*
 * Builds the settings list for the newer settings screen, where each row is a SettingsItem that
 * carries its own action. A tap calls the tapped item's onClick and then marks that row selected
 * in the adapter. The store and reward rows appear only while some effect is missing, which shifts
 * every later row; taps stay correct because they are dispatched through the list itself. The host
 * must be the newversion SettingsActivity, since it is cast to read isSmallScreen and is passed to
 * the items as an AppCompatActivity.
 */
package com.belberio.equalizerplus.settings.newversion;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.effects.bassboost.ui.BassboostOnSeekBarChangeListener;
import com.belberio.equalizerplus.giftcard.GiftCardFragment;
import com.belberio.equalizerplus.settings.newversion.items.SettingsItemFullFragment;
import com.belberio.equalizerplus.settings.newversion.items.SettingsItemReward;
import com.belberio.equalizerplus.settings.newversion.items.SettingsItemShareMail;
import com.belberio.equalizerplus.settings.newversion.items.SettingsItemSingleChoiceFade;
import com.belberio.equalizerplus.settings.newversion.items.SettingsItemSliderBassboost;
import com.belberio.equalizerplus.settings.newversion.items.SettingsItemStore;
import com.belberio.equalizerplus.settings.newversion.items.SettingsItemSupport;
import com.belberio.equalizerplus.settings.newversion.items.SettingsItemTutorial;
import com.belberio.equalizerplus.settings.newversion.items.SettingsItemWebView;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.support.ui.SupportFragment;
import com.belberio.equalizerplus.tutorial.TutorialFragment;
import com.belberio.sdk.libappli.settings.SettingsAdapter;
import com.belberio.sdk.libappli.settings.SettingsItem;

import java.util.LinkedList;
import java.util.List;

public class SettingsFragment extends Fragment {
    private View originalView = null;

    private ListView settingsListView = null;
    private List<SettingsItem> items = null;
    /**
     * The host saved in onAttach; the later casts require it to be the newversion
     * SettingsActivity.
     */
    private Activity activity = null;
    /**
     * Created once per fragment instance and kept when the view is rebuilt, so every bass boost
     * item built here shares it.
     */
    private BassboostOnSeekBarChangeListener bassboostOnSeekBarChangeListener = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

        // On a re-attach the list already exists, so its adapter takes the new host's screen mode;
        // on a first attach the list is still null and initUI sets the flag instead.
        if(settingsListView != null && settingsListView.getAdapter() != null) {
            ((SettingsAdapter)settingsListView.getAdapter()).setIsFullActivity(((SettingsActivity) activity).isSmallScreen());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        originalView = inflater.inflate(R.layout.fragment_settings, container, false);

        // initItems must run first because initUI builds the adapter from items.
        initItems();
        initUI();
        return originalView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initItems() {
        Resources resouces = getResources();

        if(bassboostOnSeekBarChangeListener == null) {
            bassboostOnSeekBarChangeListener = new BassboostOnSeekBarChangeListener();
        }

        // The list is rebuilt on every view creation, so product ownership is checked again each
        // time the view is recreated.
        items = new LinkedList<>();

        // Example: with all effects owned the list starts at the audio header; otherwise the store
        // and reward rows come first and every later row moves down by two.
        if (!ProductManager.getInstance().hasAllEffects()) {
            items.add(new SettingsItemStore(R.layout.settings_list_item,
                    resouces.getString(R.string.settings_item_store),resouces.getDrawable(R.drawable.store_bassb),getActivity()));

            items.add(new SettingsItemReward(R.layout.settings_list_item,
                    resouces.getString(R.string.settings_item_reward_actions),resouces.getDrawable(R.drawable.free_effects_gift),getActivity()));
        }

        // Header rows are plain SettingsItem objects with both flags false, and they still take a
        // list position.
        items.add(new SettingsItem(R.layout.settings_header_item,
                getString(R.string.settings_subtitle_audio), false, false));
        // activity is set in onAttach(), which runs before onCreateView(), so the
        // AppCompatActivity casts here see the host.
        items.add(new SettingsItemSliderBassboost(R.layout.settings_list_item,
                getString(R.string.settings_item_bassboost),resouces.getDrawable(R.drawable.settings_bassb),(AppCompatActivity)activity,SettingsBassboostFragment.class,bassboostOnSeekBarChangeListener));
        items.add(new SettingsItemSingleChoiceFade(R.layout.settings_list_item,
                getString(R.string.settings_item_fade),resouces.getDrawable(R.drawable.settings_fade),(AppCompatActivity)activity,SettingsFadeFragment.class));

        items.add(new SettingsItem(R.layout.settings_header_item,
                getString(R.string.settings_subtitle_information), false, false));

        items.add(new SettingsItemTutorial(R.layout.settings_list_item,
                getString(R.string.settings_item_tutorial),resouces.getDrawable(R.drawable.settings_tuto),(AppCompatActivity)activity,TutorialFragment.class));
        items.add(new SettingsItemWebView(R.layout.settings_list_item,
                getString(R.string.settings_item_about),resouces.getDrawable(R.drawable.settings_about),(AppCompatActivity)activity,SettingsWebviewFragment.class,"http://audio-app.example"));
        items.add(new SettingsItemWebView(R.layout.settings_list_item,
                getString(R.string.settings_item_help),resouces.getDrawable(R.drawable.settings_help),(AppCompatActivity)activity,SettingsWebviewFragment.class,"http://audio-app.example/help"));
        items.add(new SettingsItemSupport(R.layout.settings_list_item,
                getString(R.string.settings_item_support),resouces.getDrawable(R.drawable.settings_support),(AppCompatActivity)activity,SupportFragment.class));

        items.add(new SettingsItem(R.layout.settings_header_item,
                getString(R.string.settings_subtitle_share), false, false));

        items.add(new SettingsItemShareMail(R.layout.settings_list_item,
                getString(R.string.settings_item_share_mail),resouces.getDrawable(R.drawable.settings_shareemail),(AppCompatActivity)activity,0));
        items.add(new SettingsItemShareMail(R.layout.settings_list_item,
                getString(R.string.settings_item_share_app),resouces.getDrawable(R.drawable.settings_share),(AppCompatActivity)activity,1));

        items.add(new SettingsItem(R.layout.settings_header_item,
                getString(R.string.settings_subtitle_gift_card), false, false));

        items.add(new SettingsItemFullFragment(R.layout.settings_list_item,
                getString(R.string.settings_item_gift_card),resouces.getDrawable(R.drawable.settings_giftcard),(AppCompatActivity)activity,GiftCardFragment.class));
    }

    private void initUI() {
        settingsListView = (ListView) originalView.findViewById(R.id.settingsListView);
        // The adapter is built from the same items list, so a click position indexes items
        // directly, headers included.
        settingsListView.setAdapter(new SettingsAdapter(getActivity(), items));
        settingsListView.setOnItemClickListener(new OnItemClickListener());
        // A divider height of zero removes the separators between rows.
        settingsListView.setDividerHeight(0);
        // Once a host is known, the adapter is told whether it runs in single-pane mode.
        if(activity != null) {
            ((SettingsAdapter)settingsListView.getAdapter()).setIsFullActivity(((SettingsActivity)activity).isSmallScreen());
        }
    }


    class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapter, View view,
                                int position, long id) {

            items.get(position).onClick();

            SettingsAdapter settingsAdapter = (SettingsAdapter)settingsListView.getAdapter();
            // Selection is recorded after the action runs, and notifyDataSetChanged redraws the
            // rows so the highlight moves to the tapped one.
            settingsAdapter.selectItem(position);
            settingsAdapter.notifyDataSetChanged();
        }

    }
}
