/*
 * Shows one channel group, chosen by M3U index and group title, as a five-column leanback grid
 * inside a BrowseFragment host, with a panel above it describing the first programme in the
 * selected channel's next-24-hours list. onCreate builds the presenter and adapter and fills it
 * from ChannelsLab; onViewCreated creates the grid's view holder, and only from then on does
 * updateAdapter bind channels to the grid. Each selection runs gridOnItemSelected, which records
 * the position, shows or hides the host title, arms the right-key wrap from the last column and
 * refills the panel. A local "update" broadcast, received between onResume and onStop, reloads the
 * channels and may start playback of a marked show whose start time has passed. Clicking a card
 * opens PlaybackActivity, and favorite changes from ChannelsLab refresh the favorites grid and the
 * parent's favorites row.
 */
package com.torlatix.epig_fireos;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.transition.TransitionHelper;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnChildLaidOutListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.core.app.ActivityOptionsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Date;

//
// EPiGGridFragment is used to display the Channels in a grid layout and also displays Programme Information (EPG). It contains a Grid of Channels and
// also EPG and Programme information at the top of the screen.
//

public class EPiGGridFragment extends Fragment  implements BrowseFragment.MainFragmentAdapterProvider, ChannelsLab.FavoriteChannelsModifiedCallback {
    /**
     * Column count for the grid, also used by gridOnItemSelected to spot the last column: position
     * p is last in its row when (p + 1) % 5 == 0, so 4, 9, 14 and so on.
     */
    private static final int COLUMNS = 5;

    private static final String TAG = "EPiGGridFragment";

    /**
     * Passed to the VerticalGridPresenter constructor as its focus zoom factor.
     */
    private final int ZOOM_FACTOR = 1;
    /**
     * Created once in setupAdapter; setGridPresenter attaches the listeners, and onViewCreated
     * needs it to build the grid view, so it must be set before the view exists.
     */
    private VerticalGridPresenter mGridPresenter;

    /**
     * Holds the Channel items shown as cards. updateAdapter and the broadcast receiver replace its
     * whole contents with the group's current channels from ChannelsLab.
     */
    private CustomArrayObjectAdapter mAdapter;

    /**
     * Null until onViewCreated and again after onDestroyView. updateAdapter and
     * setSelectedPosition check it, so calls made without a view only change fields.
     */
    private VerticalGridPresenter.ViewHolder mGridViewHolder;

    /**
     * Scene built in onViewCreated whose runnable puts the grid into its after-entrance-transition
     * state.
     */
    private Object mSceneAfterEntranceTransition;

    /**
     * Last selected adapter position, -1 when nothing has been selected. updateAdapter restores it
     * after rebinding, and the right-key interceptor advances it by one.
     */
    private int mSelectedPosition = -1;

    /**
     * Read from the arguments in onCreate; together with mGroupTitle it picks the group fetched
     * from ChannelsLab.
     */
    public int mIndexOfM3U;

    public String mGroupTitle;

    /**
     * Shared ChannelsLab from the application context; it supplies the groups, the favorites group
     * and the marked show.
     */
    private ChannelsLab channelsLab;

    /**
     * Supplies the 12-hour or 24-hour clock choice used for the panel's start and stop times.
     */
    private UserData mUserData;

    /**
     * Panel views assigned in onCreateView and written by gridOnItemSelected on every selection.
     */
    public TextView tvNowPlayingProgrammeTitle;
    public TextView tvNowPlayingProgrammeSubTitle;
    public ProgressBar progressBar;
    public TextView tvNowPlayingProgrammeStartTime;
    public TextView tvNowPlayingProgrammeStopTime;
    public ImageView ivNowPlayingProgrammeImage;
    public TextView tvNowPlayingProgrammeDesc;
    public TextView tvSeasonAndEpisodeNo;
    public TextView tvDirector;
    public TextView tvActor;
    public TextView tvScriptWriter;
    public TextView tvComposer;
    public TextView tvProducer;
    public TextView tvPresenter;
    public TextView tvCommentator;
    public TextView tvCountry;
    public TextView tvCategory;
    public TextView tvYear;
    public TextView tvRating;
    public TextView tvStarRating;

