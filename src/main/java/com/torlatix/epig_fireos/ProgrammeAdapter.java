package com.torlatix.epig_fireos;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter for each rows of the channels programme
 */
public class ProgrammeAdapter extends RecyclerView.Adapter<ProgrammeAdapter.ViewHolder> {
    public static final String TAG = ProgrammeAdapter.class.getSimpleName();

    private Context mContext;
    private int mChannelIndex;
    private Channel mChannel;
    private List<Programme> mProgrammeList;
    private UserActionEPGListener mUserActionEPGListener;
    /**
     * Start time in seconds of the padding programme appended by addPaddingProgrammeToTheEnd(). It
     * stays 0 when no padding is added. Binding compares every programme's start against it to
     * blank the padding cell.
     */
    private int startDateTimeUtcOfPaddingProgramme;
    private int firstFocusableProgrammePosition = 0; // The first focusable programme may not start from 0.

    private long mTimetableStartTimeInMs;
    private long mTimetableEndTimeInMs;

    /**
     * Both colours stay 0 until the first onCreateViewHolder() call parses them. markItem() also
     * reads the default colour.
     */
    private int mSelectedBackgroundColor;
    private int mDefaultBackgroundColor;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvProgrammeTitle;
        private TextView tvProgrammeStartDateTimeUTC;
        private TextView tvProgrammeStartDateTimeUTCInvisible;

