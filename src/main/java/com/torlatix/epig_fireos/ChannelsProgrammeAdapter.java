/*
 * Shows a guide as one row per channel, each row holding its own horizontal RecyclerView backed by
 * a ProgrammeAdapter over that channel's programmes. The same time-table window and the same
 * listener are passed into every row. Rows are created once in onCreateViewHolder and then rebound
 * by position. A channel whose programme list is null gets a single placeholder programme instead
 * of an empty row.
 */
package com.torlatix.epig_fireos;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link ChannelsProgrammeAdapter} exposes the programmes of each channel
 * from a {@link List<Channel>} to a {@link androidx.recyclerview.widget.RecyclerView}.
 */
public class ChannelsProgrammeAdapter extends RecyclerView.Adapter<ChannelsProgrammeAdapter.ViewHolder> {

    public static final String TAG = ChannelsProgrammeAdapter.class.getSimpleName();
    private Context mContext;
    private List<Channel> mChannels;
    private UserActionEPGListener mUserActionEPGListener;
    private long mTimeTableStartTimeInMs, mTimeTableEndTimeInMs;
    private View mView;

    /**
     * The same listener instance is added to the horizontal list of every row, so it receives
     * scroll events from all channel rows.
     */
    private RecyclerView.OnScrollListener mOnScrollListener;

    /**
     * The channel list is kept by reference, so later changes to it affect getItemCount and
     * binding.
     */
    public ChannelsProgrammeAdapter(final Context context,
                                    final List<Channel> channels,
                                    final long timeTableStartTimeInMs,
                                    final long timeTableEndTimeInMs,
                                    final RecyclerView.OnScrollListener onScrollListener,
                                    final UserActionEPGListener userActionEPGListener) {
        mContext = context;
        mUserActionEPGListener = userActionEPGListener;
        mChannels = channels;
        mOnScrollListener = onScrollListener;
        mTimeTableStartTimeInMs = timeTableStartTimeInMs;
        mTimeTableEndTimeInMs = timeTableEndTimeInMs;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches row views itself.
        mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_programme_of_channel,
                parent, false);
        ViewHolder vh = new ViewHolder(mView);
        // Each row needs its own layout manager, since one LayoutManager can serve only a single
        // RecyclerView.
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        vh.getRecyclerView().setLayoutManager(horizontalLayoutManager);
        if (mOnScrollListener != null) {
            // Removing before adding keeps the listener from being registered twice on the same
            // list; on a freshly inflated row the removal does nothing.
            vh.getRecyclerView().removeOnScrollListener(mOnScrollListener);
            vh.getRecyclerView().addOnScrollListener(mOnScrollListener);
        }
        return vh;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ProgrammeAdapter programmeAdapter;
        // A null list falls through to the placeholder branch below.
        if (mChannels.get(position).getProgrammeListNext72Hours() != null) {
            programmeAdapter = new ProgrammeAdapter(
                    mContext,
                    position,
                    mChannels.get(position),
                    mChannels.get(position).getProgrammeListNext72Hours(),
                    mTimeTableStartTimeInMs,
                    mTimeTableEndTimeInMs,
                    mUserActionEPGListener
            );
        } else {
            // Placeholder row: one Programme whose title list holds a single notice string, shown
            // with the same time-table bounds as real data.
            ArrayList<Programme> _listProgNoEPG = new ArrayList<>();
            Programme _progNoEPG = new Programme();
            ArrayList<String> _listTitles = new ArrayList<>();
            _listTitles.add("No EPG data available");
            _progNoEPG.setTitle(_listTitles);
            _listProgNoEPG.add(_progNoEPG);
            programmeAdapter = new ProgrammeAdapter(
                    mContext,
                    position,
                    mChannels.get(position),
                    _listProgNoEPG,
                    mTimeTableStartTimeInMs,
                    mTimeTableEndTimeInMs,
                    mUserActionEPGListener
            );
        }

        // The tag is refreshed on each bind because holders are recycled; row 3, for example, gets
        // "rvPoC_3".
        holder.getRecyclerView().setTag("rvPoC_" + position);
        // A new ProgrammeAdapter is built on every bind, replacing whatever a recycled holder
        // showed before.
        holder.getRecyclerView().setAdapter(programmeAdapter);
        RecyclerView.ItemAnimator animator = holder.getRecyclerView().getItemAnimator();
        // Turning off change animations makes item updates redraw in place instead of
        // cross-fading.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)animator).setSupportsChangeAnimations(false);
        }
    }


    @Override
    public int getItemCount() {
        // One row per channel, so an empty channel list shows no rows.
        return mChannels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView mRecyclerView;

        public ViewHolder(View view) {
            super(view);
            // Looks up the nested list by id inside the row layout inflated in onCreateViewHolder.
            mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_programme_of_channel);
        }

        public RecyclerView getRecyclerView() {
            return mRecyclerView;
        }

    }
}
