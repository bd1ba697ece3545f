package app.rating;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * <p>{@link DialogFragment} used to display {@link android.app.Dialog}</p>
 */
public class RatingFragment extends DialogFragment {

    /**
     * Argument keys; onCreateDialog requires all four to be present.
     */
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
    public static RatingFragment newInstance2(@StyleRes int theme, String title, @LayoutRes int layoutId, @IdRes int ratingBarId) {
        // The only path shown that fills all four arguments onCreateDialog requires.
        RatingFragment fragment = new RatingFragment();

        Bundle args = new Bundle();
        args.putInt(ARGS_THEME, theme);
        args.putString(ARGS_TITLE, title);
        args.putInt(ARGS_LAYOUT_ID, layoutId);
        args.putInt(ARGS_RATING_BAR_ID, ratingBarId);

        fragment.b1(args);

        return fragment;
    }

    public RatingFragment() {
        // no-op
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = k();

        // A fragment created without all four arguments fails here instead of showing a partly
        // configured dialog.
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
        // From Honeycomb on, the view is inflated with the builder's themed context so the layout
        // picks up the theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(f(), theme);
            view = View.inflate(builder.getContext(), layoutId, null);
        } else {
            builder = new AlertDialog.Builder(f());
            view = View.inflate(f(), layoutId, null);
        }
        // ratingBarId must name a RatingBar inside layoutId, or this cast fails or the result is
        // null.
        final RatingBar ratingBar = (RatingBar) view.findViewById(ratingBarId);

        builder
                .n(title)
                .o(view)
                .d(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling by touching outside or pressing back sends the same cancel
                        // broadcast as the cancel button.
                        RatingReceiver.sendCancel(f());
                        o1();
                    }
                })
                .l(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Must lie within 0 to 5, or saveRating throws; a bar with more than five
                        // stars can exceed that.
                        final float rating = ratingBar.getRating();
                        // The broadcast goes out only after the commit succeeds, so receivers can
                        // read the saved value; on failure nothing further happens.
                        if (Ratings.saveRating(f(), rating)) {
                            RatingReceiver.sendRating(f(), rating);
                            o1();
                        }
                    }
                })
                .h(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RatingReceiver.sendCancel(f());
                        o1();
                    }
                });

        return builder.a();
    }
}