    /**
     * Handed to the BrowseFragment host; its fragment host is used to show or hide the title and
     * to report that data and view are ready.
     */
    BrowseFragment.MainFragmentAdapter mMainFragmentAdapter = new EPiGGridFragmentAdapter(this);

    @Override
    public BrowseFragment.MainFragmentAdapter getMainFragmentAdapter(){
        return mMainFragmentAdapter;
    }

    /**
     * Set by gridOnItemSelected when the selection is in the last column. While true, the key
     * interceptor turns DPAD_RIGHT into a move to the next position, which is the first card of
     * the next row.
     */
    private boolean moveFocusToFirstItemInNextRow = false;

    /**
     * Rejects null. The selection listener is always attached, but the click listener only when it
     * is non-null.
     */
    public void setGridPresenter(VerticalGridPresenter gridPresenter) {
        if (gridPresenter == null) {
            throw new IllegalArgumentException("Grid presenter may not be null");
        }
        mGridPresenter = gridPresenter;
        mGridPresenter.setOnItemViewSelectedListener(mOnItemViewSelectedListener);
        if (mOnItemViewClickedListener != null) {
            mGridPresenter.setOnItemViewClickedListener(mOnItemViewClickedListener);
        }
    }

    public VerticalGridPresenter getGridPresenter() {
        return mGridPresenter;
    }

    /**
     * Stores the adapter and calls updateAdapter, which does nothing until the grid view holder
     * exists.
     */
    public void setAdapter(CustomArrayObjectAdapter adapter) {
        mAdapter = adapter;
        updateAdapter();
    }

