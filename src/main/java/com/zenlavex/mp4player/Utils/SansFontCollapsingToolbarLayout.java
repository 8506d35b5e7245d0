/*
 * A CollapsingToolbarLayout whose title, expanded and collapsed alike, uses the bold sans typeface
 * named by a string resource.
 */
package com.zenlavex.mp4player.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import hd.player.videoplayer.R;

public class SansFontCollapsingToolbarLayout extends CollapsingToolbarLayout {

    public SansFontCollapsingToolbarLayout(Context context) {
        super(context);
        applyTypeface(context);
    }

    public SansFontCollapsingToolbarLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyTypeface(context);
    }

    public SansFontCollapsingToolbarLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        applyTypeface(context);
    }

    /**
     * Every constructor calls this, so the font applies however the view is created. Setting both
     * typefaces keeps the title in the same font while the toolbar collapses.
     */
    private void applyTypeface(Context context) {
        Typeface typeface = com.afollestad.materialdialogs.util.TypefaceHelper.get(context, getResources().getString(R.string.sans_bold));
        setExpandedTitleTypeface(typeface);
        setCollapsedTitleTypeface(typeface);
    }

    /**
     * Resolves the string resource with the view's context and passes the text on to the
     * CharSequence setTitle.
     */
    public void setTitle(int resId){
        setTitle(getContext().getString(resId));
    }
}
