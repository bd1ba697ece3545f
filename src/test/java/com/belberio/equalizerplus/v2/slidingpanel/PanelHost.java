package com.belberio.equalizerplus.v2.slidingpanel;

import android.os.Bundle;

import com.belberio.equalizerplus.activities.BasePlayerActivity;
import com.belberio.equalizerplusforandroidpro.R;

/**
 * A screen of the later version that hosts the player panel (the search detail screen's layout),
 * as HomeActivity and the detail screens do.
 */
public class PanelHost extends BasePlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_detail);
    }

    @Override
    protected int getPlayerSlidingPanelId() {
        return R.id.activity_search_detail_player_sliding_panel;
    }

    @Override
    protected int getSlidingUpPanelLayoutId() {
        return R.id.activity_search_detail_sliding_up_panel_layout;
    }
}
