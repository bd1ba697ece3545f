/*
 * Shows a rating dialog built from four values (theme, title, layout and rating bar id) that
 * newInstance packs into the fragment's argument bundle, and reports the result through
 * RatingReceiver broadcasts. onCreateDialog reads the values back, inflates the layout, finds the
 * rating bar and wires the OK, Cancel and cancel listeners. OK saves the bar's value with
 * Ratings.saveRating and broadcasts it only if the save commits, while cancelling broadcasts a
 * cancel.
 */
package app.rating;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.DialogFragment;

/**
 * <p>{@link DialogFragment} used to display {@link android.app.Dialog}</p>
 */
public class RatingFragment extends DialogFragment {

    private static final String ARGS_TITLE = "RatingFragment.Args.ARGS_TITLE";
    private static final String ARGS_LAYOUT_ID = "RatingFragment.Args.ARGS_LAYOUT_ID";
    private static final String ARGS_RATING_BAR_ID = "RatingFragment.Args.ARGS_RATING_BAR_ID";

    /**
     * <p>Theme resource used by the dialog.</p>
     */
    private static final String ARGS_THEME = "RatingFragment.Args.ARGS_THEME";

    /**
     * <p>Construct new instance of {@link RatingFragment}</p>
     *
     * @param theme theme resource of the {@link android.app.Dialog}.
     * @return new instance of {@link RatingFragment}
     */
    public static RatingFragment newInstance(@StyleRes int theme, String title, @LayoutRes int layoutId, @IdRes int ratingBarId) {
        RatingFragment fragment = new RatingFragment();

        Bundle args = new Bundle();
        args.putInt(ARGS_THEME, theme);
        args.putString(ARGS_TITLE, title);
        args.putInt(ARGS_LAYOUT_ID, layoutId);
        args.putInt(ARGS_RATING_BAR_ID, ratingBarId);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so all state has
     * to travel in the arguments bundle rather than in fields.
     */
    public RatingFragment() {
        // no-op
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();

        // Every key must be present, and onCreateDialog throws before building anything if any one
        // is missing.
        if (!args.containsKey(ARGS_THEME) ||
                !args.containsKey(ARGS_TITLE) ||
                !args.containsKey(ARGS_LAYOUT_ID) ||
                !args.containsKey(ARGS_RATING_BAR_ID)) {
            throw new IllegalArgumentException("No theme found. Please use RatingFragment#newInstance(int, String)");
        }

        final int theme = args.getInt(ARGS_THEME);
        final String title = args.getString(ARGS_TITLE);
        final int layoutId = args.getInt(ARGS_LAYOUT_ID);
        final int ratingBarId = args.getInt(ARGS_RATING_BAR_ID);

        final AlertDialog.Builder builder;
        final View view;
        // From Honeycomb on, the builder takes the theme, and the layout is inflated with the
        // builder's themed context so its views pick up that theme; older releases use the
        // activity and no theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(getActivity(), theme);
            view = View.inflate(builder.getContext(), layoutId, null);
        } else {
            builder = new AlertDialog.Builder(getActivity());
            view = View.inflate(getActivity(), layoutId, null);
        }
        // The bar is found by the id passed to newInstance and captured by the OK listener, which
        // reads its value when the button is pressed.
        final RatingBar ratingBar = view.findViewById(ratingBarId);

        builder
                .setTitle(title)
                .setView(view)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        RatingReceiver.sendCancel(getActivity());
                        dismiss();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final float rating = ratingBar.getRating();
                        // saveRating throws for values outside 0 to 5 and returns the commit
                        // result; the broadcast and dismiss happen only when it returns true.
                        if (Ratings.saveRating(getActivity(), rating)) {
                            RatingReceiver.sendRating(getActivity(), rating);
                            dismiss();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RatingReceiver.sendCancel(getActivity());
                        dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * Cancelling the dialog, e.g. with the back key, also sends a cancel broadcast after the
     * default handling.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        RatingReceiver.sendCancel(getActivity());
    }
}
