/*
 * Binds a list of time-block labels to non-focusable cells of a row, and draws a thin current-time
 * marker only in the first cell. The marker sits 5 dp per elapsed minute of the current hour into
 * that cell, the same minutes-to-width scale used for programme cells. The first label also gives
 * the hour the guide starts from, through getEPGStartHour.
 */
package com.torlatix.epig_fireos;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Adapter for a single row of time blocks
 */
public class TimesAdapter extends RecyclerView.Adapter<TimesAdapter.ViewHolder> {

    public static final String TAG = TimesAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Raw list whose entries are shown through String.valueOf. getEPGStartHour needs the first
     * entry's text to begin with a two-digit hour.
     */
    private ArrayList mTimeBlockList;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTimeBlock;
        private View viewCurrentTimeLine;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTimeBlock = itemView.findViewById(R.id.tv_time_block);
            viewCurrentTimeLine = itemView.findViewById(R.id.current_time_line);
        }
    }

    public TimesAdapter(Context context, ArrayList timeBlockList) {
        mContext = context;
        mTimeBlockList = timeBlockList;
    }

    @NonNull
    @Override
    public TimesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_item_time_block, parent, false);
        // Time cells are never focusable, so D-pad focus stays on the programme cells.
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TimesAdapter.ViewHolder holder, int position) {

        holder.tvTimeBlock.setText(String.valueOf(mTimeBlockList.get(position)));

        // The first block is treated as the current hour. At 14:37, minute 37 gives a left margin
        // of 37 × 5 = 185 dp.
        if (position == 0) {
            // Show current time line
            int currentTimeMinutePart = Calendar.getInstance().get(Calendar.MINUTE);

            // The marker is 0.5 dp wide and 40 dp tall, converted to pixels for this display.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f
                            , mContext.getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f
                            , mContext.getResources().getDisplayMetrics()));

            layoutParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (currentTimeMinutePart * 5)
                    , mContext.getResources().getDisplayMetrics()), 0, 0, 0);
            holder.viewCurrentTimeLine.setLayoutParams(layoutParams);
            holder.viewCurrentTimeLine.setVisibility(View.VISIBLE);

        } else {
            // Hide current time line
            holder.viewCurrentTimeLine.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mTimeBlockList.size();
    }

    public void updateAllTimeBlocks(ArrayList timeBlockList) {
        // Equality is checked element by element, so an equal list leaves the current reference in
        // place. Cells already shown keep their text until they are rebound.
        if (!timeBlockList.equals(mTimeBlockList)) {
            mTimeBlockList = timeBlockList;
        }
    }

    /**
     * Reads the first two characters of the first label as the hour, and drops a leading zero. For
     * example, "09:00" gives 9 and "14:00" gives 14. A label shorter than two characters throws,
     * and non-digits make parseInt fail.
     */
    public int getEPGStartHour() {
        String hourStr = mTimeBlockList.get(0).toString().substring(0, 2);
        int startHour;
        if (hourStr.startsWith("0")) {
            startHour = Integer.parseInt(hourStr.substring(1, 2));
        } else {
            startHour = Integer.parseInt(hourStr.substring(0, 2));
        }
        return startHour;
    }

} // End of Class
