/*
 * Shows a full-screen EPG dialog over playback. It has a column of channel groups from every M3U,
 * with a Favorites group first when that group has channels, then the channels of the selected
 * group, then a programme grid under date and hour headers. Selecting a group rebuilds the channel
 * list and the grid adapter. Programme rows report focus and channel picks back through the
 * UserActionEPGListener callbacks. Focus fills the info bar, and a pick hands the stream to the
 * player fragment and dismisses the dialog. While started, each local "update" broadcast refreshes
 * the clock, then either rebuilds or pads the rows and restores focus after the next layout.
 */
package com.torlatix.epig_fireos;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GroupAndChannelSelectionDialogFragment extends DialogFragment
        implements UserActionEPGListener {
    /**
     * Used only as the log tag in this class.
     */
    public static final String TAG = "GroupAndChannelSelectionDialogFragment";
    private ChannelsLab channelsLab;
    private VerticalGridView mVgvGroups;
    private RecyclerView rvChannelsInGroup, rvDates, rvTimes, rvProgrammeOfChannels;
    private Context mContext;
    /**
     * Channels of the group currently selected in mVgvGroups. Row i of the programme grid, row i
     * of rvChannelsInGroup and element i here all describe the same channel. It is replaced on
     * every group selection and again by the receiver when the hour changes.
     */
    private ArrayList<Channel> channelsInGroup;
    private LinearLayoutManager linearLayoutManagerChannelsInGroup, linearLayoutManagerProgrammeOfChannels;
    /**
     * M3U index the dialog was opened with, set by newInstance. Together with mGroupIndex and
     * mChannelIndex it lets onReceivedChannelChangeRequest skip a switch to the channel already
     * playing.
     */
    private int m3uIndex;
    private View view;
    /**
     * Flat adapter position of the initial group in mVgvGroups. It is accumulated once in
     * onCreateDialog from the per-M3U group counts.
     */
    private int pos = 0;
    private DatesAdapter datesAdapter;
    private TimesAdapter timesAdapter;
    private ChannelsProgrammeAdapter channelsProgrammeAdapter;
    private CustomArrayObjectAdapter mArrayObjectAdapterGroups,
            mArrayObjectAdapterChannelsInGroup;
    private ItemBridgeAdapter mItemBridgeAdapterGroups, mItemBridgeAdapterChannelsInGroup;
    /**
     * Holds the current time. It is reassigned on each broadcast, and the copy truncated to the
     * hour sets the timetable start.
     */
    private Calendar calendar;
    /**
     * Info bar views. They are bound once in onCreateDialog and cleared and refilled by
     * updateProgrammeInfoBar on every programme focus.
     */
    TextView currentDateAndTime, timeLeft, focusedChannelName,
            focusedProgrammeTitle, focusedProgrammeDescription, tvSeasonAndEpisodeNo,
            tvDirector, tvActor, tvScriptWriter, tvComposer, tvProducer, tvPresenter,
            tvCommentator, tvCountry, tvYear, tvCategory, tvRating, tvStarRating;
    /**
     * startHourEPG is the hour of day of the first timetable column, and the receiver compares it
     * with the clock to tell whether the grid must shift. The two selected indices come from the
     * highlighted group row, or from the favorites constants for Favorites.
     */
    private int startHourEPG, selectedGroupM3UIndex = 0, selectedGroupIndex = 0, selectedChannelIndex = 0;
    /**
     * The two focused indices are written by onFocusedOnAProgramme. The receiver uses the channel
     * index to find the row tagged "rvPoC_<channel>" and the programme index to read that row's
     * programme list.
     */
    private int mGroupIndex, mChannelIndex, focusedProgrammeIndexInLM = 0, focusedProgrammeChannelIndex = 0;
    ImageView programmeImage;
    ProgressBar progressBar;
    /**
     * Epoch milliseconds of the start of the current hour and of the whole hour 76 hours later.
     * Both are passed to every programme adapter as the bounds of the grid.
     */
    private long mTimeTableStartHourInMs, mTimetableEndTimeInMs;
    /**
     * Static reference to the last instance created by newInstance. The first-layout listener in
     * onCreateDialog reads mChannelIndex through it.
     */
    private static GroupAndChannelSelectionDialogFragment frag;
    /**
     * Glide target of the pending info-bar image load. It is cleared at the top of
     * updateProgrammeInfoBar so that an earlier, slower load is cancelled before a new one starts.
     */
    private SimpleTarget<Bitmap> mProgrammeImageTarget;

    /**
     * Caches the context and the ChannelsLab instance. onCreateDialog runs after onCreate and
     * relies on both being set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        channelsLab = ChannelsLab.get(mContext);
    }

    // Factory method to pass arguments to the dialog
    public static GroupAndChannelSelectionDialogFragment newInstance(int m3uIndex, int groupIndex, int channelIndex) {
        // The indices are kept only in fields, not in an arguments Bundle. The new instance is
        // also stored in the static frag, which the first-layout listener reads.
        frag = new GroupAndChannelSelectionDialogFragment();
        frag.m3uIndex = m3uIndex;
        frag.mGroupIndex = groupIndex;
        frag.mChannelIndex = channelIndex;
        return frag;
    }

    /**
     * Builds the whole dialog in one pass. It inflates the layout, binds the views, sets up the
     * date and hour headers, computes the timetable bounds, fills and preselects the group column,
     * wires the selection and scroll listeners, and returns a transparent full-screen Dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_dialog_group_and_channel_selection, null);
        mVgvGroups = (VerticalGridView) view.findViewById(R.id.vgv_groups);
        rvChannelsInGroup = (RecyclerView) view.findViewById(R.id.rv_channels_in_group);
        rvDates = (RecyclerView) view.findViewById(R.id.rv_dates);
        rvTimes = (RecyclerView) view.findViewById(R.id.rv_times);
        rvProgrammeOfChannels = (RecyclerView) view.findViewById(R.id.rv_channels_programme);
        progressBar = (ProgressBar) view.findViewById(R.id.currently_playing_programme_progress_bar_epg);
        programmeImage = (ImageView) view.findViewById(R.id.currently_playing_programme_image_epg);
        currentDateAndTime = (TextView) view.findViewById(R.id.current_date_and_time_epg);
        timeLeft = (TextView) view.findViewById(R.id.time_left_epg);
        // The clock text uses the 12-hour or 24-hour form chosen in UserData.
        String strDate = Utilities.displayTimeInSelectedFormat(Calendar.getInstance().getTime(),
                UserData.getInstance(mContext).isDisplayTimeIn12HourClock());
        currentDateAndTime.setText(strDate);
        focusedChannelName = (TextView) view.findViewById(R.id.focused_channel_name_epg);
        focusedProgrammeTitle = (TextView) view.findViewById(R.id.focused_programme_title_epg);
        focusedProgrammeDescription = (TextView) view.findViewById(R.id.focused_programme_description_epg);
        tvSeasonAndEpisodeNo = (TextView) view.findViewById(R.id.tvSeasonAndEpisodeNo_epg);
        tvDirector = (TextView) view.findViewById(R.id.tvDirector_epg);
        tvActor = (TextView) view.findViewById(R.id.tvActor_epg);
        tvScriptWriter = (TextView) view.findViewById(R.id.tvScriptWriter_epg);
        tvComposer = (TextView) view.findViewById(R.id.tvComposer_epg);
        tvProducer = (TextView) view.findViewById(R.id.tvProducer_epg);
        tvPresenter = (TextView) view.findViewById(R.id.tvPresenter_epg);
        tvCommentator = (TextView) view.findViewById(R.id.tvCommentator_epg);
        tvCountry = (TextView) view.findViewById(R.id.tvCountry_epg);
        tvYear = (TextView) view.findViewById(R.id.tvYear_epg);
        tvCategory = (TextView) view.findViewById(R.id.tvCategory_epg);
        tvRating = (TextView) view.findViewById(R.id.tvRating_epg);
        tvStarRating = (TextView) view.findViewById(R.id.tvStarRating_epg);
        // The hour header is built from Utilities.createTimeBlocks. Its adapter supplies the start
        // hour kept in startHourEPG, which the receiver later compares against the clock.
        timesAdapter = new TimesAdapter(mContext, Utilities.createTimeBlocks());
        LinearLayoutManager linearLayoutManagerTimes = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvTimes.setLayoutManager(linearLayoutManagerTimes);
        rvTimes.setAdapter(timesAdapter);
        // The headers cannot take focus, so D-pad focus stays in the group column and the
        // programme grid. The headers move only through the scroll listeners.
        rvTimes.setFocusable(false);
        rvTimes.setFocusableInTouchMode(false);
        startHourEPG = timesAdapter.getEPGStartHour();
        calendar = Calendar.getInstance();
        // Truncates to the hour. For example, 14:37:12.500 becomes 14:00:00.000 of the same day,
        // and that value becomes mTimeTableStartHourInMs.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        mTimeTableStartHourInMs = calendar.getTimeInMillis();
        Calendar _cal = Calendar.getInstance();
        // The end bound is taken from a fresh Calendar and truncated the same way. Starting at
        // 14:37 on day 1, adding 76 hours gives 18:37 on day 4, and truncation gives 18:00.
        _cal.add(Calendar.HOUR_OF_DAY, 76); // add 76 hours
        _cal.set(Calendar.MINUTE, 0);
        _cal.set(Calendar.SECOND, 0);
        _cal.set(Calendar.MILLISECOND, 0);
        mTimetableEndTimeInMs = _cal.getTime().getTime();  //3 days 4 hours
        datesAdapter = new DatesAdapter(mContext, Utilities.createDateBlocks());
        LinearLayoutManager linearLayoutManagerDates = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvDates.setLayoutManager(linearLayoutManagerDates);
        rvDates.setAdapter(datesAdapter);
        rvDates.setFocusable(false);
        rvDates.setFocusableInTouchMode(false);
        // Vertical list of channel rows. Each row is a PersistentFocusWrapper whose first child is
        // the row's own horizontal RecyclerView, as the casts in scrollListener and in the
        // receiver expect.
        linearLayoutManagerProgrammeOfChannels = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvProgrammeOfChannels.setLayoutManager(linearLayoutManagerProgrammeOfChannels);
        // One decoration instance serves both lists, so channel names and programme rows get the
        // same dividers.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext,
                DividerItemDecoration.VERTICAL);
        rvProgrammeOfChannels.addItemDecoration(dividerItemDecoration);
        rvChannelsInGroup.addItemDecoration(dividerItemDecoration);
        mArrayObjectAdapterGroups = new CustomArrayObjectAdapter(new GroupTitleRowPresenter(mContext, this));
        // Groups from every M3U are appended in the index order of ChannelsLab's map, skipping
        // null lists. The flat positions this produces are the ones the initial-selection sum
        // below reproduces.
        for (int i = 0; i < channelsLab.getM3Us().size(); i++) {
            List<Group> groups = channelsLab.getM3Us().valueAt(i);
            if (groups != null) {
                for (int k = 0; k < groups.size(); k++) {
                    mArrayObjectAdapterGroups.add(groups.get(k));
                }
            }
        }
        Group favoritesGroup = channelsLab.getFavoritesGroup();
        // Favorites is inserted at position 0 only when it has channels. That shifts every other
        // group down by one, which is why the position sum adds one in the same case.
        if (favoritesGroup.getChannels().size() > 0) {
            mArrayObjectAdapterGroups.add(0, favoritesGroup);
        }
        mItemBridgeAdapterGroups = new ItemBridgeAdapter(mArrayObjectAdapterGroups);
        mVgvGroups.setAdapter(mItemBridgeAdapterGroups);
        mVgvGroups.setNumColumns(1);
        mVgvGroups.setFocusable(true);
        mVgvGroups.setFocusableInTouchMode(true);
        if (mGroupIndex == Constants.GROUP_INDEX_FAVORITES) {
            mVgvGroups.setSelectedPosition(0);
        } else {
            // Sums the group counts of all M3Us before m3uIndex, then adds mGroupIndex. For
            // example, with 5 groups in M3U 0, m3uIndex 1 and mGroupIndex 2, pos becomes 7, or 8
            // when Favorites is shown.
            for (int z = 0; z <= m3uIndex; z++) {
                if (z == m3uIndex) {
                    pos += mGroupIndex;
                } else {
                    pos += channelsLab.getM3Us().valueAt(z).size();
                }
            }
            if (favoritesGroup.getChannels().size() > 0) {
                pos++;
            }
            mVgvGroups.setSelectedPosition(pos);
        }
        // One layout manager is created here and reassigned to rvChannelsInGroup on each group
        // selection. Its vertical offset is what the grid's scroll listener drives.
        linearLayoutManagerChannelsInGroup = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mVgvGroups.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent,
                                                  final RecyclerView.ViewHolder child, final int position, int subposition) {
                Log.i(TAG, "***** onChildViewHolderSelected. position: "+position);

                super.onChildViewHolderSelected(parent, child, position, subposition);
                // Each selected group row rebuilds the channel list and the programme grid from
                // scratch with new adapters, so scroll positions and focus in the grid start over.
                if (child != null) {
                    channelsInGroup = new ArrayList<>();
                    // The M3U index is parsed from the row's tvM3UIndex text, and the group is
                    // looked up by its title inside that M3U.
                    selectedGroupM3UIndex = Integer.parseInt(((GroupTitleRowPresenter.GroupTitleRowView) child.itemView).tvM3UIndex.getText().toString());
                    String groupTitle = ((GroupTitleRowPresenter.GroupTitleRowView) child.itemView).tvGroupTitle.getText().toString();
                    int groupIndexInM3U = channelsLab.getGroupIndexByTitle(selectedGroupM3UIndex, groupTitle);
                    selectedGroupIndex = groupIndexInM3U;
                    // A row titled "Favorites" in any letter case overrides the title lookup. It
                    // takes the favorites channel list and the favorites constants for both
                    // indices.
                    if (groupTitle.equalsIgnoreCase("Favorites")) {
                        channelsInGroup = channelsLab.getFavoritesGroup().getChannels();
                        selectedGroupIndex = Constants.GROUP_INDEX_FAVORITES;
                        selectedGroupM3UIndex = Constants.M3U_INDEX_FAVORITES;
                    } else {
                        channelsInGroup = channelsLab.getGroupByIndex(selectedGroupM3UIndex, groupIndexInM3U).getChannels();
                    }
                    mArrayObjectAdapterChannelsInGroup = new CustomArrayObjectAdapter(new ChannelTitleAndLogoRowPresenter(mContext));
                    mArrayObjectAdapterChannelsInGroup.replaceAll(channelsInGroup);
                    mItemBridgeAdapterChannelsInGroup = new ItemBridgeAdapter(mArrayObjectAdapterChannelsInGroup);
                    rvChannelsInGroup.setLayoutManager(linearLayoutManagerChannelsInGroup);
                    rvChannelsInGroup.setAdapter(mItemBridgeAdapterChannelsInGroup);
                    // The channel column cannot take focus. It only follows the grid vertically.
                    rvChannelsInGroup.setFocusable(false);
                    rvChannelsInGroup.setFocusableInTouchMode(false);
                    // The grid adapter receives scrollListener and this fragment. Horizontal
                    // scrolls can therefore be mirrored across rows, and focus and pick events
                    // come back through the UserActionEPGListener methods.
                    channelsProgrammeAdapter = new ChannelsProgrammeAdapter(mContext, channelsInGroup,
                            mTimeTableStartHourInMs, mTimetableEndTimeInMs, scrollListener, GroupAndChannelSelectionDialogFragment.this);
                    rvProgrammeOfChannels.setAdapter(channelsProgrammeAdapter);
                }
            }
        });
        rvTimes.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the date header level with the hour header by scrolling it the same
                // distance.
                rvDates.scrollBy(dx, dy);
            }
        });
        rvProgrammeOfChannels.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Vertical scrolling of the grid moves the channel column by the same dy only.
                // This keeps each name beside its programme row.
                rvChannelsInGroup.scrollBy(0, dy);
            }
        });

        // Scroll to and focus the first programme of the channel passed to newInstance
        rvProgrammeOfChannels.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs once after the first layout. When the requested channel is beyond
                        // the attached rows, the grid scrolls down by 40dp per channel index, so
                        // index 20 at density 2.0 scrolls 1600px. The row's first programme is
                        // then looked up by its tag and focused.
                        if(frag.mChannelIndex > rvProgrammeOfChannels.getLayoutManager().getChildCount()) {
                            rvProgrammeOfChannels.scrollBy(0, (int) TypedValue.applyDimension
                                    (TypedValue.COMPLEX_UNIT_DIP, frag.mChannelIndex * 40,
                                            mContext.getResources().getDisplayMetrics()));
                        }
                        RelativeLayout rl = (RelativeLayout) rvProgrammeOfChannels.findViewWithTag
                                ("rvPoC_"+frag.mChannelIndex + "_programme_0");
                        if(rl != null) {
                            rl.requestFocus();
                        }
                        // Removing the listener makes it one-shot, so later layouts do not pull
                        // focus back to the starting channel.
                        rvProgrammeOfChannels.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(view);
        // A transparent window background and MATCH_PARENT layout make the inflated view fill the
        // screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means "update" broadcasts that arrive while
        // the dialog is stopped are never seen.
        Log.i(TAG, "registering receiver in onStart");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("update"));
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "unregistering receiver in onStop");
        // Pairs with the registration in onStart.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Shared listener handed to ChannelsProgrammeAdapter. When a row it listens on scrolls, it
     * moves the hour header, and through it the date header, plus every other attached row by the
     * same amount, so the grid's time columns stay aligned.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            rvTimes.scrollBy(dx, dy);
            scrollAllRecyclerView(recyclerView, dx, dy);
        }
        private void scrollAllRecyclerView(RecyclerView rv, int dx, int dy) {
            // Only rows currently attached to the layout manager are moved, and the row that
            // scrolled is skipped.
            for (int i = 0; i < linearLayoutManagerProgrammeOfChannels.getChildCount(); i++) {
                PersistentFocusWrapper persistentFocusWrapper = (PersistentFocusWrapper) linearLayoutManagerProgrammeOfChannels.getChildAt(i);
                RecyclerView rv1 = (RecyclerView) persistentFocusWrapper.getChildAt(0);
                if (rv1 != rv)
                    scroll(rv1, dx, dy);
            }
        }
        private void scroll(RecyclerView rv, int dx, int dy) {
            // The listener is detached from the target row while scrollBy runs. Otherwise the
            // programmatic scroll would call onScrolled on it again and fan out across all rows
            // recursively. It is reattached afterwards.
            rv.removeOnScrollListener(this);
            rv.scrollBy(dx, dy);
            rv.addOnScrollListener(this);
        }
    };


    /**
     * Runs on each local "update" broadcast while registered, from onStart to onStop. It
     * refreshes the clock and hour header, then either rebuilds or pads the programme rows. Focus
     * is restored after the next layout, because the rows are not laid out yet when this method
     * returns.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refresh the clock, the time bar and the programme lists, then restore focus
            calendar = Calendar.getInstance();
            String strDate = Utilities.displayTimeInSelectedFormat(calendar.getTime(),
                    UserData.getInstance(mContext).isDisplayTimeIn12HourClock());
            currentDateAndTime.setText(strDate);
            timesAdapter.updateAllTimeBlocks(Utilities.createTimeBlocks());
            timesAdapter.notifyDataSetChanged();
            // Captures the state of the focused row before anything changes: the start of its
            // first programme, the focused programme, the next programme (start times in seconds)
            // and the focused child's layout position. Each stays 0 when it is not available.
            int startUtcFirstItem = 0, startUtcFocusedItem = 0, startUtcNextItemToFocusedItem = 0, focusedItemPosInLM = 0;
            // The focused row is found by its tag. This gives null when that channel's row is not
            // attached, and then focus is not restored.
            RecyclerView rvFocused = ((RecyclerView) view.findViewWithTag("rvPoC_" + focusedProgrammeChannelIndex));
            if (rvFocused != null) {
                ArrayList<Programme> list = ((ProgrammeAdapter) rvFocused.getAdapter()).getProgrammeList();
                if (list != null && list.get(0) != null && list.get(0).getStart_utc() != null) {
                    startUtcFirstItem =  list.get(0).getStart_utc();
                    startUtcFocusedItem = list.get(focusedProgrammeIndexInLM).getStart_utc();
                    // The next programme's start is read only when an element exists after the
                    // focused index.
                    if(focusedProgrammeIndexInLM + 1 <= (list.size()-1) && list.get(focusedProgrammeIndexInLM + 1) != null) {
                        startUtcNextItemToFocusedItem = list.get(focusedProgrammeIndexInLM + 1).getStart_utc();
                    }
                }

                View focusedView = rvFocused.getLayoutManager().getFocusedChild();
                // Layout position of whichever child currently holds focus in that row.
                focusedItemPosInLM = rvFocused.getChildLayoutPosition(focusedView);

            }
            // The hour has changed, so the timetable now starts at the new hour. Every attached
            // row gets a fresh ProgrammeAdapter with the new bounds, which can drop the programmes
            // that were leading the row.
            if (startHourEPG != calendar.get(Calendar.HOUR_OF_DAY)) {
                startHourEPG = calendar.get(Calendar.HOUR_OF_DAY);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                mTimeTableStartHourInMs = calendar.getTimeInMillis();
                Calendar _cal = Calendar.getInstance();
                _cal.add(Calendar.HOUR_OF_DAY, 76); // add 76 hours
                _cal.set(Calendar.MINUTE, 0);
                _cal.set(Calendar.SECOND, 0);
                _cal.set(Calendar.MILLISECOND, 0);
                mTimetableEndTimeInMs = _cal.getTime().getTime();
                // The channel list is reloaded from ChannelsLab using the stored selection
                // indices, so element i matches grid position i again.
                channelsInGroup = channelsLab.getGroupByIndex(selectedGroupM3UIndex, selectedGroupIndex).getChannels();
                // findViewByPosition returns null for a channel whose row isn't laid out, and the
                // null check skips those. The row at position i is paired with channel i of
                // channelsInGroup.
                for (int i=0; i<rvProgrammeOfChannels.getLayoutManager().getItemCount(); i++) {
                    PersistentFocusWrapper persistentFocusWrapper =
                            (PersistentFocusWrapper) rvProgrammeOfChannels.getLayoutManager().findViewByPosition(i);
                    if(persistentFocusWrapper != null) {
                        RecyclerView rv = (RecyclerView) persistentFocusWrapper.getChildAt(0);
                        if (rv != null &&
                                channelsInGroup.get(i).getProgrammeListNext72Hours() != null) {
                            ProgrammeAdapter programmeAdapter = new ProgrammeAdapter(
                                    mContext, i, channelsInGroup.get(i),
                                    channelsInGroup.get(i).getProgrammeListNext72Hours(),
                                    mTimeTableStartHourInMs, mTimetableEndTimeInMs,
                                    GroupAndChannelSelectionDialogFragment.this);
                            rv.setAdapter(programmeAdapter);
                        }
                    }
                }
                // Effectively final copies, so the anonymous layout listener can read the captured
                // values.
                int finalStartUtcFirstItem = startUtcFirstItem;
                int finalFocusedItemPosInLM = focusedItemPosInLM;
                int finalStartUtcFocusedItem = startUtcFocusedItem;
                if(rvFocused != null) {
                    rvFocused.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    int startUtcOfFirstProgrammeAfterUpdate =
                                            ((ProgrammeAdapter) rvFocused.getAdapter()).
                                                    getProgrammeAtPosition(0).getStart_utc();
                                    // When the first programme changed, a leading item fell off
                                    // the row. Focus moves one position left of the old one, or to
                                    // the first child when the old position was 0 or the left
                                    // neighbour is not laid out.
                                    if(startUtcOfFirstProgrammeAfterUpdate != finalStartUtcFirstItem) {
                                        if (finalFocusedItemPosInLM > 0) {
                                            if(rvFocused.getLayoutManager().findViewByPosition(finalFocusedItemPosInLM-1) != null){
                                                rvFocused.getLayoutManager().findViewByPosition(finalFocusedItemPosInLM-1).requestFocus();
                                            } else {
                                                rvFocused.getLayoutManager().getChildAt(0).requestFocus();
                                            }
                                        } else {
                                            rvFocused.getLayoutManager().getChildAt(0).requestFocus();
                                        }
                                    } else {
                                        // The first programme is unchanged. Focus returns to the
                                        // same position if it is laid out. Otherwise the attached
                                        // children are searched for the saved start time held in
                                        // each item's hidden text view, where "No EPG" counts as
                                        // 0.
                                        if (rvFocused.getLayoutManager().findViewByPosition(finalFocusedItemPosInLM) != null) {
                                            rvFocused.getLayoutManager().findViewByPosition(finalFocusedItemPosInLM).requestFocus();
                                        } else {
                                            boolean isNewIndexFound = false;
                                            for (int i = 0; i < rvFocused.getLayoutManager().getChildCount(); i++) {
                                                RelativeLayout relativeLayout = (RelativeLayout)
                                                        rvFocused.getLayoutManager().getChildAt(i);
                                                int pst;
                                                if (!((TextView) relativeLayout.findViewById(
                                                        R.id.tv_programme_start_date_time_utc_invisible))
                                                        .getText().toString().equalsIgnoreCase("No EPG")) {
                                                    pst = Integer.parseInt(((TextView)
                                                            relativeLayout.findViewById(
                                                                    R.id.tv_programme_start_date_time_utc_invisible))
                                                            .getText().toString());
                                                } else {
                                                    pst = 0;
                                                }
                                                // The search does not stop at a match, so when
                                                // several children match, the last one requested
                                                // keeps focus. With no match, the first child is
                                                // focused.
                                                if (pst == finalStartUtcFocusedItem) {
                                                    isNewIndexFound = true;
                                                    rvFocused.getLayoutManager().getChildAt(i).requestFocus();
                                                }
                                            }
                                            if (!isNewIndexFound) {
                                                rvFocused.getLayoutManager().getChildAt(0).requestFocus();
                                            }
                                        }
                                    }
                                    rvFocused.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });
                } else {
                    Log.i(TAG, "***** rv NULL");
                }
            } else {
                // Same hour: rows keep their adapters. Each attached row that has programmes gets
                // a padding programme appended at the end and is redrawn.
                for (int i=0; i<rvProgrammeOfChannels.getLayoutManager().getItemCount(); i++) {
                    PersistentFocusWrapper persistentFocusWrapper =
                            (PersistentFocusWrapper) rvProgrammeOfChannels.getLayoutManager().findViewByPosition(i);
                    if(persistentFocusWrapper != null) {
                        RecyclerView rv = (RecyclerView) persistentFocusWrapper.getChildAt(0);
                        if (rv != null &&
                                channelsInGroup.get(i).getProgrammeListNext72Hours() != null) {
                            ProgrammeAdapter adapter = (ProgrammeAdapter) rv.getAdapter();
                            adapter.addPaddingProgrammeToTheEnd();
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                int finalFocusedItemPosInLM = focusedItemPosInLM;
                int finalStartUtcNextItemToFocusedItem = startUtcNextItemToFocusedItem;
                if(rvFocused != null) {
                    rvFocused.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if(rvFocused.getLayoutManager().findViewByPosition(finalFocusedItemPosInLM) != null) {
                                        RelativeLayout relativeLayout, relativeLayoutItemLostFocus = null;
                                        // When the programme after the focused one has already
                                        // begun, because its start in seconds times 1000 is
                                        // earlier than now, focus moves to that next item.
                                        // Otherwise focus stays at the captured position.
                                        if(finalStartUtcNextItemToFocusedItem != 0) {
                                            if((finalStartUtcNextItemToFocusedItem * 1000L) <
                                                    System.currentTimeMillis()) {
                                                relativeLayout = (RelativeLayout)
                                                        rvFocused.getLayoutManager().findViewByPosition(finalFocusedItemPosInLM + 1);
                                                relativeLayoutItemLostFocus = (RelativeLayout)
                                                        rvFocused.getLayoutManager().findViewByPosition(finalFocusedItemPosInLM);
                                            } else {
                                                relativeLayout = (RelativeLayout)
                                                        rvFocused.getLayoutManager().findViewByPosition(finalFocusedItemPosInLM);
                                            }
                                        } else {
                                            relativeLayout = (RelativeLayout)
                                                    rvFocused.getLayoutManager().findViewByPosition(finalFocusedItemPosInLM);
                                        }
                                        if (relativeLayout != null) {
                                            if (relativeLayoutItemLostFocus != null) {
                                                // The item that lost focus is recoloured and made
                                                // unfocusable, so D-pad navigation cannot land on it
                                                // again.
                                                relativeLayoutItemLostFocus.setBackgroundColor(mContext.getResources().
                                                        getColor(R.color.lb_playback_background_progress_color));
                                                relativeLayoutItemLostFocus.setFocusable(false);
                                                relativeLayoutItemLostFocus.setFocusableInTouchMode(false);
                                            }
                                            relativeLayout.requestFocus();
                                        }
                                    } else {
                                        // The captured position isn't laid out, so the focused
                                        // programme is found again by its start time among those
                                        // that are attached.
                                        ArrayList<Programme> list = ((ProgrammeAdapter) rvFocused.getAdapter()).getProgrammeList();
                                        int startUtcFocusedItem = list.get(focusedProgrammeIndexInLM).getStart_utc();
                                        RelativeLayout relativeLayout;
                                        for(int i=0; i < rvFocused.getLayoutManager().getChildCount(); i++) {
                                            relativeLayout = (RelativeLayout) rvFocused.getLayoutManager().getChildAt(i);
                                            int pst;
                                            if(!((TextView) relativeLayout.findViewById(R.id.tv_programme_start_date_time_utc_invisible)).getText().toString().equalsIgnoreCase("No EPG")) {
                                                pst = Integer.parseInt(
                                                        ((TextView) relativeLayout.findViewById(R.id.tv_programme_start_date_time_utc_invisible)).getText().toString());
                                            } else {
                                                pst = 0;
                                            }
                                            if(pst == startUtcFocusedItem) {
                                                rvFocused.getLayoutManager().getChildAt(i).requestFocus();
                                            }
                                        }
                                    }
                                    // Each focus-restoring listener removes itself after one
                                    // layout, so it runs for this broadcast only.
                                    rvFocused.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });
                }
            }
        }
    };

    // UserActionEPGListener callbacks

    @Override
    public void onReceivedChannelChangeRequest(int index) {
        // index is a position in the selected group's channel list. The player fragment is found
        // by the tag "playbackvideofragment", and its playerAdapter, mTransportControlGlue and EPG
        // fragment are used directly.
        Log.i(TAG, "onReceivedChannelChangeRequest");
        // Nothing happens when the chosen channel index, the selected group and its M3U all equal
        // the ones the dialog was opened with.
        if(mChannelIndex != index || selectedGroupIndex != mGroupIndex || selectedGroupM3UIndex != m3uIndex) {
            // Exit the fragment
            GroupAndChannelSelectionDialogFragment.this.dismiss();
            // Play the requested channel
            BKD_PlayerVideoFragment frag = (BKD_PlayerVideoFragment)
                    getActivity().getSupportFragmentManager().findFragmentByTag("playbackvideofragment");
            // Pause whatever is playing before attempting to play new URI
            frag.playerAdapter.pause();
            frag.isKeyPressFromDialogFragment = true;
            selectedChannelIndex = index;
            // The channel comes from ChannelsLab through the stored selection indices, not from
            // channelsInGroup. Favorites therefore goes through the favorites constants here.
            Channel channel = channelsLab.getGroupByIndex(selectedGroupM3UIndex, selectedGroupIndex)
                    .getChannels().get(selectedChannelIndex);
            // The stream is replaced only after pause, and playback starts once the new source has
            // been prepared.
            frag.playerAdapter.setDataSource(Uri.parse(channel.getStreamUrl()));
            // Start playing once the playback has been prepared
            frag.mTransportControlGlue.playWhenPrepared();
            // Update the indices held by the player fragment, the activity and the channel EPG fragment
            frag.mIndexOfM3U = selectedGroupM3UIndex;
            // The same M3U index, group index, title and channel index are copied into the player
            // fragment, the PlaybackActivity and the channel EPG fragment, so all three agree on
            // what is playing.
            frag.mGroupIndex = selectedGroupIndex;
            frag.mGroupTitle = channel.getGroupTitle();
            frag.mChannelIndexInGroup = selectedChannelIndex; // Channel index in a group
            ((PlaybackActivity) getActivity()).mGroupTitle = channel.getGroupTitle();
            ((PlaybackActivity) getActivity()).mIndexOfM3U = selectedGroupM3UIndex;
            ((PlaybackActivity) getActivity()).mGroupIndex = selectedGroupIndex;
            ((PlaybackActivity) getActivity()).mChannelIndexInGroup = selectedChannelIndex;
            frag.getBKD_ChannelEPGFragment().mIndexOfM3U = selectedGroupM3UIndex;
            frag.getBKD_ChannelEPGFragment().mGroupIndex = selectedGroupIndex;
            frag.getBKD_ChannelEPGFragment().mGroupTitle = channelsLab.getGroupByIndex(selectedGroupM3UIndex, selectedGroupIndex).getTitle();
            frag.getBKD_ChannelEPGFragment().mChannelIndexInGroup = selectedChannelIndex;
            // The EPG fragment's grid selection is moved to the new channel before updateMe
            // refreshes it.
            frag.getBKD_ChannelEPGFragment().mHGV.setSelectedPosition(selectedChannelIndex);
            frag.getBKD_ChannelEPGFragment().updateMe();
        }
    }

    @Override
    public void onChannelMarkedForAutoSwitch(int index) {
        // Channel auto-switch marks are only logged in this dialog.
        Log.i(TAG, "onChannelMarkedForAutoSwitch");
    }

    @Override
    public void onFocusedOnAProgramme(int posProgramme, int posChannel, int startTimeUtc) {
        // The focused programme's position and channel are stored for the receiver's focus
        // restore, then the info bar is refreshed for it.
        focusedProgrammeIndexInLM = posProgramme;
        focusedProgrammeChannelIndex = posChannel;
        updateProgrammeInfoBar(focusedProgrammeChannelIndex, startTimeUtc);
    }

    /**
     * Group focus events are ignored here. Group changes are handled by the selection listener on
     * mVgvGroups.
     */
    @Override
    public void onFocusedOnAGroup(int pos) {

    }

    /**
     * Clears every info-bar field first so nothing from the previous programme remains. It then
     * finds the channel in channelsInGroup and its first programme whose start equals
     * startTimeUtc, and fills the progress bar, times, texts, image and credits from that
     * programme.
     */
    private void updateProgrammeInfoBar(int focusedProgrammeChannelIndex, int startTimeUtc) {
        // Clearing EPG programme bar default images and texts, and cancelling a pending image
        Glide.with(mContext).clear(mProgrammeImageTarget);
        programmeImage.setImageBitmap(null);
        focusedChannelName.setText(null);
        focusedProgrammeTitle.setText(null);
        focusedProgrammeDescription.setText(null);
        tvSeasonAndEpisodeNo.setText(null);
        tvDirector.setText(null);
        tvActor.setText(null);
        tvScriptWriter.setText(null);
        tvComposer.setText(null);
        tvProducer.setText(null);
        tvPresenter.setText(null);
        tvCommentator.setText(null);
        tvCountry.setText(null);
        tvYear.setText(null);
        tvCategory.setText(null);
        tvRating.setText(null);
        tvStarRating.setText(null);
        Programme programmeToBeDisplayed;
        // focusedProgrammeChannelIndex must be a valid position in channelsInGroup, the same list
        // the grid rows were built from.
        Channel channel = channelsInGroup.get(focusedProgrammeChannelIndex);
        if (channel != null) {
            if (channel.getProgrammeListNext72Hours() != null) {
                focusedChannelName.setText(channel.getTvgName() + " - ");
                programmeToBeDisplayed = null;
                // Linear search on the start time in seconds. The first programme that matches
                // wins.
                for(int i=0;i<channel.getProgrammeListNext72Hours().size();i++) {
                    Programme _prog = channel.getProgrammeListNext72Hours().get(i);
                    if(_prog.getStart_utc() == startTimeUtc) {
                        programmeToBeDisplayed = _prog;
                        break;
                    }
                }
                if (programmeToBeDisplayed != null) {
                    // Check if programme we've landed on is the current (active) one and add time left to the header and progress bar accordingly
                    if (programmeToBeDisplayed.getStart_utc() * 1000L <= System.currentTimeMillis() &&
                            programmeToBeDisplayed.getStop_utc() * 1000L > System.currentTimeMillis()) {  // if it's running
                        // Worked case: start at 0s, stop at 3600s and now at 900s gives duration
                        // 3,600,000 ms, elapsed 900,000, left 2,700,000, so "Time left: 00:45"
                        // with progress 25.
                        long durationInMs = (programmeToBeDisplayed.getStop_utc() * 1000L)
                                - (programmeToBeDisplayed.getStart_utc() * 1000L);
                        long elapsedTimeInMs =
                                (System.currentTimeMillis() - (programmeToBeDisplayed.getStart_utc() * 1000L));
                        long timeLeftInMs = durationInMs - elapsedTimeInMs;
                        long startsInInMs = (programmeToBeDisplayed.getStart_utc() * 1000L)
                                - System.currentTimeMillis();
                        // Hours are not capped, and minutes are taken modulo 60. For example, 150
                        // minutes left prints as "02:30".
                        String strTimeLeft = String.format("%02d:%02d",
                                TimeUnit.MILLISECONDS.toHours(timeLeftInMs),
                                TimeUnit.MILLISECONDS.toMinutes(timeLeftInMs) % TimeUnit.HOURS.toMinutes(1));
                        String strStartsIn = String.format("%02d:%02d",
                                TimeUnit.MILLISECONDS.toHours(startsInInMs),
                                TimeUnit.MILLISECONDS.toMinutes(startsInInMs) % TimeUnit.HOURS.toMinutes(1));
                        float ratio = (float)elapsedTimeInMs / (float)durationInMs;
                        int percentage = (int) (ratio * 100.0f);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(percentage);
                        timeLeft.setVisibility(View.VISIBLE);
                        timeLeft.setText("Time left: " + strTimeLeft);
                    } else {  // if it isn't running now
                        // Not running: the label uses start minus now. A programme 90 minutes
                        // ahead shows "Starts in 01:30", while the progress value comes from the
                        // same elapsed/duration ratio as above.
                        long durationInMs = (programmeToBeDisplayed.getStop_utc() * 1000L)
                                - (programmeToBeDisplayed.getStart_utc() * 1000L);
                        long elapsedTimeInMs =
                                (System.currentTimeMillis() - (programmeToBeDisplayed.getStart_utc() * 1000L));
                        long timeLeftInMs = durationInMs - elapsedTimeInMs;
                        long startsInInMs = (programmeToBeDisplayed.getStart_utc() * 1000L)
                                - System.currentTimeMillis();
                        String strTimeLeft = String.format("%02d:%02d",
                                TimeUnit.MILLISECONDS.toHours(timeLeftInMs),
                                TimeUnit.MILLISECONDS.toMinutes(timeLeftInMs) % TimeUnit.HOURS.toMinutes(1));
                        String strStartsIn = String.format("%02d:%02d",
                                TimeUnit.MILLISECONDS.toHours(startsInInMs),
                                TimeUnit.MILLISECONDS.toMinutes(startsInInMs) % TimeUnit.HOURS.toMinutes(1));
                        float ratio = (float)elapsedTimeInMs / (float)durationInMs;
                        int percentage = (int) (ratio * 100.0f);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(percentage);
                        timeLeft.setVisibility(View.VISIBLE);
                        timeLeft.setText("Starts in " + strStartsIn);
                    }
                    // The title shown is the first entry of the programme's title list.
                    focusedProgrammeTitle.setText(programmeToBeDisplayed.getTitle().get(0));
                    focusedProgrammeDescription.setText(programmeToBeDisplayed.getDesc());
                    // Load either programme icon or at least channel logo into ImageView
                    if (programmeToBeDisplayed.getIcon() != null) {
                        mProgrammeImageTarget = Glide.with(mContext).asBitmap().load(programmeToBeDisplayed.getIcon())
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        programmeImage.setImageBitmap(resource);
                                    }
                                });
                    } else {
                        mProgrammeImageTarget = Glide.with(mContext).asBitmap().load(channel.getTvgLogo()).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                programmeImage.setImageBitmap(resource);
                            }
                        });
                    }
                    // Season and episode text is produced by Utilities.parseSeasonAndEpisode, and
                    // the view is hidden when there is no episode number.
                    if (programmeToBeDisplayed.getEpisode_num() != null) {
                        tvSeasonAndEpisodeNo.setVisibility(View.VISIBLE);
                        tvSeasonAndEpisodeNo.setText(
                                Utilities.parseSeasonAndEpisode(programmeToBeDisplayed.getEpisode_num()));
                    } else {
                        tvSeasonAndEpisodeNo.setVisibility(View.GONE);
                    }
                    // Each credit role is shown as its label followed by names joined with ", ",
                    // so actors [A, B] give "Actor: A, B". A null list hides that role. When
                    // credits are absent, the views keep their previous visibility but their texts
                    // were already cleared.
                    if (programmeToBeDisplayed.getCredits() != null) {
                        if (programmeToBeDisplayed.getCredits().getDirector() != null) {
                            tvDirector.setVisibility(View.VISIBLE);
                            for (int i = 0; i < programmeToBeDisplayed.getCredits().getDirector().size(); i++) {
                                if (i == 0) {
                                    tvDirector.setText("Director: " + programmeToBeDisplayed.getCredits().getDirector().get(0));
                                } else {
                                    tvDirector.setText(tvDirector.getText() + ", " + programmeToBeDisplayed.getCredits().getDirector().get(i));
                                }
                            }
                        } else {
                            tvDirector.setVisibility(View.GONE);
                        }
                        if (programmeToBeDisplayed.getCredits().getActor() != null) {
                            tvActor.setVisibility(View.VISIBLE);
                            for (int i = 0; i < programmeToBeDisplayed.getCredits().getActor().size(); i++) {
                                if (i == 0) {
                                    tvActor.setText("Actor: " + programmeToBeDisplayed.getCredits().getActor().get(0));
                                } else {
                                    tvActor.setText(tvActor.getText() + ", " + programmeToBeDisplayed.getCredits().getActor().get(i));
                                }
                            }
                        } else {
                            tvActor.setVisibility(View.GONE);
                        }
                        if (programmeToBeDisplayed.getCredits().getScript_writer() != null) {
                            tvScriptWriter.setVisibility(View.VISIBLE);
                            for (int i = 0; i < programmeToBeDisplayed.getCredits().getScript_writer().size(); i++) {
                                if (i == 0) {
                                    tvScriptWriter.setText("Script writer: " + programmeToBeDisplayed.getCredits().getScript_writer().get(0));
                                } else {
                                    tvScriptWriter.setText(tvScriptWriter.getText() + ", " + programmeToBeDisplayed.getCredits().getScript_writer().get(i));
                                }
                            }
                        } else {
                            tvScriptWriter.setVisibility(View.GONE);
                        }
                        if (programmeToBeDisplayed.getCredits().getComposer() != null) {
                            tvComposer.setVisibility(View.VISIBLE);
                            for (int i = 0; i < programmeToBeDisplayed.getCredits().getComposer().size(); i++) {
                                if (i == 0) {
                                    tvComposer.setText("Composer: " + programmeToBeDisplayed.getCredits().getComposer().get(0));
                                } else {
                                    tvComposer.setText(tvComposer.getText() + ", " + programmeToBeDisplayed.getCredits().getComposer().get(i));
                                }
                            }
                        } else {
                            tvComposer.setVisibility(View.GONE);
                        }
                        if (programmeToBeDisplayed.getCredits().getProducer() != null) {
                            tvProducer.setVisibility(View.VISIBLE);
                            for (int i = 0; i < programmeToBeDisplayed.getCredits().getProducer().size(); i++) {
                                if (i == 0) {
                                    tvProducer.setText("Producer: " + programmeToBeDisplayed.getCredits().getProducer().get(0));
                                } else {
                                    tvProducer.setText(tvProducer.getText() + ", " + programmeToBeDisplayed.getCredits().getProducer().get(i));
                                }
                            }
                        } else {
                            tvProducer.setVisibility(View.GONE);
                        }
                        if (programmeToBeDisplayed.getCredits().getPresenter() != null) {
                            tvPresenter.setVisibility(View.VISIBLE);
                            for (int i = 0; i < programmeToBeDisplayed.getCredits().getPresenter().size(); i++) {
                                if (i == 0) {
                                    tvPresenter.setText("Presenter: " + programmeToBeDisplayed.getCredits().getPresenter().get(0));
                                } else {
                                    tvPresenter.setText(tvPresenter.getText() + ", " + programmeToBeDisplayed.getCredits().getPresenter().get(i));
                                }
                            }
                        } else {
                            tvPresenter.setVisibility(View.GONE);
                        }
                        if (programmeToBeDisplayed.getCredits().getCommentator() != null) {
                            tvCommentator.setVisibility(View.VISIBLE);
                            for (int i = 0; i < programmeToBeDisplayed.getCredits().getCommentator().size(); i++) {
                                if (i == 0) {
                                    tvCommentator.setText("Commentator: " + programmeToBeDisplayed.getCredits().getCommentator().get(0));
                                } else {
                                    tvCommentator.setText(tvCommentator.getText() + ", " + programmeToBeDisplayed.getCredits().getCommentator().get(i));
                                }
                            }
                        } else {
                            tvCommentator.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // No programme starts at the focused time. The progress bar and time are
                    // hidden, and the channel name is shown with "No EPG data available".
                    progressBar.setVisibility(View.INVISIBLE);
                    timeLeft.setVisibility(View.INVISIBLE);
                    focusedChannelName.setText(channel.getTvgName() + " - ");
                    focusedProgrammeTitle.setText("No EPG data available");
                }
            } else {
                // The channel has no programme list at all, so it gets the same "No EPG data
                // available" display.
                progressBar.setVisibility(View.INVISIBLE);
                timeLeft.setVisibility(View.INVISIBLE);
                focusedChannelName.setText(channel.getTvgName() + " - ");
                focusedProgrammeTitle.setText("No EPG data available");
            }
        }
    }
}
