/*
 * Lists the selectable devices and lets the user pick one or sign out, acting as the view half of
 * a presenter pair. User actions go from the row click listener and the sign-out button to the
 * presenter. The presenter answers through the MuvitView methods, which update the adapter, show a
 * snackbar or close the screen. The presenter is created at the end of onCreate, after the adapter
 * exists, and is destroyed in onDestroy.
 */
package com.belberio.equalizerplus.v2.muvit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.belberio.equalizerplus.internal.checks.Preconditions;
import com.belberio.equalizerplusforandroidpro.R;
import android.support.design.widget.Snackbar;

import java.util.List;

public class MuvitDevicesSelectionActivity extends AppCompatActivity
        implements MuvitView {
    /**
     * Created in setupRecyclerView, so it exists before the presenter is created.
     */
    private MuvitDeviceAdapter adapter;
    private MuvitPresenter presenter;

    /**
     * The listener reads the presenter field only at click time, so it can be built before the
     * presenter exists.
     */
    private View.OnClickListener createSignOutListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    // Only the sign-out view is registered with this listener.
                    case R.id.activity_muvit_device_selection_sign_out:
                        presenter.signOut();
                        break;
                }
            }
        };
    }

    private MuvitDeviceRowView.OnDeviceClickListener createDeviceClickListener() {
        return new MuvitDeviceRowView.OnDeviceClickListener() {
            @Override
            public void onDeviceClicked(MuvitDevice device) {
                // Selection is handed to the presenter; the checked row changes only when the
                // presenter calls showSelectedDevice.
                presenter.selectDevice(device);
            }
        };
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.activity_muvit_device_selection_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupRecyclerView(View.OnClickListener listener) {
        adapter = new MuvitDeviceAdapter(createDeviceClickListener());

        View logout = findViewById(R.id.activity_muvit_device_selection_sign_out);
        logout.setOnClickListener(listener);

        RecyclerView recyclerView
                = (RecyclerView) findViewById(R.id.activity_muvit_device_selection_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation()));
        recyclerView.setAdapter(adapter);
    }

    public static void start(Context context) {
        Preconditions.requireNotNull(context);
        Intent intent = new Intent(context, MuvitDevicesSelectionActivity.class);
        // If we are not running from an activity, we need to add flag activity new task
        if (!(context instanceof Activity)) {
            // CLEAR_TOP is added only together with NEW_TASK, so a start from an activity adds no
            // flags at all.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    public void showDevices(List<MuvitDevice> devices) {
        adapter.setDevices(devices);
    }

    @Override
    public void showSelectedDevice(String selectedDeviceId) {
        // The adapter tracks the selection by id, not by device object.
        adapter.setSelectedDeviceId(selectedDeviceId);
    }

    @Override
    public void showNoDevices() {
        // With no devices to show, the screen closes.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muvit_device_selection);
        View.OnClickListener listener = createSignOutListener();
        setupToolbar();
        setupRecyclerView(listener);

        // Built last, so the adapter and the click targets exist before the presenter can drive
        // the view.
        presenter = new MuvitPresenterImpl(this, MuvitManagers.getManager(this));
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy, while this activity still exists; a new presenter is
        // built in each onCreate.
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showUserChanged() {
        // The snackbar is attached to the window's content view.
        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                R.string.activity_muvit_device_selection_selected,
                Snackbar.LENGTH_SHORT);
        snackbar.show();
    }
}
