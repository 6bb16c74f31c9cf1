package com.torlatix.epig_fireos;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Row root of rv_programme_of_channel. Its first child is the row's programme RecyclerView.
 */
public class PersistentFocusWrapper extends FrameLayout {

    public PersistentFocusWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
