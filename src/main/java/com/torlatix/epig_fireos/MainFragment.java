/*
 * Builds the leanback browse screen that lists channel groups and settings. On activity creation
 * it sets the background and header colours, gets a ChannelsLab, registers itself as its callback,
 * starts loading and the lab's timer task, and then attaches click listeners. The first
 * onDataLoaded call builds the rows: an optional Favorites page row, one page row per group of
 * each M3U entry, and a settings row of three text items. Later calls, and "update" broadcasts
 * received while resumed, only refresh the existing rows. Each page row becomes an
 * EPiGGridFragment through PageRowFragmentFactory, and clicks open either GuidedStepActivity or
 * PlaybackActivity.
 */
package com.torlatix.epig_fireos;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import retrofit2.Retrofit;

public class MainFragment extends BrowseFragment implements ChannelsLab.ChannelsLabCallback {
    private static final String TAG = "MainFragment";
    private static final int BACKGROUND_UPDATE_DELAY = 300;
    private static final int GRID_ITEM_WIDTH = 200;
    private static final int GRID_ITEM_HEIGHT = 200;
    private static final int NUM_COLS = 15;
    private static final int NUM_ROWS = 6;
    private final Handler mHandler = new Handler();

    private ChannelsLab channelsLab;
    public API aPI;
    Retrofit retrofit;

    private ErrorFragment mErrorFragment;

    private Drawable mDefaultBackground;
    private DisplayMetrics mMetrics;
    private Timer mBackgroundTimer;
    private String mBackgroundUri;
    private BackgroundManager mBackgroundManager;
    /**
     * Top-level rows of the browse screen; updateFavoritesRow relies on the Favorites row, when
     * present, sitting at position 0 with its divider at position 1.
     */
    CustomArrayObjectAdapter rowsAdapter;

    private UserData mUserData;

