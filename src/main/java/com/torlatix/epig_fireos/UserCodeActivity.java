package com.torlatix.epig_fireos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UserCodeActivity extends Activity {

    public final static String TAG =UserCodeActivity.class.getSimpleName();

    private EditText mUserCode;
    private TextView mErrorMessage;
    private Button mButton;

    UserData mUserData;
    //RETROFIT 2
    public API aPI;
    Retrofit retrofit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_code);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Setup runs on every resume, so the click listener is attached again each time.
        mUserData = UserData.getInstance(getApplicationContext());

        //RETROFIT 2
        retrofit = RetrofitInstance.getRetrofitInstance();
        aPI = retrofit.create(API.class);

        mUserCode = (EditText) findViewById(R.id.et_enter_user_code);
        mErrorMessage = (TextView) findViewById(R.id.user_code_error_message);

        mButton = (Button) findViewById(R.id.btn_submit_user_code);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorMessage.setVisibility(View.GONE);

                String userCode = mUserCode.getText().toString();

                // Codes shorter than 8 characters are rejected locally and never sent.
                if (userCode.length() >= 8) {
                    sendEnteredUserCode(userCode);

                } else { // user code length is shorter than 8 (assumption).
                    mErrorMessage.setVisibility(View.VISIBLE);
                    mErrorMessage.setText(R.string.user_code_length);
                }

            }
        });
    }

    private void sendEnteredUserCode(final String userCode) {

        Call<UserUrls> getUserUrls = aPI.getUserUrls(userCode);

        getUserUrls.enqueue(new Callback<UserUrls>() {
            @Override
            public void onResponse(Call<UserUrls> call, Response<UserUrls> response) {

                // Only 404 is shown as not found. A known code, or one the server calls inactive,
                // is stored and opens MainActivity, which reports an inactive code.
                if (response.code() == 404) { // no match.
                    mErrorMessage.setVisibility(View.VISIBLE);
                    mErrorMessage.setText(R.string.user_code_not_found);
                } else if (!response.isSuccessful() && !isInactive(response)) {
                    // Any other error leaves the code unchecked, so it is not stored.
                    mErrorMessage.setVisibility(View.VISIBLE);
                    mErrorMessage.setText(R.string.user_code_not_checked);
                } else {
                    // The code is saved before MainActivity starts.
                    mUserData.setUserCode(userCode);

                    Intent intent = new Intent(UserCodeActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing means Back from MainActivity does not return to this screen.
                    UserCodeActivity.this.finish();

                } // end of check on code 404
            }

            @Override
            public void onFailure(Call<UserUrls> call, Throwable t) {
                // The user is told and can submit again.
                Log.i(TAG, "onFailure called.");
                mErrorMessage.setVisibility(View.VISIBLE);
                mErrorMessage.setText(R.string.user_code_not_checked);
            }
        });
    }

    /**
     * True when the error body is {"error":"inactive"}, the answer ChannelsLab reports as an
     * inactive user code.
     */
    private static boolean isInactive(Response<UserUrls> response) {
        try {
            return new JSONObject(response.errorBody().string()).get("error").toString()
                    .equalsIgnoreCase("inactive");
        } catch (JSONException | IOException e) {
            return false;
        }
    }

}