    public ObjectAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Stores the group's M3U index and title under the keys onCreate reads back, so the fragment
     * must be created this way for getArguments to hold them.
     */
    public static EPiGGridFragment newInstance(int indexOfM3U, String groupTitle) {
        EPiGGridFragment fragment = new EPiGGridFragment();
        Bundle args = new Bundle();
        args.putInt("indexOfM3U", indexOfM3U);
        args.putString("groupTitle", groupTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts with the host title hidden; showOrHideTitle later shows it when the selection
        // sits in the first column.
        getMainFragmentAdapter().getFragmentHost().showTitleView(false);

        mIndexOfM3U = getArguments().getInt("indexOfM3U");
        mGroupTitle = getArguments().getString("groupTitle");
        channelsLab = ChannelsLab.get(getActivity().getApplicationContext());
        // Registers this fragment for favorite changes, which arrive in
        // onFavoriteChannelsModified.
        channelsLab.setFavoriteChannelsModifiedCallback(this);
        mUserData = UserData.getInstance(getActivity().getApplicationContext());

        // setupAdapter must run first because loadData adds into the adapter it creates. The host
        // is then told the data is ready.
        setupAdapter();
        loadData();
        getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "registering receiver in onResume of EPiGGridFragment");
        // Receives "update" broadcasts from here until onStop unregisters the receiver.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("update"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View v = inflater.inflate(R.layout.fragment_epig_grid, container, false);

        tvNowPlayingProgrammeTitle = (TextView)v.findViewById(R.id.tvNowPlayingProgrammeTitle);
        tvNowPlayingProgrammeSubTitle = (TextView)v.findViewById(R.id.tvNowPlayingProgrammeSubTitle);
        tvNowPlayingProgrammeStartTime = (TextView)v.findViewById(R.id.tvNowPlayingProgrammeStartTime);
        tvNowPlayingProgrammeStopTime = (TextView)v.findViewById(R.id.tvNowPlayingProgrammeStopTime);
        progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
        ivNowPlayingProgrammeImage = (ImageView)v.findViewById(R.id.ivNowPlayingProgrammeImage);
        tvNowPlayingProgrammeDesc = (TextView)v.findViewById(R.id.tvNowPlayingProgrammeDesc);
        tvSeasonAndEpisodeNo = (TextView)v.findViewById(R.id.tvSeasonAndEpisodeNo);
        tvDirector = (TextView)v.findViewById(R.id.tvDirector);
        tvActor = (TextView)v.findViewById(R.id.tvActor);
        tvScriptWriter = (TextView)v.findViewById(R.id.tvScriptWriter);
        tvComposer = (TextView)v.findViewById(R.id.tvComposer);
        tvProducer = (TextView)v.findViewById(R.id.tvProducer);
        tvPresenter = (TextView)v.findViewById(R.id.tvPresenter);
        tvCommentator = (TextView)v.findViewById(R.id.tvCommentator);
        tvCountry = (TextView)v.findViewById(R.id.tvCountry);
        tvYear = (TextView)v.findViewById(R.id.tvYear);
        tvCategory = (TextView)v.findViewById(R.id.tvCategory);
        tvRating = (TextView)v.findViewById(R.id.tvRating);
        tvStarRating = (TextView)v.findViewById(R.id.tvStarRating);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The grid view is not in the layout; the presenter creates it and it is added to the
        // browse_grid_dock container.
        ViewGroup gridDock = (ViewGroup) view.findViewById(R.id.browse_grid_dock);
        mGridViewHolder = mGridPresenter.onCreateViewHolder(gridDock);
        gridDock.addView(mGridViewHolder.view);
        // When the card at position 0 is laid out, showOrHideTitle runs so the title state is set
        // as soon as the first card exists.
        mGridViewHolder.getGridView().setOnChildLaidOutListener(mChildLaidOutListener);
        // Only ACTION_DOWN of DPAD_RIGHT is acted on, and only while the wrap flag is set. Example
        // with five columns: the selection is 4, so right moves to 5 and the event is consumed;
        // every other key returns false and goes on to normal handling.
        mGridViewHolder.getGridView().setOnKeyInterceptListener(new BaseGridView.OnKeyInterceptListener() {
            @Override
            public boolean onInterceptKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (moveFocusToFirstItemInNextRow) {
                            mSelectedPosition += 1;
                            mGridViewHolder.getGridView().setSelectedPosition(mSelectedPosition);
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // The scene's runnable calls setEntranceTransitionState(true), which needs
        // mGridViewHolder, so it is built only after the view holder exists.
        mSceneAfterEntranceTransition = TransitionHelper.createScene(gridDock, new Runnable() {
            @Override
            public void run() {
                setEntranceTransitionState(true);
            }
        });
        // Tells the host the view is created, then updateAdapter fills and binds the grid, since
        // the view holder now exists.
        getMainFragmentAdapter().getFragmentHost().notifyViewCreated(mMainFragmentAdapter);
        updateAdapter();
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView called");
        super.onDestroyView();
        // Clearing the holder makes updateAdapter and setSelectedPosition skip binding until a new
        // view is created.
        mGridViewHolder = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "unregistering receiver in onDestroy of MainFragment");
        // Stops "update" broadcasts once the fragment is stopped; registration happens again in
        // onResume.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds a five-column presenter and an empty card adapter. In onCreate the view holder is
     * still null, so the updateAdapter inside setAdapter binds nothing yet.
     */
    private void setupAdapter() {
        VerticalGridPresenter presenter = new VerticalGridPresenter(ZOOM_FACTOR);
        presenter.setNumberOfColumns(COLUMNS);
        setGridPresenter(presenter);

        CardPresenter cardPresenter = new CardPresenter();
        mAdapter = new CustomArrayObjectAdapter(cardPresenter);

        setAdapter(mAdapter);
    }

    /**
     * Replaces the adapter contents with the group's current channels, binds the presenter to the
     * grid's view holder and restores any earlier selection. Does nothing before onViewCreated or
     * after onDestroyView.
     */
    private void updateAdapter() {
        if (mGridViewHolder != null) {
            Group group = channelsLab.getGroupByTitle(mIndexOfM3U, mGroupTitle);
            mAdapter.replaceAll(group.getChannels());
            mGridPresenter.onBindViewHolder(mGridViewHolder, mAdapter);
            if (mSelectedPosition != -1) {
                mGridViewHolder.getGridView().setSelectedPosition(mSelectedPosition);
            }
        }
    }

    /**
     * Inserts the group's channels at index 0; in onCreate the adapter is still empty, so this
     * fills it.
     */
    private void loadData() {
        Group group = channelsLab.getGroupByTitle(mIndexOfM3U, mGroupTitle);
        mAdapter.addAll(0, group.getChannels());
    }

    /**
     * Rebuilds the favorites group in ChannelsLab first, so the favorites grid and the parent's
     * favorites row both read the updated channels. The parent fragment must be a MainFragment or
     * the cast throws ClassCastException.
     */
    @Override
    public void onFavoriteChannelsModified() {
        Log.i(TAG, "onFavoriteChannelsModified");
        channelsLab.updateChannelsInFavoritesGroup();
        // 171717 is the index used for the favorites group
        if (mIndexOfM3U == Constants.M3U_INDEX_FAVORITES) {
            updateAdapter();
        }

        MainFragment mainFragment = (MainFragment)getMainFragmentAdapter().getFragment().getParentFragment();
        mainFragment.updateFavoritesRow();
    }

    /**
     * On each "update" broadcast the adapter contents are replaced and the host is told data is
     * ready; the presenter is not rebound here. Then, if a marked show exists and its start time
     * has passed, playback of that show starts.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive (BroadcastReceiver) called in EPiGFragment");
            Group group = channelsLab.getGroupByTitle(mIndexOfM3U, mGroupTitle);
            mAdapter.replaceAll(group.getChannels());


            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());

            if (channelsLab.getMarkedShow() != null) {
                MarkedShow markedShow = channelsLab.getMarkedShow();
                // Start time is in seconds and is multiplied by 1000L, in long arithmetic, to
                // compare with the clock in milliseconds. Example: start 1000 s gives 1,000,000
                // ms, so playback starts on any broadcast once the clock reaches that value.
                if (System.currentTimeMillis() >= markedShow.getStartDateTime() * 1000L) {
                    Log.i(TAG, "auto start playing...");
                    Intent myIntent = new Intent(getActivity(), PlaybackActivity.class);
                    // The stream is looked up in the marked show's own group and M3U, by its
                    // channel index within that group. That group can differ from the one this
                    // grid shows.
                    myIntent.putExtra("streamUrl", channelsLab.getGroupByTitle(markedShow.getM3UIndex(), markedShow.getGroupTitle()).getChannels().get(markedShow.getChannelIndex()).getStreamUrl());
                    myIntent.putExtra("indexOfM3U", markedShow.getM3UIndex());
                    myIntent.putExtra("groupTitle", markedShow.getGroupTitle());
                    myIntent.putExtra("groupIndex", channelsLab.getGroupIndexByTitle(markedShow.getM3UIndex(), markedShow.getGroupTitle()));
                    myIntent.putExtra("channelIndexInGroup", markedShow.getChannelIndex());
                    // Clearing the marked show before starting playback keeps the next broadcast
                    // from launching it again.
                    channelsLab.setMarkedShow(null);
                    startActivity(myIntent);
                }
            }
        }
    };


    /**
     * Only position 0 triggers showOrHideTitle; other layouts are ignored.
     */
    private final OnChildLaidOutListener mChildLaidOutListener =
            new OnChildLaidOutListener() {
                @Override
                public void onChildLaidOut(ViewGroup parent, View view, int position, long id) {
                    if (position == 0) {
                        showOrHideTitle();
                    }
                }
            };


    /**
     * The stream URL comes from the clicked Channel, but channelIndexInGroup is the grid's
     * selected position. The card view must be an ImageCardView, whose main image is used as the
     * shared element under the name "hero".
     */
    private OnItemViewClickedListener mOnItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            int positionSelectedInGrid = mGridViewHolder.getGridView().getSelectedPosition();

            Intent intent = new Intent(getActivity(), PlaybackActivity.class);
            intent.putExtra("streamUrl",((Channel)item).getStreamUrl());
            intent.putExtra("indexOfM3U", mIndexOfM3U);
            intent.putExtra("groupTitle", mGroupTitle);
            intent.putExtra("groupIndex", channelsLab.getGroupIndexByTitle(mIndexOfM3U, mGroupTitle));
            intent.putExtra("channelIndexInGroup", positionSelectedInGrid);


            ImageCardView cardView = (ImageCardView) itemViewHolder.view;
            Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    cardView.getMainImageView(), "hero").toBundle();
            getActivity().startActivity(intent, bundle);
        }
    };

