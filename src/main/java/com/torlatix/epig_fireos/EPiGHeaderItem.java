/*
 * A leanback header item that also carries an M3U index; neither constructor sets it, so it reads
 * 0 until setIndexOfM3U is called.
 */
package com.torlatix.epig_fireos;

import androidx.leanback.widget.HeaderItem;

public class EPiGHeaderItem extends HeaderItem {

    private int mIndexOfM3U;

    public EPiGHeaderItem(long id, String name) {
        super(id, name);
    }

    public EPiGHeaderItem(String name) {
        super(name);
    }

    public int getIndexOfM3U() {
        return mIndexOfM3U;
    }

    public void setIndexOfM3U(int indexOfM3U) {
        this.mIndexOfM3U = indexOfM3U;
    }
}
