/*
 * Adapts EPiGGridFragment to BrowseFragment's main-fragment contract, turning on scaling and
 * forwarding entrance-transition state to the fragment; the transition-start hook only logs.
 */
package com.torlatix.epig_fireos;

import androidx.leanback.app.BrowseFragment;
import android.util.Log;

public class EPiGGridFragmentAdapter extends BrowseFragment.MainFragmentAdapter<EPiGGridFragment> {

    private static final String TAG = "EPiGGridFragmentAdapter";

    public EPiGGridFragmentAdapter(EPiGGridFragment fragment) {
        super(fragment);
        setScalingEnabled(true);
    }

    @Override
    public void setEntranceTransitionState(boolean state) {
        Log.i(TAG, "setTransitionState: " + state);
        getFragment().setEntranceTransitionState(state);
    }

    @Override
    public void onTransitionStart() {
        Log.i(TAG, "onTransitionStart");
    }
}
