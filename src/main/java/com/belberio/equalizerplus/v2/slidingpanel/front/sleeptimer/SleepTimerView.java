/*
 * Shows and controls the shared SleepTimer singleton in a panel that fills its parent. A switch
 * starts or cancels the timer, a seek bar maps a 0..1 value to a share of the timer's maximum
 * duration, a label shows the remaining time, and an add button extends it by five minutes. init
 * inflates the layout, binds the views, then seeds the bar and label from the timer's current
 * remaining time. While attached, the view takes the timer's finish, tick and state callbacks and
 * mirrors them into the switch, bar, label text and label colors. Starting or stopping also asks
 * PlaybackService to refresh the playback state.
 */
package com.belberio.equalizerplus.v2.slidingpanel.front.sleeptimer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.annotation.ColorInt;
import android.support.v7.widget.SwitchCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.belberio.equalizerplus.util.ActivityUtils;
import com.belberio.equalizerplus.services.PlaybackService;
import com.belberio.equalizerplus.v2.slidingpanel.BasePausableFrameLayout;
import com.belberio.equalizerplus.v2.slidingpanel.Pausable;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.concurrent.TimeUnit;

public class SleepTimerView extends BasePausableFrameLayout
        implements View.OnClickListener, SleepTimerSeekBar.OnValueChangedListener,
        SleepTimer.FinishListener, SleepTimer.TickListener, SleepTimer.StateListener, Pausable,
        CompoundButton.OnCheckedChangeListener {

    private TextView mTimeLabel;
    private SwitchCompat mSleepSwitch;
    private SleepTimer mSleepTimer;
    private SleepTimerSeekBar mSeekBar;
    private TextView mOnLabel, mOffLabel;
    private int mActiveColor, mInactiveColor;

    public SleepTimerView(Context context) {
        super(context);
        init();
    }

    private void bindViews(View view) {
        mTimeLabel = view.findViewById(R.id.view_sleep_timer_time_label);
        mSleepSwitch = view.findViewById(R.id.view_sleep_timer_switch_compat);
        mSeekBar = view.findViewById(R.id.view_sleep_timer_seek_bar);
        // Inflating with this as root returns this, so these lookups search the same tree as the
        // ones on the inflated view.
        mOffLabel = findViewById(R.id.view_sleep_timer_text_off);
        mOnLabel = findViewById(R.id.view_sleep_timer_text_on);
    }

    /**
     * Must run after bindViews, because it reads the switch, seek bar and labels that bindViews
     * assigns.
     */
    private void setupViews(View view) {
        //Colors
        mActiveColor = ContextCompat.getColor(getContext(), R.color.view_dj_mode_text_color_active);
        mInactiveColor = ContextCompat.getColor(getContext(), R.color.view_dj_mode_text_color_inactive);

        //Listeners
        mSleepTimer = SleepTimer.getInstance();
        view.findViewById(R.id.view_sleep_timer_time_label).setOnClickListener(this);
        view.findViewById(R.id.view_sleep_timer_time_add).setOnClickListener(this);
        // The listener is set before onAttachedToWindow calls setChecked. That call then reaches
        // onSwitchToggled, which only recolors the labels because the switch already matches
        // isRunning.
        mSleepSwitch.setOnCheckedChangeListener(this);

        //Initialize
        updateLabelColors(false);
        mSeekBar.setIsActivated(mSleepTimer.isRunning());
        long remainingMs = mSleepTimer.getRemainingMs();
        // The bar holds the remaining share of the maximum, e.g. 30 minutes left of a 60 minute
        // maximum gives 0.5.
        float value = (float) remainingMs / mSleepTimer.getMaxDuration();
        mSeekBar.setValue(value);
        mSeekBar.setOnSleepTimerSeekBarValueChangedListener(this);
        updateTimeText(remainingMs);
    }
    /*============================================================================================*\
                                                    Timer
    \*============================================================================================*/

    private void startTimer() {
        mSeekBar.setIsActivated(true);
        // The toast reads the remaining time before start is called.
        showTimeLeftToast(mSleepTimer.getRemainingMs());
        mSleepTimer.start();
        PlaybackService.requestUpdatePlaybackState(getContext());
    }

    /**
     * Builds mm:ss, or hh:mm:ss when there is at least one hour, padding each part to two digits.
     * Example: 3725 gives h=1, m=2, s=5, so "01:02:05"; 125 gives "02:05". Hours are not capped,
     * so 100 hours prints "100:00:00".
     */
    private String formatDuration(int durationSeconds) {
        StringBuilder hms = new StringBuilder();
        int s = durationSeconds % 60;
        int m = (durationSeconds / 60) % 60;
        int h = (durationSeconds / 60) / 60;
        if (h > 0) {
            if (h < 10) {
                hms.append('0');
            }
            hms.append(h);
            hms.append(':');
        }
        if (m < 10) {
            hms.append('0');
        }
        hms.append(m);
        hms.append(':');
        if (s < 10) {
            hms.append('0');
        }
        hms.append(s);
        return hms.toString();
    }

    private void stopTimer() {
        mSeekBar.setIsActivated(false);
        mSleepTimer.cancel();
        PlaybackService.requestUpdatePlaybackState(getContext());
    }

    private void updateLabelColors(boolean enabled) {
        @ColorInt int labelColor = enabled ? mActiveColor : mInactiveColor;
        mOffLabel.setTextColor(labelColor);
        mOnLabel.setTextColor(labelColor);
    }

    private void updateTimeText(long timeMs) {
        // Rounds to the nearest second, so 1499 ms shows one second and 1500 ms shows two.
        int durationInS = Math.round(timeMs / 1000f);
        mTimeLabel.setText(formatDuration(durationInS));
    }

    private void showTimeLeftToast(long durationMs) {
        Context context = getContext();
        long remainingSeconds = TimeUnit.MILLISECONDS.toSeconds(durationMs);
        long remainingMinutes = TimeUnit.MILLISECONDS.toMinutes(durationMs);
        long remainingHours = TimeUnit.MILLISECONDS.toHours(durationMs);
        // Picks the largest whole unit, each truncated. For example, 90 minutes gives toHours=1
        // and uses the singular hour string, and 119 seconds gives one minute. Below two seconds,
        // including zero, the singular second string is used.
        String formatString =
                remainingHours > 1 ? context.getString(R.string.view_sleep_timer_hours, remainingHours) :
                        remainingHours == 1 ? context.getString(R.string.view_sleep_timer_hour, remainingHours) :
                                remainingMinutes > 1 ? context.getString(R.string.view_sleep_timer_minutes, remainingMinutes) :
                                        remainingMinutes == 1 ? context.getString(R.string.view_sleep_timer_minute, remainingMinutes) :
                                                remainingSeconds > 1 ? context.getString(R.string.view_sleep_timer_seconds, remainingSeconds) :
                                                        context.getString(R.string.view_sleep_timer_second, remainingSeconds);
        String text = context.getString(R.string.toast_sleep_timer_time_left, formatString);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /*============================================================================================*\
                                               Others
    \*============================================================================================*/

    private void addTime(long timeToAdd) {
        // The new time counts from what is left now, not from the last set value.
        long newTime = mSleepTimer.getRemainingMs() + timeToAdd;
        mSleepTimer.setTime(newTime, false);
    }

    /*============================================================================================*\
                                               Overrides
    \*============================================================================================*/

    protected void init() {
        setBackgroundResource(R.color.color_window_background);
        View view = FrameLayout.inflate(getContext(), R.layout.view_sleep_timer, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bindViews(view);
        setupViews(view);
    }

    protected void onSwitchToggled(boolean isOn) {
        updateLabelColors(isOn);
        // Acts only when the switch and timer disagree, so callbacks that set the switch to match
        // the timer's state don't start or cancel it again.
        if (isOn && !mSleepTimer.isRunning()) {
            startTimer();
        } else if (!isOn && mSleepTimer.isRunning()) {
            stopTimer();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_sleep_timer_time_add:
                // Five minutes, 300000 ms, added to the remaining time.
                addTime(TimeUnit.MINUTES.toMillis(5));
                break;
            case R.id.view_sleep_timer_time_label:
                showTimePicker();
                break;
        }
    }

    protected void showTimePicker() {
        FragmentActivity hostActivity = ActivityUtils.getAppCompatActivity(this);
        if (hostActivity != null) {
            FragmentManager fragmentManager = hostActivity.getSupportFragmentManager();
            // A dialog already held by the fragment manager under this tag is shown again rather
            // than duplicated. Only a new dialog is seeded with the current remaining time.
            Fragment sleepTimerDialog = fragmentManager.findFragmentByTag("SleepTimerPage.TAG_DIALOG_TIME_PICKER");
            if (sleepTimerDialog == null) {
                sleepTimerDialog = SleepTimerDialogFragment.newInstance(mSleepTimer.getRemainingMs());
            }
            ((DialogFragment) sleepTimerDialog).show(fragmentManager, "SleepTimerPage.TAG_DIALOG_TIME_PICKER");
        }
    }

    @Override
    public void onValueChanged(float value, boolean fromUser, boolean isSingleClick) {
        long time;
        if (fromUser) {
            // A user drag scales the value by the maximum, e.g. 0.25 of 3600000 ms gives 900000
            // ms, shown as "15:00". For other changes the label keeps the timer's own remaining
            // time.
            time = (long) (mSleepTimer.getMaxDuration() * value);
        } else {
            time = mSleepTimer.getRemainingMs();
        }
        // A single click only updates the label. Dragging also pushes the new time into the timer.
        if (fromUser && !isSingleClick) {
            mSleepTimer.setTime(time, false);
        }
        updateTimeText(time);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // These callbacks are added on attach and removed on detach, so the singleton only calls
        // into this view while it is in a window.
        mSleepTimer.addFinishListener(this);
        mSleepTimer.addTickListener(this);
        mSleepTimer.addStateListener(this);
        // The view may have been detached while the timer changed state, so the switch is synced
        // on each attach.
        mSleepSwitch.setChecked(mSleepTimer.isRunning());
    }

    @Override
    protected void onDetachedFromWindow() {
        mSleepTimer.removeFinishListener(this);
        mSleepTimer.removeTickListener(this);
        mSleepTimer.removeStateListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onTick(long millisUntilFinished, long maxDuration) {
        // Same fraction as in setupViews, taken from the tick's own maximum.
        float value = (float) millisUntilFinished / maxDuration;
        mSeekBar.setValue(value);
        updateTimeText(millisUntilFinished);
    }

    @Override
    public void onStateChanged(boolean isRunning, long currentTimeToSleepInMillis) {
        updateTimeText(currentTimeToSleepInMillis);
        mSleepSwitch.setChecked(isRunning);
        mSeekBar.setIsActivated(isRunning);
        updateLabelColors(isRunning);
    }

    @Override
    public void onFinished() {
        // Unchecking reaches onSwitchToggled(false), which calls stopTimer only if the timer still
        // reports that it is running.
        mSleepSwitch.setChecked(false);
        mSeekBar.setIsActivated(false);
        updateLabelColors(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        onSwitchToggled(isChecked);
    }
}