        public ViewHolder(View itemView) {
            super(itemView);
            tvProgrammeTitle = itemView.findViewById(R.id.tv_programme_title);
            tvProgrammeStartDateTimeUTC = itemView.findViewById(R.id.tv_programme_start_date_time_utc);
            tvProgrammeStartDateTimeUTCInvisible = itemView.findViewById(R.id.tv_programme_start_date_time_utc_invisible);
        }
    }

    /**
     * The given list is kept by reference, so the padding programme appended here also appears in
     * the caller's list. The timetable bounds are in milliseconds; programme times are in seconds.
     */
    public ProgrammeAdapter(Context context, int channelIndex, Channel channel, List<Programme> programmeList,
                            long timetableStartTimeInMs, long timetableEndTimeInMs,
                            UserActionEPGListener userActionEPGListener) {
        mContext = context;
        mChannelIndex = channelIndex;
        mChannel = channel;
        mProgrammeList = programmeList;
        mTimetableStartTimeInMs = timetableStartTimeInMs;
        mTimetableEndTimeInMs = timetableEndTimeInMs;
        mUserActionEPGListener = userActionEPGListener;
        addPaddingProgrammeToTheEnd();
    }

    @NonNull
    @Override
    public ProgrammeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_item_programme, parent, false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        mDefaultBackgroundColor = Color.parseColor("#663d3d3d");
        mSelectedBackgroundColor = Color.parseColor("#66ffe680");

        // New cells start in the unselected colour. Only the focus listener switches them.
        updateProgrammeBackgroundColor(view, false);
        view.setOnFocusChangeListener(mOnFocusChangeListener);
        view.setOnKeyListener(mOnKeyListener);

        return new ViewHolder(view);
    }

    /**
     * On focus gain, the cell is highlighted. If it is the first focusable programme, every
     * channel row and the time row scroll back to their start. The listener then receives the
     * programme's position, its channel row and its start time.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                updateProgrammeBackgroundColor(v, true);

                // Scroll all channels' programmes to the first programme.
                RecyclerView recyclerView = (RecyclerView) v.getParent();

                if (recyclerView != null) {

                    // Adapter position of the focused cell within this channel's programme row.
                    int pos = recyclerView.getLayoutManager().getPosition(v);

                    // Note down the first focusable position.
                    RecyclerView rv = (RecyclerView) v.getParent();
                    // i counts attached child views; the adapter position of the first focusable
                    // one is kept. When the first attached cell is focusable, the programme on air
                    // at position 0 is taken as the first. Each child is cast to RelativeLayout,
                    // so every programme cell must be one.
                    for (int i = 0; i < rv.getLayoutManager().getChildCount(); i++) {
                        RelativeLayout rl = (RelativeLayout) rv.getLayoutManager().getChildAt(i);
                        if (rl.isFocusable()) {
                            firstFocusableProgrammePosition = i == 0 ? 0 : rv.getLayoutManager().getPosition(rl);
                            break;
                        }
                    }

                    if (pos == firstFocusableProgrammePosition) {
                        Log.i(TAG, "***** focused on the first focusable position.");

                        // Expected hierarchy: cell, then programme RecyclerView, then
                        // PersistentFocusWrapper, then channels RecyclerView, then the
                        // LinearLayout holding rv_times. Any other layout makes these casts throw.
                        PersistentFocusWrapper _persistentFocusWrapper = (PersistentFocusWrapper) rv.getParent();
                        RecyclerView _rvChannelsProgramme = (RecyclerView) _persistentFocusWrapper.getParent();

                        // Shift all channels programme rows to the very first EPG.
                        for (int i = 0; i < _rvChannelsProgramme.getLayoutManager().getChildCount(); i++) {

                            // Each channel row is a PersistentFocusWrapper whose first child is
                            // that row's programme RecyclerView.
                            PersistentFocusWrapper _pfw = (PersistentFocusWrapper) _rvChannelsProgramme.getLayoutManager().getChildAt(i);
                            RecyclerView _rv = (RecyclerView) _pfw.getChildAt(0);

                            if (_rv != null) {
                                // Scrolls left by a fixed large distance to bring the row to its
                                // start. At the 5 dip per minute scale used in binding, 22800 dip
                                // is 4560 minutes.
                                _rv.scrollBy(- (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22800.0F, mContext.getResources().getDisplayMetrics()), 0);
                            }
                        }

                        // Shift time table row to the very first time block.
                        RecyclerView _rvTimes = ((LinearLayout) _rvChannelsProgramme.getParent()).findViewById(R.id.rv_times);
                        // Uses the same distance as the programme rows so the time row stays
                        // aligned with them.
                        _rvTimes.scrollBy(- (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22800.0F, mContext.getResources().getDisplayMetrics()), 0);
                    }

                    // Pass focused position and the start date and time of the focused programme
                    // back to the main activity.
                    RelativeLayout rl = (RelativeLayout) v;
                    // "No EPG" cells report 0. Every other cell must hold the start time in
                    // seconds as digits, or parseInt() throws.
                    int pst = (((TextView) rl.findViewById(R.id.tv_programme_start_date_time_utc_invisible)).getText().toString().equalsIgnoreCase("No EPG")) ? 0 :
                            Integer.parseInt(((TextView) rl.findViewById(R.id.tv_programme_start_date_time_utc_invisible)).getText().toString());


                    PersistentFocusWrapper _persistentFocusWrapper = (PersistentFocusWrapper) rv.getParent();
                    RecyclerView _rvChannelsProgramme = (RecyclerView) _persistentFocusWrapper.getParent();
                    // Position of this channel row within the channels list.
                    int posChannel = _rvChannelsProgramme.getLayoutManager().getPosition(_persistentFocusWrapper);

                    mUserActionEPGListener.onFocusedOnAProgramme(pos, posChannel, pst);

                }
            } else {
                updateProgrammeBackgroundColor(v, false);
            }
        }
    };

    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Position of the cell receiving the key within its channel row.
            int pos = ((RecyclerView) v.getParent()).getLayoutManager().getPosition(v);
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT: {
                        // Only the first cell hands DPAD_LEFT to the groups list. Other cells keep
                        // normal left navigation.
                        if (pos == 0) {

                            // Move the focus to the groups.
                            LinearLayout _llChannelsProgrammeRow = (LinearLayout) v.getParent().getParent().getParent().getParent().getParent();
                            _llChannelsProgrammeRow.findViewById(R.id.vgv_groups).requestFocus();

                        }
                        break;
                    }
                    // Prepare channel changing
                    case KeyEvent.KEYCODE_DPAD_CENTER: {
                        // A channel change is requested only from the first focusable programme of
                        // the row.
                        if (pos == firstFocusableProgrammePosition) {

                            RecyclerView _rvProgramme = (RecyclerView) v.getParent();
                            PersistentFocusWrapper _persistentFocusWrapper = (PersistentFocusWrapper) _rvProgramme.getParent();
                            Log.i(TAG,_persistentFocusWrapper.toString());
                            RecyclerView _rvChannelsProgramme = (RecyclerView) _persistentFocusWrapper.getParent();
                            int index = _rvChannelsProgramme.getLayoutManager().getPosition(_persistentFocusWrapper);

                            mUserActionEPGListener.onReceivedChannelChangeRequest(index);

                        }
                        break;
                    }
                }
            }
            // Keys are never consumed, so default focus movement still runs after these actions.
            return false;
        }
    };

    @Override
    public void onBindViewHolder(@NonNull ProgrammeAdapter.ViewHolder holder, int position) {
        final Programme programme = mProgrammeList.get(position);
        int _width;

        RelativeLayout.LayoutParams params;

        // Check if the current row is showing EPG or not.
        if (!mProgrammeList.get(0).getTitle().get(0).contains("No EPG")) {

            // start_utc and stop_utc are seconds; multiplying by 1000L gives milliseconds.
            Date startDateTime = new Date(programme.getStart_utc() * 1000L);
            Date stopDateTime = new Date(programme.getStop_utc() * 1000L);
            long durationInMs = (programme.getStop_utc() * 1000L) - (programme.getStart_utc() * 1000L);
            // Whole minutes. For example, 5400000 ms gives 90.
            int durationInMinutes = (int) durationInMs / (60 * 1000);
            boolean hasTheCurrentProgrammeStartedBeforeTimeTableStartTime;

            // Grey out the whole programme row, if the current time is larger then stopDateTime
            // of this programme.
            if (System.currentTimeMillis() > stopDateTime.getTime()) {
                markItem(holder.itemView, false);
            } else {
                markItem(holder.itemView, true);
            }


            // Check on the first programme if it started before the time table start time.
            if ((mTimetableStartTimeInMs - startDateTime.getTime()) > 0) {
                hasTheCurrentProgrammeStartedBeforeTimeTableStartTime = true;
            } else {
                hasTheCurrentProgrammeStartedBeforeTimeTableStartTime = false;
            }

            // Formulate the RL.
            params = new RelativeLayout.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);


            // This is to show the start time of the programme.
            String strStartTime = Utilities.displayTimeInSelectedFormat(startDateTime, UserData.getInstance(mContext).isDisplayTimeIn12HourClock());

            holder.tvProgrammeTitle.setText(mProgrammeList.get(position).getTitle().get(0));
            holder.tvProgrammeStartDateTimeUTC.setText(strStartTime);

            // Keep the raw start time so it can be read back when the programme gets focused.
            holder.tvProgrammeStartDateTimeUTCInvisible.setText(programme.getStart_utc().toString());

            // Only the first cell is clipped or offset against the timetable start.
            if (position == 0) {
                // A recycled cell may have shown the blank padding cell.
                holder.tvProgrammeTitle.setVisibility(View.VISIBLE);
                holder.tvProgrammeStartDateTimeUTC.setVisibility(View.VISIBLE);
                // check the start on the first programme.
                if (hasTheCurrentProgrammeStartedBeforeTimeTableStartTime) {
                    // Only the part after the timetable start is drawn. For example, a programme
                    // ending 30 minutes after the timetable start gets 30 here, which becomes 150
                    // dip after the ×5 below.
                    int timeLeftFromTimetableStartTimeInMinutes = (int) ((stopDateTime.getTime() - mTimetableStartTimeInMs) / (60L * 1000L));

                    _width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                            , timeLeftFromTimetableStartTimeInMinutes
                            , mContext.getResources().getDisplayMetrics());
                } else {
                    _width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                            , durationInMinutes
                            , mContext.getResources().getDisplayMetrics());
                    // Gap between the timetable start and a later first programme. A 12 minute gap
                    // gives a 60 dip left margin.
                    int offset = (int) (startDateTime.getTime() - mTimetableStartTimeInMs) / (60 * 1000);
                    params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                            , offset * 5
                            , mContext.getResources().getDisplayMetrics());

                }
            } else { // Starts from the second programme.
                // The last item is drawn blank and unfocusable when it is a padding programme,
                // the only one with a blank title, whichever adapter of this row appended it.
                if (position == getItemCount() - 1 && programme.getTitle().get(0).equals(" ")) {
                    // Display nothing if it's the end of the timetable.
                    markItem(holder.itemView, false);

                    // Hide text as well.
                    holder.tvProgrammeTitle.setVisibility(View.INVISIBLE);
                    holder.tvProgrammeStartDateTimeUTC.setVisibility(View.INVISIBLE);
                } else {
                    // Cells are recycled, so focusability and text visibility must be restored for
                    // ordinary items that have not ended.
                    markItem(holder.itemView, System.currentTimeMillis() <= stopDateTime.getTime());

                    // Return text's visibility back to visible.
                    holder.tvProgrammeTitle.setVisibility(View.VISIBLE);
                    holder.tvProgrammeStartDateTimeUTC.setVisibility(View.VISIBLE);
                }

                _width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                        , durationInMinutes
                        , mContext.getResources().getDisplayMetrics());

            } // End of Check on Programme Row Position

            // Check on the padding row's position at the end.
            if (programme.getStart_utc() == startDateTimeUtcOfPaddingProgramme) {
                // Display nothing if it's the end of the timetable.
                markItem(holder.itemView, false);
                // Hide text as well.
                holder.tvProgrammeTitle.setVisibility(View.INVISIBLE);
                holder.tvProgrammeStartDateTimeUTC.setVisibility(View.INVISIBLE);


            }
        } else {  // No (data) programme will be shown.

            params = new RelativeLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);


            // 1440 is used as pixels, not converted from dip, so the message cell ends up 7200 px
            // wide. The width set below replaces MATCH_PARENT.
            _width = 24 * 60; // this is for the purpose of showing no EPG message.
            holder.tvProgrammeTitle.setText(mProgrammeList.get(position).getTitle().get(0));
            holder.tvProgrammeStartDateTimeUTCInvisible.setText("No EPG");

        }

        // EPG cells already hold minutes converted to dip, so ×5 gives 5 dip per minute. A 60
        // minute programme is 300 dip wide.
        params.width = _width * 5;

        holder.itemView.setLayoutParams(params);

        // Tag each entry with its channel index and position.
        holder.itemView.setTag("rvPoC" + "_" + mChannelIndex + "_programme_" + position);

    }

    @Override
    public int getItemCount() {
        return mProgrammeList.size();
    }

    public ArrayList<Programme> getProgrammeList() {
        // Throws ClassCastException if the list given to the constructor is not an ArrayList.
        return (ArrayList<Programme>) mProgrammeList;
    }

    /**
     * Fills the gap between the last programme's stop and the timetable end with a blank item.
     * Lists of 0 or 1 programmes are left untouched.
     */
    public void addPaddingProgrammeToTheEnd() {
        if (mProgrammeList.size() > 1) {
            Programme _lastProg = mProgrammeList.get(mProgrammeList.size() - 1);

            // Casting to long first keeps seconds × 1000 from overflowing int.
            if (((long) _lastProg.getStop_utc()) * 1000L < mTimetableEndTimeInMs) {
                Programme progPadding = new Programme();
                ArrayList<String> _listTitles = new ArrayList<String>();
                // A single blank title keeps getTitle().get(0) in binding from failing.
                _listTitles.add(" ");
                progPadding.setTitle(_listTitles);
                progPadding.setStart_utc(_lastProg.getStop_utc());
                startDateTimeUtcOfPaddingProgramme = _lastProg.getStop_utc();
                // The timetable end is truncated to whole seconds.
                progPadding.setStop_utc((int) (mTimetableEndTimeInMs / 1000L));

                // The new programme will be the last item in the list.
                mProgrammeList.add(progPadding);
            }
        }
    }

    public Programme getProgrammeAtPosition(int position) {
        return mProgrammeList.get(position);
    }

    // Change a view's background color when it's focused or lost from its focus.
    // view: the view whose background color needs to be changed
    // selected: whether the view is focused or lost from the focus
    private void updateProgrammeBackgroundColor(View view, boolean selected) {
        int color = selected ? mSelectedBackgroundColor : mDefaultBackgroundColor;
        view.setBackgroundColor(color);
    }

    /**
     * Unfocusable cells are also skipped by D-pad navigation.
     */
    private void markItem(View itemView, boolean isMarkedAsAGoodEntry) {
        if (isMarkedAsAGoodEntry) {
            itemView.setBackgroundColor(mDefaultBackgroundColor);
            itemView.setFocusable(true);
            itemView.setFocusableInTouchMode(true);
        } else {
            itemView.setBackgroundColor(mContext.getResources().getColor(R.color.lb_playback_background_progress_color));
            itemView.setFocusable(false);
            itemView.setFocusableInTouchMode(false);

        }

    }


} // End of Class
