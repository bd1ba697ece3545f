package com.belberio.equalizerplus.v2.slidingpanel.front.sleeptimer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.belberio.equalizerplusforandroidpro.R;

import java.util.ArrayList;

public class SleepTimerDialogFragment extends DialogFragment implements View.OnClickListener
{
    private static final String ARG_INITIAL_TIME_MS = "SleepTimerDialogFragment.Args.ARG_INITIAL_TIME_MS";
    private static final String SAVED_ARG_INITIAL_TIME_MS = "SleepTimerDialogFragment.Saved.ARG_INITIAL_TIME_MS";

    // This ArrayList contains up to 6 integers, in the order they were entered: the most significant
    // digit first, the units of seconds last.
    private ArrayList<Integer> digits = new ArrayList<>();
    // The text view that shows the time thanks to the ArrayList above.
    private TextView timeText;
    // The SleepTimer instance.
    private SleepTimer sleepTimer;
    // When created, put the arguments inside of the ArrayList above.
    // Milliseconds are dropped.
    private void loadTimeMillis(long timeMillis)
    {
        digits.clear();
        int hours = (int) (timeMillis / (1000 * 60 * 60));
        appendTimeUnit(hours);
        // E.g. 5,025,000 ms gives 1 h, 23 min and 45 s, which yields [1, 2, 3, 4, 5]. Zero ms
        // leaves the list empty.
        int minutes = (int) (timeMillis / (1000 * 60)) % 60;
        appendTimeUnit(minutes);
        int seconds = (int) (timeMillis / 1000) % 60;
        appendTimeUnit(seconds);
    }
    // Appends a unit of time (tens digit first, units digit after) into the list,
    // skipping zeros as long as the list is still empty.
    private void appendTimeUnit(int timeUnit)
    {
        // With the list still empty, 5 adds only [5]. Once digits exist, 5 adds [0, 5] and 0 adds
        // [0, 0].
        if (timeUnit > 9)
        {
            digits.add(timeUnit / 10);
        }
        else if (digits.isEmpty() == false)
        {
            digits.add(0);
        }

        if (timeUnit > 0)
        {
            digits.add(timeUnit % 10);
        }
        else if (digits.isEmpty() == false)
        {
            digits.add(0);
        }
    }
    // Creates a new instance of the fragment.
    public static SleepTimerDialogFragment newInstance(long initialTimeMs)
    {
        SleepTimerDialogFragment dialogFragment = new SleepTimerDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_INITIAL_TIME_MS, initialTimeMs);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }
    // Updates the text view depending on the content of the ArrayList.
    private void refreshTimeText()
    {
        StringBuilder sb = new StringBuilder();
        // Loop throw all positions from left (biggest one) to right (smallest one).
        for (int i = 0; i < 6; i++)
        {
            // Positions without an entered digit show a 0.
            int digitInverseIndex = 5 - i;
            Object digit;
            if (digitInverseIndex < digits.size())
            {
                // Keep reversed order.
                digit = digits.get(digits.size() - 1 - digitInverseIndex);
            }
            else
            {
                digit = "0";
            }
            sb.append(digit);
            // Colons follow positions 1 and 3, giving HH:MM:SS.
            if (i == 1 || i == 3)
            {
                sb.append(':');
            }
        }
        // Set the displayed text.
        timeText.setText(sb.toString());
    }
    // Set the time duration to the sleep timer (converting digits array into a timestamp and using it).
    // Also starts it for us.
    private void applyTimer() {
        final int digitsSize = digits.size();
        final int seconds = pairValue(digitsSize, 0);
        final int minutes = pairValue(digitsSize, 2);
        final int hours = pairValue(digitsSize, 4);

        // Typed pairs may exceed 59, so overflow carries upward. E.g. [9, 0] is 90 s, which
        // becomes 1 min 30 s = 90,000 ms. The maximum, 99:99:99, becomes 100 h 40 min 39 s =
        // 362,439,000 ms, which still fits an int.
        final int actualMinutes = minutes + seconds / 60;
        final int actualHours = hours + actualMinutes / 60;
        final int actualSeconds = seconds % 60;
        final int actualMinutes2 = actualMinutes % 60;
        final int timestamp = (actualHours * 60 * 60 * 1000)
                + (actualMinutes2 * 60 * 1000)
                + (actualSeconds * 1000);
        // An empty entry sets and starts a zero-length timer.
        if (sleepTimer == null)
        {
            sleepTimer = SleepTimer.getInstance();
        }
        // true also resets the maximum to 1.2 times this duration.
        sleepTimer.setTime(timestamp, true);
        sleepTimer.start();
        dismiss();
    }
    // When a digit is pressed, add it into the ArrayList if possible, and update the text
    // if possible.
    private void appendDigit(int digit) {
        // A leading zero is ignored so the list stays free of them, and input stops at six digits.
        if ((digits.isEmpty() && digit == 0) || digits.size() >= 6)
        {
            return;
        }
        digits.add(digit);
        refreshTimeText();
    }
    // Remove last digit if exists and refresh the text view if possible.
    private void removeLastDigit()
    {
        if (digits.size() > 0)
        {
            digits.remove(digits.size() - 1);
            refreshTimeText();
        }
    }
    // Bind all the views with the listeners.
    private void bindViews(View rootView)
    {
        timeText = rootView.findViewById(R.id.dialog_sleep_timer_time_picker_text_view);
        rootView.findViewById(R.id.dialog_sleep_timer_time_picker_clear).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_sleep_timer_time_picker_validation).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_sleep_timer_time_picker_dismiss).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_sleep_timer_time_picker_1).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_sleep_timer_time_picker_2).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_sleep_timer_time_picker_3).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_sleep_timer_time_picker_4).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_sleep_timer_time_picker_5).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_sleep_timer_time_picker_6).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_sleep_timer_time_picker_7).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_sleep_timer_time_picker_8).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_sleep_timer_time_picker_9).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_sleep_timer_time_picker_0).setOnClickListener(this);
    }
    // Reads the two-digit value whose units digit sits "index" places from the end of the list.
    private int pairValue(int digitsSize, int index) {
        int values = 0;
        // A missing tens digit counts as 0.
        if (digitsSize >= index + 2)
        {
            values += digits.get(digitsSize - 1 - (index + 1)) * 10;
        }
        if (digitsSize >= index + 1)
        {
            values += digits.get(digitsSize - 1 - index);
        }
        return values;
    }
    // Click listeners common behavior.
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.dialog_sleep_timer_time_picker_clear:
                removeLastDigit();
                return;
            case R.id.dialog_sleep_timer_time_picker_validation:
                applyTimer();
                return;
            case R.id.dialog_sleep_timer_time_picker_dismiss:
                dismiss();
                return;
            case R.id.dialog_sleep_timer_time_picker_1:
                appendDigit(1);
                return;
            case R.id.dialog_sleep_timer_time_picker_2:
                appendDigit(2);
                return;
            case R.id.dialog_sleep_timer_time_picker_3:
                appendDigit(3);
                return;
            case R.id.dialog_sleep_timer_time_picker_4:
                appendDigit(4);
                return;
            case R.id.dialog_sleep_timer_time_picker_5:
                appendDigit(5);
                return;
            case R.id.dialog_sleep_timer_time_picker_6:
                appendDigit(6);
                return;
            case R.id.dialog_sleep_timer_time_picker_7:
                appendDigit(7);
                return;
            case R.id.dialog_sleep_timer_time_picker_8:
                appendDigit(8);
                return;
            case R.id.dialog_sleep_timer_time_picker_9:
                appendDigit(9);
                return;
            case R.id.dialog_sleep_timer_time_picker_0:
                appendDigit(0);
                return;
        }
    }
    // When the fragment is created, inflate the view and loads the bundle if possible.
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View content = inflater.inflate(R.layout.dialog_sleep_timer_time_picker, null);

        Bundle args = getArguments();
        if (savedInstanceState != null)
        {
            // Saved state wins over the arguments, so digits typed before recreation are kept.
            digits = savedInstanceState.getIntegerArrayList(SAVED_ARG_INITIAL_TIME_MS);
        }
        else if (args.containsKey(ARG_INITIAL_TIME_MS))
        {
            long initialTimeMs = args.getLong(ARG_INITIAL_TIME_MS);
            loadTimeMillis(initialTimeMs);
        }

        // timeText is assigned here, so it must come before refreshTimeText.
        bindViews(content);
        refreshTimeText();

        // Inflate the view in a dialog.
        Dialog dialog = new AlertDialog.Builder(context)
                .setView(content)
                .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        // -2 is WRAP_CONTENT for both dimensions.
        window.setLayout(-2, -2);
        return dialog;
    }
    // When saving, save the ArrayList using a bundle
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The digit list is stored as entered, not converted to milliseconds, so a partial entry
        // survives.
        outState.putIntegerArrayList(SAVED_ARG_INITIAL_TIME_MS, digits);
        super.onSaveInstanceState(outState);
    }
}
