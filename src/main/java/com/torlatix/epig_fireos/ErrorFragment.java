/*
 * Shows an error screen with the app name as title, a sad-cloud image, a message and a dismiss
 * button that finishes the hosting activity. The message travels through the fragment arguments:
 * newInstance stores it under "errorMessage" and onCreate reads it back before filling the screen.
 */
package com.torlatix.epig_fireos;

import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.View;

public class ErrorFragment extends androidx.leanback.app.ErrorFragment {
    private static final String TAG = "ErrorFragment";

    private static final boolean TRANSLUCENT = true;
    private String mErrorMessage;

    public static ErrorFragment newInstance(String errorMessage) {
        ErrorFragment errorFragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putString("errorMessage", errorMessage);
        errorFragment.setArguments(args);
        return errorFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.app_name));

        // Assumes creation through newInstance; otherwise getArguments() returns null and this
        // line throws.
        mErrorMessage = getArguments().getString("errorMessage");
        setErrorContent();
    }

    void setErrorContent() {
        setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.lb_ic_sad_cloud));
        setMessage(mErrorMessage);
        setDefaultBackground(false);

        setButtonText(getResources().getString(R.string.dismiss_error));
        setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

}
