package com.belberio.sdk.libappli.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

/**
 * SettingsItem: a row of the settings list, a header or an entry. An entry may open a fragment
 * of the settings activity; subclasses say what a click does.
 */
public class SettingsItem {
    /**
     * Layout of the row.
     */
    private int layoutRes;
    private String title;
    /**
     * <code>true</code> when the row stays highlighted once clicked (it opens a details panel).
     */
    private boolean isSelectable;
    /**
     * <code>true</code> when the row reacts to a click; headers don't.
     */
    private boolean isClickable;
    private Drawable icon;

    /**
     * Activity hosting the settings, null for a row that opens nothing in it.
     */
    protected AppCompatActivity associatedActivity;
    /**
     * Fragment opened by the row, null if none.
     */
    protected Class<? extends Fragment> associatedFragmentClass;

    /**
     * @param layoutRes    layout of the row
     * @param title        {@link String} text of the row
     * @param isSelectable <code>true</code> when the row stays highlighted once clicked
     * @param isClickable  <code>true</code> when the row reacts to a click
     */
    public SettingsItem(int layoutRes, String title, boolean isSelectable, boolean isClickable) {
        this(layoutRes, title, isSelectable, isClickable, null);
    }

    /**
     * @param icon {@link Drawable} shown before the title
     */
    public SettingsItem(int layoutRes, String title, boolean isSelectable, boolean isClickable, Drawable icon) {
        this(layoutRes, title, isSelectable, isClickable, icon, null, null);
    }

    /**
     * @param activity      {@link AppCompatActivity} hosting the settings
     * @param fragmentClass class of the {@link Fragment} the row opens
     */
    public SettingsItem(int layoutRes, String title, boolean isSelectable, boolean isClickable, Drawable icon,
                        AppCompatActivity activity, Class<? extends Fragment> fragmentClass) {
        this.layoutRes = layoutRes;
        this.title = title;
        this.isSelectable = isSelectable;
        this.isClickable = isClickable;
        this.icon = icon;
        this.associatedActivity = activity;
        this.associatedFragmentClass = fragmentClass;
    }

    /**
     * Called when the user clicks the row. A plain row does nothing.
     */
    public void onClick() {
    }

    /**
     * Opens the associated fragment in a container of the associated activity.
     *
     * @param containerId    id of the container view
     * @param addToBackStack <code>true</code> so that Back comes back to the previous fragment
     * @return the {@link Fragment} opened
     */
    protected Fragment openFragment(int containerId, boolean addToBackStack) {
        return openFragment(containerId, null, addToBackStack);
    }

    /**
     * Opens the associated fragment, with arguments, in a container of the associated activity.
     *
     * @param containerId    id of the container view
     * @param args           {@link Bundle} arguments of the fragment, may be null
     * @param addToBackStack <code>true</code> so that Back comes back to the previous fragment
     * @return the {@link Fragment} opened
     */
    protected Fragment openFragment(int containerId, Bundle args, boolean addToBackStack) {
        Fragment fragment;
        try {
            fragment = associatedFragmentClass.newInstance();
        } catch (InstantiationException e) {
            throw new IllegalStateException("Cannot create " + associatedFragmentClass, e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot create " + associatedFragmentClass, e);
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentTransaction transaction = associatedActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        return fragment;
    }

    public int getLayoutRes() {
        return layoutRes;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    public boolean isClickable() {
        return isClickable;
    }
}
