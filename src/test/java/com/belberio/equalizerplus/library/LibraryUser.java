package com.belberio.equalizerplus.library;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.library.ui.LibraryActivity;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.main.ui.MainViewAdapter;
import com.belberio.equalizerplus.utils.ui.actionbar.CustomPagerAdapter;
import com.belberio.equalizerplus.utils.ui.list.IItemList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does with the library in tests: open it from the main screen's Library page, read a
 * page's list, tap a row.
 */
public class LibraryUser {

    /** Swipes to the Library page, taps one of its entries and opens the LibraryActivity it starts. */
    public static ActivityController<LibraryActivity> open(MainActivity main, int entryId) {
        ((ViewPager) main.findViewById(R.id.activityMainPager)).setCurrentItem(MainViewAdapter.FRAGMENT_LIBRARY);
        idle();
        main.findViewById(entryId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<LibraryActivity> library = Robolectric.buildActivity(LibraryActivity.class, intent).setup();
        idle();
        return library;
    }

    /** The list view of the given id on the page shown. */
    public static ListView list(LibraryActivity activity, int listId) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        Fragment page = ((CustomPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return (ListView) page.getView().findViewById(listId);
    }

    /** First texts of the rows a list holds (headers left out). */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof IItemList) {
                rows.add(((IItemList) item).getText1());
            }
        }
        return rows;
    }

    /** Taps the row holding the text. */
    public static void tap(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof IItemList && text.equals(((IItemList) item).getText1())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError(text + " not in " + rows(list));
    }

    /** Opens the titles and taps one: the player loads the whole list and plays that track. */
    public static void play(MainActivity main, String title) {
        LibraryActivity library = open(main, R.id.textViewLibraryTitles).get();
        tap(list(library, R.id.listViewMusics), title);
    }

    /** Taps the search item of the action bar and gives the search field it opens. */
    public static SearchView openSearch(LibraryActivity activity) {
        View item = find(activity.getWindow().getDecorView(), ActionMenuItemView.class);
        item.performClick();
        idle();
        return (SearchView) find(activity.getWindow().getDecorView(), SearchView.class);
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A search runs on its own thread and posts its result: idle until the list shows it. */
    public static void waitFor(ListView list, List<String> expected) throws InterruptedException {
        for (int i = 0; i < 200 && !rows(list).equals(expected); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(expected, rows(list));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
