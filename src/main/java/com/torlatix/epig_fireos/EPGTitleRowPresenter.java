/*
 * Presents programme entries as focusable rows in a leanback vertical grid: each row shows the
 * programme title, its start time and a clock icon when the programme is marked for auto-switch.
 * onCreateViewHolder builds a row, attaches the shared click and focus listeners, and sets the two
 * static highlight colours that every presenter instance reads. onBindViewHolder fills the row
 * from a Programme. Focus changes swap the row background between the two colours. A click reads
 * the grid's selected position and either asks the listener to change channel (position 0) or
 * marks the programme at that position and rebinds the whole grid so the icons refresh.
 */
package com.torlatix.epig_fireos;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.CallSuper;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public class EPGTitleRowPresenter extends Presenter {

    private static final String TAG = EPGTitleRowPresenter.class.getSimpleName();

    private Context mContext;
    UserActionListener mUserActionListener;

    private UserData mUserData;

    /**
     * Static, so all instances share them; they hold 0 until the first onCreateViewHolder assigns
     * them, and each later row creation assigns them again.
     */
    private static int sDefaultBackgroundColor;
    private static int sSelectedBackgroundColor;

    public EPGTitleRowPresenter(Context context, UserActionListener userActionListener) {
        mContext = context;
        mUserActionListener = userActionListener;
        mUserData = UserData.getInstance(mContext);
    }

    private static void updateEPGTitleRowBackgroundColor(View view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;
        view.setBackgroundColor(color);
    }

    public class ViewHolder extends Presenter.ViewHolder {

        public EPGTitleRowView mRootView;
        public TextView mProgrammeTitle;
        public TextView mProgrammeStartTime;
        public ImageView mBlueClockIcon;

        public ViewHolder(View view) {
            super(view);

            // The cast requires the view to be the EPGTitleRowView built in onCreateViewHolder;
            // the child views come from the epg_title_row layout it inflates.
            mRootView = (EPGTitleRowView) view;
            mProgrammeTitle = (TextView) view.findViewById(R.id.programme_title);
            mProgrammeStartTime = (TextView) view.findViewById(R.id.programme_start_time);
            mBlueClockIcon = (ImageView)view.findViewById(R.id.blue_clock_icon);
        }

    }

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                updateEPGTitleRowBackgroundColor(v, true);
            }
            else {
                updateEPGTitleRowBackgroundColor(v, false);
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Casting the parent requires each row to be a direct child of the VerticalGridView;
            // the grid's selected position, not the clicked view itself, decides which programme
            // is acted on.
            VerticalGridView vgv = (VerticalGridView) v.getParent();
            int pos = vgv.getSelectedPosition();

            if (pos > 0) {      // Pos > 0 assumption is based on the fact that the current on-air (focused by default) row
                                // is at position 0 and no request is made to set reminder on it.
                mUserActionListener.onChannelMarkedForAutoSwitch(pos);
                // Refresh all rows of this grid so the alarm icons are redrawn
                vgv.getAdapter().notifyItemRangeChanged(0, vgv.getAdapter().getItemCount());
            }
            else {
                mUserActionListener.onReceivedChannelChangeRequest();
            }
        }
    };

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The anonymous subclass only adds a log line each time setSelected is called.
        EPGTitleRowView view = new EPGTitleRowView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                Log.i(TAG, "setSelected called");
                super.setSelected(selected);
            }
        };

        ImageView blueClockImageView = (ImageView)view.findViewById(R.id.blue_clock_icon);
        blueClockImageView.setVisibility(ImageView.GONE);   // To start with, set your alarm to not visible
        view.setMinimumWidth(parent.getWidth());    // Row layout must take up all the width in which it resides.

        // The colours are assigned before the background update below reads them, so even the
        // first row starts with the default colour rather than 0.
        sDefaultBackgroundColor =
                ContextCompat.getColor(parent.getContext(), android.R.color.transparent);
        sSelectedBackgroundColor = Color.parseColor("#66ffe680");

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        updateEPGTitleRowBackgroundColor(view, false);

        // Post-requisite for onClick to work is a setFocusable or an actual focus on this view
        view.setOnClickListener(mOnClickListener);
        view.setOnFocusChangeListener(mOnFocusChangeListener);

        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @CallSuper
    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Programme prog = (Programme) item;

        ViewHolder vh = (ViewHolder) viewHolder;

        // Only the first entry of the title list is shown; with a subtitle the text becomes "title
        // - subtitle".
        if (prog.getSub_title() != null) {
            vh.mProgrammeTitle.setText(prog.getTitle().get(0) + " - " + prog.getSub_title());
        }
        else {
            vh.mProgrammeTitle.setText(prog.getTitle().get(0));
        }

        // Converting out of epoch utc start time to a date object
        Date startDateTime = new Date(prog.getStart_utc() * 1000L);
        // The 12-hour preference is read from UserData on every bind, so a changed setting appears
        // on the next rebind.
        String strStartTime = Utilities.displayTimeInSelectedFormat(startDateTime, mUserData.isDisplayTimeIn12HourClock());
        vh.mProgrammeStartTime.setText(strStartTime);

        // Update the alarm icon (or lack thereof) based on whether or not the programme is marked for alarm
        if (prog.isMarkedForAutoSwitch()) {
            // Both branches are needed because a recycled row may still show the icon from the
            // programme it held before.
            vh.mBlueClockIcon.setVisibility(ImageView.VISIBLE);
        }
        else {
            vh.mBlueClockIcon.setVisibility(ImageView.GONE);
        }
    }

    @CallSuper
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ViewHolder vh = (ViewHolder) viewHolder;
        // Only the title is cleared; the start time and icon are overwritten on the next bind.
        vh.mProgrammeTitle.setText(null);
    }

    public class EPGTitleRowView extends FrameLayout {

        public EPGTitleRowView(Context context) {
            super(context);

            setFocusable(true);
            setFocusableInTouchMode(true);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            inflater.inflate(R.layout.epg_title_row, this);
        }
    }

}
