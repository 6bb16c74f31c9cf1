package com.torlatix.epig_fireos;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;

import java.util.Collection;

/**
 * An ArrayObjectAdapter whose whole content can be swapped in one call.
 */
public class CustomArrayObjectAdapter extends ArrayObjectAdapter {

    public CustomArrayObjectAdapter(Presenter presenter) {
        super(presenter);
    }

    public void replaceAll(Collection items) {
        clear();
        addAll(0, items);
    }
}