    /**
     * The factory is registered in the constructor so that any PageRow added later by loadRows can
     * be turned into a content fragment.
     */
    public MainFragment() {
        getMainFragmentRegistry().registerFragment(PageRow.class, new PageRowFragmentFactory());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The entrance transition is prepared only on a fresh start; onDataLoaded starts it after
        // the first loadRows, so the screen stays in its preparing state until data arrives.
        if (savedInstanceState == null) {
            prepareEntranceTransition();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        prepareBackgroundManager();

        setupUIElements();

        // The API service is built from the Retrofit instance returned by RetrofitInstance and
        // kept in a public field.
        retrofit = RetrofitInstance.getRetrofitInstance();
        aPI = retrofit.create(API.class);

        channelsLab = ChannelsLab.get(getActivity().getApplicationContext());
        // The callback is set before loadData so that the onDataLoaded call for this load reaches
        // this fragment.
        channelsLab.setCallback(MainFragment.this);
        channelsLab.loadData();
        channelsLab.startTimerTask();

        setupEventListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "registering receiver in onResume of MainFragment");
        // Listens for the local "update" action; each resume registers the receiver again, so it
        // is unregistered in onStop.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mMessageReceiver, new
                IntentFilter("update"));
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "unregistering receiver in onDestroy of MainFragment");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroy() {
        // Cancels the background timer if one exists, then ends the lab's loader thread and timer
        // task before the superclass teardown.
        if (mBackgroundTimer != null) {
            Log.d(TAG, "onDestroy: " + mBackgroundTimer.toString());
            mBackgroundTimer.cancel();
        }
        if (channelsLab != null) {
            channelsLab.quitDataLoaderThread();
            channelsLab.cancelTimerTask();
        }
        super.onDestroy();
    }

    /**
     * Example: with a non-empty Favorites group and two M3U entries holding 3 and 2 groups, the
     * adapter gets Favorites, divider, 3 page rows, divider, 2 page rows, divider and the settings
     * row, for 10 items.
     */
    private void loadRows() {
        rowsAdapter = new CustomArrayObjectAdapter(new ListRowPresenter());

        SparseArray<List<Group>> m3Us = channelsLab.getM3Us();

        // Favorites appears only when its group has at least one channel, and it carries
        // Constants.M3U_INDEX_FAVORITES instead of a position.
        if (channelsLab.getFavoritesGroup().getChannels().size() > 0) {
            EPiGHeaderItem epiHeader = new EPiGHeaderItem("Favorites");
            epiHeader.setContentDescription("group");
            epiHeader.setIndexOfM3U(Constants.M3U_INDEX_FAVORITES);
            rowsAdapter.add(new PageRow(epiHeader));
            rowsAdapter.add(new DividerRow());
        }

        int i;
        // Walks the SparseArray by position with valueAt, so the index stored in each header is
        // the position i, not the SparseArray key.
        for (i = 0; i < m3Us.size(); i++) {
            for (int j = 0; j < m3Us.valueAt(i).size(); j++) {
                EPiGHeaderItem epiHeader = new EPiGHeaderItem(i, m3Us.valueAt(i).get(j).getTitle());
                epiHeader.setContentDescription("group");
                epiHeader.setIndexOfM3U(i);
                rowsAdapter.add(new PageRow(epiHeader));
            }
            // A divider follows each M3U entry's groups, including an entry with no groups.
            rowsAdapter.add(new DividerRow());
        }

        HeaderItem gridHeader = new HeaderItem(getString(R.string.settings));

        final GridItemPresenter gridPresenter = new GridItemPresenter();
        final CustomArrayObjectAdapter gridRowAdapter = new CustomArrayObjectAdapter(gridPresenter);

        // The click listener recognises these three items by comparing their text with the same
        // string resources.
        gridRowAdapter.add(getString(R.string.preferences_time_display_format));
        gridRowAdapter.add(getString(R.string.preferences_font_size_and_color));
        gridRowAdapter.add(getString(R.string.preferences_epg_info_bar));

        ListRow row = new ListRow(gridHeader, gridRowAdapter);
        rowsAdapter.add(row);

        setAdapter(rowsAdapter);
    }

    /**
     * Looks at the first row only: a Favorites row with no favorite channels left is removed along
     * with its divider, and if the first row is a different page row, a Favorites row and divider
     * are inserted at 0 and 1. If the first row is not a PageRow, nothing changes; rowsAdapter
     * must already exist from loadRows.
     */
    public void updateFavoritesRow() {
        if (rowsAdapter.get(0) instanceof PageRow) {
            PageRow pageRow = ((PageRow) getAdapter().get(0));
            if (pageRow.getHeaderItem().getName().equalsIgnoreCase("Favorites")) {
                if (channelsLab.getFavoritesGroup().getChannels().size() <= 0) {
                    // drop the favorites row and its divider
                    rowsAdapter.removeItems(0, 2);
                }
            } else {
                EPiGHeaderItem epiHeader = new EPiGHeaderItem("Favorites");
                epiHeader.setContentDescription("group");
                epiHeader.setIndexOfM3U(Constants.M3U_INDEX_FAVORITES);
                rowsAdapter.add(0, new PageRow(epiHeader));
                rowsAdapter.add(1, new DividerRow());
            }
        }

    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    private void prepareBackgroundManager() {

        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());
        mDefaultBackground = ContextCompat.getDrawable(getActivity(), R.drawable.default_background);
        mMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

    }

    private void setupUIElements() {
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);

        // set fastLane (or headers) background color
        setBrandColor(ContextCompat.getColor(getActivity(), R.color.fastlane_background));
        // set search icon color
        setSearchAffordanceColor(ContextCompat.getColor(getActivity(), R.color.search_opaque));

    }

    @Override
    public void onDataLoaded() {
        Log.i(TAG, "onDataLoaded called.");
        // When the lab has groups and rows already exist, all rows are only refreshed; otherwise,
        // including when getGroups returns null, the rows are built from scratch.
        ArrayList<Group> groups = channelsLab.getGroups();

        if ((groups != null) && (getAdapter() != null)) {
            getAdapter().notifyItemRangeChanged(0, getAdapter().size());
        } else {
            Log.i(TAG, "loading the rows for the first time.");
            loadRows();
            startEntranceTransition();
            boolean areThereAnyChannels = false;
            // Sets the flag when any M3U entry holds at least one group; the loop does not stop
            // early.
            for (int m3uIndex = 0; m3uIndex < channelsLab.getM3Us().size(); m3uIndex++) {
                if (channelsLab.getM3Us().valueAt(m3uIndex).size() > 0) {
                    //we have at least one channel
                    areThereAnyChannels = true;
                }
            }
            // With no groups at all, an ErrorFragment with the no-channel-groups message replaces
            // the main browse fragment container.
            if (!areThereAnyChannels) {
                String message = getString(R.string.no_channel_groups_in_m3u);
                mErrorFragment = ErrorFragment.newInstance(message);
                getFragmentManager().beginTransaction().replace(R.id.main_browse_fragment, mErrorFragment).commit();
            }
        }
    }

    /**
     * Returns an EPiGGridFragment for rows whose header content description is "group", ignoring
     * case, and null for any other row. The header is cast to EPiGHeaderItem before that check, so
     * every PageRow header must be an EPiGHeaderItem with a content description set.
     */
    private static class PageRowFragmentFactory extends BrowseFragment.FragmentFactory {
        @Override
        public Fragment createFragment(Object rowObj) {
            Row row = (Row) rowObj;
            EPiGHeaderItem epiHeader = ((EPiGHeaderItem) row.getHeaderItem());
            if (row.getHeaderItem().getContentDescription().toString().equalsIgnoreCase("group")) {
                return EPiGGridFragment.newInstance(epiHeader.getIndexOfM3U(), epiHeader.getName());
            }
            return null;
        }
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            // String items come from the settings row; each maps to a GuidedStepActivity settings
            // code, and a string that matches none of the three does nothing.
            if (item instanceof String) {
                if (((String) item).equalsIgnoreCase(getString(R.string.preferences_time_display_format))) {
                    Intent intent = new Intent(getActivity(), GuidedStepActivity.class);
                    intent.putExtra(GuidedStepActivity.SETTINGS, GuidedStepActivity.SETTINGS_TIME_DISPLAY_FORMAT);
                    Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();
                    startActivity(intent, bundle);
                } else if (((String) item).equalsIgnoreCase(getString(R.string.preferences_font_size_and_color))) {
                    Intent intent = new Intent(getActivity(), GuidedStepActivity.class);
                    intent.putExtra(GuidedStepActivity.SETTINGS, GuidedStepActivity.SETTINGS_FONT_SIZE_AND_COLOR);
                    Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();
                    startActivity(intent, bundle);
                } else if (((String) item).equalsIgnoreCase(getString(R.string.preferences_epg_info_bar))) {
                    Intent intent = new Intent(getActivity(), GuidedStepActivity.class);
                    intent.putExtra(GuidedStepActivity.SETTINGS, GuidedStepActivity.SETTINGS_EPG_INFO_BAR);
                    Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();
                    startActivity(intent, bundle);
                }
            } else {
                // Any other item is treated as a Channel; only its stream URL is passed, so
                // PlaybackActivity reads its other extras at their defaults of 0, null and false.
                Intent intent = new Intent(getActivity(), PlaybackActivity.class);

                Channel channel = (Channel) item;
                intent.putExtra("streamUrl", channel.getStreamUrl());

                // The card's main image is shared under the name "hero" for the scene transition
                // into playback.
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero").toBundle();
                getActivity().startActivity(intent, bundle);
            }
        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
        }
    }

    /**
     * Draws each settings item as a focusable 200 by 200 TextView (layout params in pixels) with
     * centered white text.
     */
    private class GridItemPresenter extends Presenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(GRID_ITEM_WIDTH,
                    GRID_ITEM_HEIGHT));
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setBackgroundColor(getResources().getColor(R.color.default_background));
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            ((TextView) viewHolder.view).setText((String) item);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }
    }

    /**
     * Refreshes every row on an "update" broadcast; before the first loadRows there is no adapter
     * and the broadcast is ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive (BroadcastReceiver) called in MainFragment");
            if (getAdapter() != null) {
                getAdapter().notifyItemRangeChanged(0, getAdapter().size());
            }
        }
    };
}