    /**
     * Reads the position from the grid rather than from the item and passes it to
     * gridOnItemSelected.
     */
    private OnItemViewSelectedListener mOnItemViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            int positionSelectedInGrid = mGridViewHolder.getGridView().getSelectedPosition();
            gridOnItemSelected(positionSelectedInGrid);
        }
    };

    /**
     * Records the position, updates the title, sets the wrap flag and fills the panel from the
     * channel at that adapter position.
     */
    private void gridOnItemSelected(int position) {
        mSelectedPosition = position;
        showOrHideTitle();
        // Example: position 9 gives 10 % 5 == 0, so the flag is set; position 7 gives 8 % 5 == 3,
        // so it is cleared.
        if ((position + 1) % COLUMNS == 0) {
            moveFocusToFirstItemInNextRow = true;
        } else {
            moveFocusToFirstItemInNextRow = false;
        }

        Channel channel = (Channel)mAdapter.get(position);
        Context context = getMainFragmentAdapter().getFragment().getActivity().getApplicationContext();
        // Three cases: a null programme list blanks the panel, an empty list shows an error title,
        // and otherwise the first programme is displayed.
        if (channel.getProgrammeListNext24Hours() != null) {
            if (channel.getProgrammeListNext24Hours().size() > 0) {
                // The first programme in the next-24-hours list is treated as the one playing now.
                Programme nowPlayingProgramme = channel.getProgrammeListNext24Hours().get(0);

                // Shows only the first entry of the title list, which must not be empty.
                tvNowPlayingProgrammeTitle.setText(nowPlayingProgramme.getTitle().get(0));
                tvNowPlayingProgrammeSubTitle.setText(nowPlayingProgramme.getSub_title());

                // These initial values are overwritten on the next two lines with the programme's
                // times.
                Date startDateTime = new Date(50 * 60 * 1000);
                Date stopDateTime = new Date(50 * 60 * 1000);

                // Programme times are in seconds and are turned into milliseconds with long
                // arithmetic.
                startDateTime.setTime(nowPlayingProgramme.getStart_utc() * 1000L);
                stopDateTime.setTime(nowPlayingProgramme.getStop_utc() * 1000L);
                long programmeLengthInMs = nowPlayingProgramme.getStop_utc() * 1000L - nowPlayingProgramme.getStart_utc() * 1000L;
                long msSinceProgrammeStarted = System.currentTimeMillis() - nowPlayingProgramme.getStart_utc() * 1000L;
                // Elapsed fraction of the programme. Example: start 1000 s, stop 4600 s, now 2800
                // s gives 1,800,000 / 3,600,000 = 0.5, so progress 50.
                float percentNow = (float) msSinceProgrammeStarted / programmeLengthInMs;
                int finalPercentNow = (int) (100 * percentNow);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(finalPercentNow);


                // Both times are formatted with the same clock choice from UserData.
                String strStartTime = Utilities.displayTimeInSelectedFormat(startDateTime, mUserData.isDisplayTimeIn12HourClock());
                String strStopTime = Utilities.displayTimeInSelectedFormat(stopDateTime, mUserData.isDisplayTimeIn12HourClock());

                tvNowPlayingProgrammeStartTime.setText(strStartTime);
                tvNowPlayingProgrammeStopTime.setText(strStopTime);

                ivNowPlayingProgrammeImage.setVisibility(View.VISIBLE);
                // Shows the programme icon when present, otherwise the channel logo.
                if (nowPlayingProgramme.getIcon() != null) {
                    Glide.with(context).load(nowPlayingProgramme.getIcon()).into(ivNowPlayingProgrammeImage);
                } else {
                    Glide.with(context).load(channel.getTvgLogo()).into(ivNowPlayingProgrammeImage);
                }

                tvNowPlayingProgrammeDesc.setText(nowPlayingProgramme.getDesc());

                // The raw episode number is turned into display text by
                // Utilities.parseSeasonAndEpisode.
                if (nowPlayingProgramme.getEpisode_num() != null) {
                    tvSeasonAndEpisodeNo.setVisibility(View.VISIBLE);
                    tvSeasonAndEpisodeNo.setText(Utilities.parseSeasonAndEpisode(nowPlayingProgramme.getEpisode_num()));
                } else {
                    tvSeasonAndEpisodeNo.setVisibility(View.GONE);
                }

                // Each credit role is shown as its label followed by its names joined with ", ",
                // for example Director ["A", "B"] becomes "Director: A, B"; a null role list hides
                // that view.
                if (nowPlayingProgramme.getCredits() != null) {
                    if (nowPlayingProgramme.getCredits().getDirector() != null) {
                        tvDirector.setVisibility(View.VISIBLE);
                        for (int i = 0; i < nowPlayingProgramme.getCredits().getDirector().size(); i++) {
                            if (i == 0) {
                                tvDirector.setText("Director: " + nowPlayingProgramme.getCredits().getDirector().get(0));
                            } else {
                                tvDirector.setText(tvDirector.getText() + ", " + nowPlayingProgramme.getCredits().getDirector().get(i));
                            }
                        }
                    } else {
                        tvDirector.setVisibility(View.GONE);
                    }

                    if (nowPlayingProgramme.getCredits().getActor() != null) {
                        tvActor.setVisibility(View.VISIBLE);
                        for (int i = 0; i < nowPlayingProgramme.getCredits().getActor().size(); i++) {
                            if (i == 0) {
                                tvActor.setText("Actor: " + nowPlayingProgramme.getCredits().getActor().get(0));
                            } else {
                                tvActor.setText(tvActor.getText() + ", " + nowPlayingProgramme.getCredits().getActor().get(i));
                            }
                        }
                    } else {
                        tvActor.setVisibility(View.GONE);
                    }

                    if (nowPlayingProgramme.getCredits().getScript_writer() != null) {
                        tvScriptWriter.setVisibility(View.VISIBLE);
                        for (int i = 0; i < nowPlayingProgramme.getCredits().getScript_writer().size(); i++) {
                            if (i == 0) {
                                tvScriptWriter.setText("Script writer: " + nowPlayingProgramme.getCredits().getScript_writer().get(0));
                            } else {
                                tvScriptWriter.setText(tvScriptWriter.getText() + ", " + nowPlayingProgramme.getCredits().getScript_writer().get(i));
                            }
                        }
                    } else {
                        tvScriptWriter.setVisibility(View.GONE);
                    }

                    if (nowPlayingProgramme.getCredits().getComposer() != null) {
                        tvComposer.setVisibility(View.VISIBLE);
                        for (int i = 0; i < nowPlayingProgramme.getCredits().getComposer().size(); i++) {
                            if (i == 0) {
                                tvComposer.setText("Composer: " + nowPlayingProgramme.getCredits().getComposer().get(0));
                            } else {
                                tvComposer.setText(tvComposer.getText() + ", " + nowPlayingProgramme.getCredits().getComposer().get(i));
                            }
                        }
                    } else {
                        tvComposer.setVisibility(View.GONE);
                    }

                    if (nowPlayingProgramme.getCredits().getProducer() != null) {
                        tvProducer.setVisibility(View.VISIBLE);
                        for (int i = 0; i < nowPlayingProgramme.getCredits().getProducer().size(); i++) {
                            if (i == 0) {
                                tvProducer.setText("Producer: " + nowPlayingProgramme.getCredits().getProducer().get(0));
                            } else {
                                tvProducer.setText(tvProducer.getText() + ", " + nowPlayingProgramme.getCredits().getProducer().get(i));
                            }
                        }
                    } else {
                        tvProducer.setVisibility(View.GONE);
                    }

                    if (nowPlayingProgramme.getCredits().getPresenter() != null) {
                        tvPresenter.setVisibility(View.VISIBLE);
                        for (int i = 0; i < nowPlayingProgramme.getCredits().getPresenter().size(); i++) {
                            if (i == 0) {
                                tvPresenter.setText("Presenter: " + nowPlayingProgramme.getCredits().getPresenter().get(0));
                            } else {
                                tvPresenter.setText(tvPresenter.getText() + ", " + nowPlayingProgramme.getCredits().getPresenter().get(i));
                            }
                        }
                    } else {
                        tvPresenter.setVisibility(View.GONE);
                    }

                    if (nowPlayingProgramme.getCredits().getCommentator() != null) {
                        tvCommentator.setVisibility(View.VISIBLE);
                        for (int i = 0; i < nowPlayingProgramme.getCredits().getCommentator().size(); i++) {
                            if (i == 0) {
                                tvCommentator.setText("Commentator: " + nowPlayingProgramme.getCredits().getCommentator().get(0));
                            } else {
                                tvCommentator.setText(tvCommentator.getText() + ", " + nowPlayingProgramme.getCredits().getCommentator().get(i));
                            }
                        }
                    } else {
                        tvCommentator.setVisibility(View.GONE);
                    }
                } else {
                    tvDirector.setText("");
                    tvDirector.setVisibility(View.GONE);
                    tvActor.setText("");
                    tvActor.setVisibility(View.GONE);
                    tvScriptWriter.setText("");
                    tvScriptWriter.setVisibility(View.GONE);
                    tvComposer.setText("");
                    tvComposer.setVisibility(View.GONE);
                    tvProducer.setText("");
                    tvProducer.setVisibility(View.GONE);
                    tvPresenter.setText("");
                    tvPresenter.setVisibility(View.GONE);
                    tvCommentator.setText("");
                    tvCommentator.setVisibility(View.GONE);
                }

                // Countries and categories use the same label-and-join pattern as the credits.
                if (nowPlayingProgramme.getCountry() != null) {
                    tvCountry.setVisibility(View.VISIBLE);
                    for (int i = 0; i < nowPlayingProgramme.getCountry().size(); i++) {
                        if (i == 0) {
                            tvCountry.setText("Country: " + nowPlayingProgramme.getCountry().get(0));
                        } else {
                            tvCountry.setText(tvCountry.getText() + ", " + nowPlayingProgramme.getCountry().get(i));
                        }
                    }
                } else {
                    tvCountry.setVisibility(View.GONE);
                }

                if (nowPlayingProgramme.getCategory() != null) {
                    tvCategory.setVisibility(View.VISIBLE);
                    for (int i = 0; i < nowPlayingProgramme.getCategory().size(); i++) {
                        if (i == 0) {
                            tvCategory.setText("Category: " + nowPlayingProgramme.getCategory().get(0));
                        } else {
                            tvCategory.setText(tvCategory.getText() + ", " + nowPlayingProgramme.getCategory().get(i));
                        }
                    }
                } else {
                    tvCategory.setVisibility(View.GONE);
                }

                // The programme date is shown after the "Year: " label exactly as stored.
                if (nowPlayingProgramme.getDate() != null) {
                    tvYear.setVisibility(View.VISIBLE);
                    tvYear.setText("Year: " + nowPlayingProgramme.getDate());
                } else {
                    tvYear.setVisibility(View.GONE);
                }

                // Rating and star rating are each shown with their label or hidden when null.
                if (nowPlayingProgramme.getRating() != null) {
                    tvRating.setVisibility(View.VISIBLE);
                    tvRating.setText("Rating: " + nowPlayingProgramme.getRating());
                } else {
                    tvRating.setVisibility(View.GONE);
                }

                if (nowPlayingProgramme.getStar_rating() != null) {
                    tvStarRating.setVisibility(View.VISIBLE);
                    tvStarRating.setText("Star Rating: " + nowPlayingProgramme.getStar_rating());
                } else {
                    tvStarRating.setVisibility(View.GONE);
                }

            } else {
                // Empty programme list: the title shows an error text and every other panel field
                // is cleared or hidden.
                tvNowPlayingProgrammeTitle.setText("Invalid EPG data. Please contact us about this problem.");
                tvNowPlayingProgrammeSubTitle.setText("");
                tvNowPlayingProgrammeDesc.setText("");
                progressBar.setVisibility(View.INVISIBLE);
                ivNowPlayingProgrammeImage.setImageBitmap(null);
                ivNowPlayingProgrammeImage.setVisibility(View.INVISIBLE);
                tvNowPlayingProgrammeStartTime.setText("");
                tvNowPlayingProgrammeStopTime.setText("");
                tvSeasonAndEpisodeNo.setVisibility(View.GONE);
                tvDirector.setVisibility(View.GONE);
                tvActor.setVisibility(View.GONE);
                tvScriptWriter.setVisibility(View.GONE);
                tvComposer.setVisibility(View.GONE);
                tvProducer.setVisibility(View.GONE);
                tvPresenter.setVisibility(View.GONE);
                tvCommentator.setVisibility(View.GONE);
                tvCountry.setVisibility(View.GONE);
                tvCategory.setVisibility(View.GONE);
                tvYear.setVisibility(View.GONE);
                tvRating.setVisibility(View.GONE);
                tvStarRating.setVisibility(View.GONE);
            }
        } else {
            // Null programme list: the whole panel is blanked and every optional field is hidden.
            tvNowPlayingProgrammeTitle.setText("");
            tvNowPlayingProgrammeSubTitle.setText("");
            tvNowPlayingProgrammeDesc.setText("");
            progressBar.setVisibility(View.INVISIBLE);
            ivNowPlayingProgrammeImage.setImageBitmap(null);
            ivNowPlayingProgrammeImage.setVisibility(View.INVISIBLE);
            tvNowPlayingProgrammeStartTime.setText("");
            tvNowPlayingProgrammeStopTime.setText("");
            tvSeasonAndEpisodeNo.setVisibility(View.GONE);
            tvDirector.setVisibility(View.GONE);
            tvActor.setVisibility(View.GONE);
            tvScriptWriter.setVisibility(View.GONE);
            tvComposer.setVisibility(View.GONE);
            tvProducer.setVisibility(View.GONE);
            tvPresenter.setVisibility(View.GONE);
            tvCommentator.setVisibility(View.GONE);
            tvCountry.setVisibility(View.GONE);
            tvCategory.setVisibility(View.GONE);
            tvYear.setVisibility(View.GONE);
            tvRating.setVisibility(View.GONE);
            tvStarRating.setVisibility(View.GONE);
        }
    }

    /**
     * Delegates to the presenter for the current grid view holder, so it needs the view to exist.
     */
    void setEntranceTransitionState(boolean afterTransition) {
        mGridPresenter.setEntranceTransitionState(mGridViewHolder, afterTransition);
    }

    /**
     * Returns early when the selected position has no view holder yet, as with -1 or a card that
     * is not laid out. Otherwise the title shows only when no card precedes the selection in its
     * row, that is, in the first column.
     */
    private void showOrHideTitle() {
        if (mGridViewHolder.getGridView().findViewHolderForAdapterPosition(mSelectedPosition) == null) {
            return;
        }
        if (!mGridViewHolder.getGridView().hasPreviousViewInSameRow(mSelectedPosition)) {
            mMainFragmentAdapter.getFragmentHost().showTitleView(true);
        } else {
            mMainFragmentAdapter.getFragmentHost().showTitleView(false);
        }

    }

    /**
     * Always stores the position. It scrolls smoothly only when the grid exists and has an
     * adapter; otherwise updateAdapter applies the stored position on the next bind.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        if(mGridViewHolder != null && mGridViewHolder.getGridView().getAdapter() != null){
            mGridViewHolder.getGridView().setSelectedPositionSmooth(position);
        }
    }

    public OnItemViewClickedListener getOnItemViewClickedListener() {
        return mOnItemViewClickedListener;
    }

    public OnItemViewSelectedListener getOnItemViewSelectedListener() {
        return mOnItemViewSelectedListener;
    }

    /**
     * Only stores the listener; the presenter receives it the next time setGridPresenter runs.
     */
    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        mOnItemViewSelectedListener = listener;
    }

    /**
     * Unlike the selection setter, this also passes the listener straight to the presenter when
     * one exists.
     */
    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        mOnItemViewClickedListener = listener;
        if (mGridPresenter != null) {
            mGridPresenter.setOnItemViewClickedListener(mOnItemViewClickedListener);
        }
    }
}
