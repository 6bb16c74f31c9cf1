/*
 * Leanback presenter that shows each item as a focusable TextView holding the item's toString()
 * text, on a translucent default background.
 */
package com.torlatix.epig_fireos;

import android.graphics.Color;
import androidx.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class StringPresenter extends Presenter {
    private static final String TAG = StringPresenter.class.getSimpleName();

    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView textView = new TextView(parent.getContext());
        // If the parent has not been laid out yet its width is 0, so no minimum width applies.
        textView.setMinimumWidth(parent.getWidth());

        textView.setFocusable(true);
        textView.setFocusableInTouchMode(true);

        // Both colours are static and are reassigned on every view creation, so they hold values
        // before updateBackgroundColor first reads them.
        sDefaultBackgroundColor = Color.parseColor("#663d3d3d");
        sSelectedBackgroundColor = Color.parseColor("#66ffe680");

        updateBackgroundColor(textView, false);

        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((TextView) viewHolder.view).setText(item.toString());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // nothing to do here.
    }

    /**
     * Selected picks the highlight colour; only false is passed here, so views stay on the default
     * colour.
     */
    private static void updateBackgroundColor(View view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;
        view.setBackgroundColor(color);

    }
}
