/*
 * Finds the AppCompatActivity behind a view by unwrapping its context, either as an optional
 * lookup or as a hard requirement. It also resolves the theme's selectable item background
 * drawable.
 */
package com.belberio.equalizerplus.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import app.util.Preconditions;

public final class ActivityUtils {
    @NonNull
    public static AppCompatActivity requireAppCompatActivity(@NonNull View view) {
        AppCompatActivity activity = getAppCompatActivity(view);
        // A missing activity becomes an exception whose message names the view and its context.
        if (activity == null) {
            throw new NullPointerException("No host app compat activity found for " + view + " context is " + view.getContext());
        }
        return activity;
    }

    @Nullable
    public static AppCompatActivity getAppCompatActivity(@NonNull View view) {
        Preconditions.checkNotNull(view);

        Context context = view.getContext();
        ContextWrapper lastIterationHistory = null;
        // The loop walks base contexts until an AppCompatActivity appears or the chain reaches a
        // context that is not a wrapper, which gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof AppCompatActivity) {
                return ((AppCompatActivity) context);
            } else {
                ContextWrapper currentWrapper = (ContextWrapper) context;

                // A wrapper whose base context is itself would loop forever, so meeting the same
                // wrapper twice in a row ends the search with null.
                if (currentWrapper == lastIterationHistory) {
                    return null;
                }
                lastIterationHistory = currentWrapper;
                context = ((ContextWrapper) context).getBaseContext();
            }
        }
        return null;
    }

    public static Drawable getSelectableItemBackground(Context context) {
        TypedArray attrs = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        Drawable drawable = attrs.getDrawable(0);
        // The drawable is read before the TypedArray is recycled, so it can still be returned
        // afterwards.
        attrs.recycle();
        return drawable;
    }
}
