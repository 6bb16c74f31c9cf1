/*
 * Presents one channel as a leanback row: its name, the clock, a one-column grid of its programmes
 * for the next 24 hours and a details panel for the programme selected in that grid.
 * onCreateViewHolder inflates the row and ViewHolder caches its views. onBindViewHolder fills the
 * grid, restores an earlier selection, sets the progress bar from the first programme and then
 * calls updateViews to fill the details panel. Each later selection in the grid calls updateViews
 * again with the new index and records that index and its channel in two presenter fields shared
 * by every row this presenter binds. Without programme data, the description shows a message that
 * requests a channel change when clicked.
 */
package com.torlatix.epig_fireos;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.annotation.CallSuper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * One presenter instance keeps a single remembered selection. Binding another channel therefore
 * starts its grid at the first programme, unless that channel is the one that was last selected
 * in.
 */
public class EPGChannelRowPresenter extends Presenter {

    /**
     * Used for Glide image loads and for UserData, and passed to the presenter of each programme
     * item; inflation uses the parent's context instead.
     */
    private Context mContext;
    /**
     * Receives channel change requests from the no-data messages and is handed on to
     * EPGTitleRowPresenter for the programme items.
     */
    private UserActionListener mUserActionListener;
    private UserData mUserData;
    private static final String TAG = EPGChannelRowPresenter.class.getSimpleName();
    /**
     * Index last selected in a programme grid. It is reapplied only when the bound channel is
     * mChannelOfSelectedPosition, compared by reference; otherwise binding starts at 0.
     */
    private int mSelectedPositionInVGV=0;
    // The channel whose programme list mSelectedPositionInVGV was selected in.
    private Channel mChannelOfSelectedPosition;

    /**
     * Caches the row's views once per inflation, so binding does not repeat findViewById.
     * mImageTarget lives here so each row can cancel its own pending image load.
     */
    public class ViewHolder extends Presenter.ViewHolder {

        public LinearLayout mRootView;
        public TextView mSeasonAndEpisode;
        /**
         * Glide target of the latest image request for this row, null until the first load;
         * updateViews clears it before it starts another.
         */
        SimpleTarget<Bitmap> mImageTarget;
        public TextView tvDirector;
        public TextView tvActor;
        public TextView tvScriptWriter;
        public TextView tvComposer;
        public TextView tvProducer;
        public TextView tvPresenter;
        public TextView tvCommentator;
        public TextView tvCountry;
        public TextView tvYear;
        public TextView tvCategory;
        public TextView tvRating;
        public TextView tvStarRating;
        public TextView mTimeLeft;

        public TextView mProgrammeDesc;
        public ImageView mProgrammeImage;
        public ProgressBar mProgressBar;
        public VerticalGridView mVGVEPG24Hours;
        public TextView mChannelTvgName;
        public TextView mCurrentDateAndTime;

        /**
         * The layout root must be a LinearLayout or the cast throws ClassCastException; every
         * other view is looked up by id in the inflated layout.
         */
        public ViewHolder(View view) {
            super(view);
            mRootView = (LinearLayout) view;
            mProgrammeDesc = view.findViewById(R.id.programme_description_in_epg_bar);
            mProgressBar = view.findViewById(R.id.currently_playing_programme_progress_bar);
            mVGVEPG24Hours = view.findViewById(R.id.vgv_epg_24_hours);
            mChannelTvgName = view.findViewById(R.id.currently_playing_channel_name);
            mProgrammeImage = (ImageView) view.findViewById(R.id.currently_playing_programme_image);
            mCurrentDateAndTime = (TextView) view.findViewById(R.id.current_date_and_time);
            mTimeLeft = (TextView) view.findViewById(R.id.time_left);
            mSeasonAndEpisode = (TextView) view.findViewById(R.id.tvSeasonAndEpisodeNoInPS);
            tvDirector = (TextView) view.findViewById(R.id.tvDirectorInPS);
            tvActor = (TextView) view.findViewById(R.id.tvActorInPS);
            tvScriptWriter = (TextView) view.findViewById(R.id.tvScriptWriterInPS);
            tvComposer = (TextView) view.findViewById(R.id.tvComposerInPS);
            tvProducer = (TextView) view.findViewById(R.id.tvProducerInPS);
            tvPresenter = (TextView) view.findViewById(R.id.tvPresenterInPS);
            tvCommentator = (TextView) view.findViewById(R.id.tvCommentatorInPS);
            tvCountry = (TextView) view.findViewById(R.id.tvCountryInPS);
            tvYear = (TextView) view.findViewById(R.id.tvYearInPS);
            tvCategory = (TextView) view.findViewById(R.id.tvCategoryInPS);
            tvRating = (TextView) view.findViewById(R.id.tvRatingInPS);
            tvStarRating = (TextView) view.findViewById(R.id.tvStarRatingInPS);
        }
    }

    /**
     * The UserData instance is fetched once here, and updateViews reads its 12-hour clock setting
     * on each call.
     */
    public EPGChannelRowPresenter(UserActionListener userActionListener, Context context){
        this.mUserActionListener = userActionListener;
        this.mContext = context;
        this.mUserData = UserData.getInstance(mContext);
    }

    @Override
    public EPGChannelRowPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.i(TAG, "onCreateViewHolder called. parent: " + parent.toString());

        // attachToRoot is false because the leanback adapter adds the returned view to the parent
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.epg_row_of_playing_channel, parent, false);
        // The row is at least as wide as the parent is at creation time; if the parent has not
        // been laid out yet, its width, and so this minimum, is 0.
        view.setMinimumWidth(parent.getWidth());
        EPGChannelRowPresenter.ViewHolder vh = new EPGChannelRowPresenter.ViewHolder(view);
        return vh;
    }

    @Override
    @CallSuper
    public void onBindViewHolder(final Presenter.ViewHolder viewHolder, Object item) {
        Log.i(TAG, "onBindViewHolder  called.");
        // The item must be a Channel, or the cast throws.
        final Channel channel = (Channel) item;
        Log.i(TAG, "channel: " + channel.getTvgName());
        final ViewHolder vh = (ViewHolder) viewHolder;

        vh.mChannelTvgName.setText(channel.getTvgName());

        // Three cases follow: a null list shows "No EPG data available", an empty list shows the
        // invalid-data message, and a non-empty list builds the programme grid.
        if(channel.getProgrammeListNext24Hours() != null) {

            if(channel.getProgrammeListNext24Hours().size() > 0)
            {
                // Only the progress bar below uses this element, comparing its start and stop with
                // the current time.
                final Programme prog = channel.getProgrammeListNext24Hours().get(0); //First programme in the list

                // A new adapter is built on every bind and holds the channel's programmes in list
                // order. Grid position n therefore maps to index n of
                // getProgrammeListNext24Hours(), which updateViews relies on.
                final CustomArrayObjectAdapter arrayObjectAdapter = new CustomArrayObjectAdapter(new EPGTitleRowPresenter(mContext, mUserActionListener));
                final ArrayList<Programme> programmesNext24Hours = (ArrayList<Programme>) channel.getProgrammeListNext24Hours();
                if (programmesNext24Hours != null) {
                    for (int i = 0; i < programmesNext24Hours.size(); i++) {
                        arrayObjectAdapter.add(programmesNext24Hours.get(i));
                    }
                }

                // ItemBridgeAdapter wraps the object adapter so that the RecyclerView-based grid
                // can show its items through the programme item presenter.
                final ItemBridgeAdapter itemBridgeAdapter = new ItemBridgeAdapter(arrayObjectAdapter);

                vh.mVGVEPG24Hours.setVisibility(View.VISIBLE);
                vh.mVGVEPG24Hours.setAdapter(itemBridgeAdapter);
                // A single column makes the grid a vertical list, and requesting focus lets D-pad
                // keys move through the programmes at once.
                vh.mVGVEPG24Hours.setNumColumns(1);
                vh.mVGVEPG24Hours.setFocusable(true);
                vh.mVGVEPG24Hours.setFocusableInTouchMode(true);
                vh.mVGVEPG24Hours.requestFocus();
                // Reapplies the index kept from an earlier selection in this channel, so a rebind
                // returns to the same programme rather than the first.
                vh.mVGVEPG24Hours.setSelectedPosition(channel == mChannelOfSelectedPosition ? mSelectedPositionInVGV : 0);

                // Each new selection stores the index and the channel in the presenter fields and
                // redraws the details panel for that programme. A null child is ignored, which
                // leaves the fields and the panel unchanged.
                vh.mVGVEPG24Hours.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                    @Override
                    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                        super.onChildViewHolderSelected(parent, child, position, subposition);
                        if (child != null) {
                            mSelectedPositionInVGV = position;
                            mChannelOfSelectedPosition = channel;
                            updateViews(vh, channel, position);
                        }
                    }
                });

                // The selection is set again now that the listener is attached; this step is
                // skipped while the grid is scrolling.
                if(vh.mVGVEPG24Hours.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)
                {
                    vh.mVGVEPG24Hours.setSelectedPosition(channel == mChannelOfSelectedPosition ? mSelectedPositionInVGV : 0);
                }

                //Progress bar:
                long programmeDurationInMs = (prog.getStop_utc() * 1000L) - (prog.getStart_utc() * 1000L);
                // Start and stop are in seconds, scaled to milliseconds to match
                // currentTimeMillis. Example: start 1000 and stop 4600 give a duration of
                // 3,600,000 ms; at now = 2,800,000 ms the elapsed time is 1,800,000 ms, the ratio
                // is 0.5 and the progress is 50.
                long timeElapsedSinceStartInMs = System.currentTimeMillis() - (prog.getStart_utc() * 1000L);  //Elapsed time from the beginning of the programme
                // The float division does not throw on a zero duration; it yields NaN or an
                // infinity, which the int cast below turns into 0 or an Integer limit.
                float timePercentageElapsed = (float) timeElapsedSinceStartInMs / (float) programmeDurationInMs;
                // The cast truncates toward zero, so a ratio of 0.499 becomes 49.
                int timePercentageElapsedInPercentage = (int) (timePercentageElapsed * 100);
                vh.mProgressBar.setProgress(timePercentageElapsedInPercentage);
                vh.mProgressBar.setVisibility(View.VISIBLE);
            }
            else
            {
                // The message takes focus, and a click on it asks the listener for a channel
                // change; the grid and the progress bar are removed from the layout.
                vh.mProgrammeDesc.setText("Invalid EPG data. Please contact us about this problem.");
                vh.mProgrammeDesc.setFocusable(true);
                vh.mProgrammeDesc.setFocusableInTouchMode(true);
                vh.mProgrammeDesc.requestFocus();
                vh.mProgrammeDesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUserActionListener.onReceivedChannelChangeRequest();
                    }
                });
                vh.mVGVEPG24Hours.setVisibility(View.GONE);
                vh.mProgressBar.setVisibility(View.GONE);
            }
        }
        else
        {
            // A null programme list gets its own message; focus, click handling and the hidden
            // views match the empty-list branch.
            vh.mProgrammeDesc.setText("No EPG data available");
            vh.mProgrammeDesc.setFocusable(true);
            vh.mProgrammeDesc.setFocusableInTouchMode(true);
            vh.mProgrammeDesc.requestFocus();
            vh.mProgrammeDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUserActionListener.onReceivedChannelChangeRequest();
                }
            });
            vh.mVGVEPG24Hours.setVisibility(View.GONE);
            vh.mProgressBar.setVisibility(View.GONE);
        }

        // Runs in all three cases and always with index 0. For a null or empty list it only clears
        // the panel and sets the clock, so the message in mProgrammeDesc stays. For a filled list
        // it hides and then reshows the progress bar, and the value set above is kept.
        updateViews(vh,channel, 0);
    }

    @Override
    @CallSuper
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    /**
     * Rebuilds the details panel for the programme at index pos, which must be a valid index
     * whenever the list is non-empty. Every detail field is blanked and hidden first, then only
     * the fields the programme has are shown, so no text from an earlier selection survives.
     */
    private void updateViews(final ViewHolder vh, final Channel channel, final int pos){

        Log.i(TAG, "updateViews called with channel: " + channel.getTvgName());

        //Clear and hide all programme details before filling them in again
        vh.mSeasonAndEpisode.setText("");
        vh.tvDirector.setText("");
        vh.tvActor.setText("");
        vh.tvScriptWriter.setText("");
        vh.tvComposer.setText("");
        vh.tvProducer.setText("");
        vh.tvPresenter.setText("");
        vh.tvCommentator.setText("");
        vh.tvCountry.setText("");
        vh.tvCategory.setText("");
        vh.tvYear.setText("");
        vh.tvRating.setText("");
        vh.tvStarRating.setText("");
        vh.mTimeLeft.setText("");

        vh.mSeasonAndEpisode.setVisibility(View.GONE);
        vh.tvDirector.setVisibility(View.GONE);
        vh.tvActor.setVisibility(View.GONE);
        vh.tvScriptWriter.setVisibility(View.GONE);
        vh.tvComposer.setVisibility(View.GONE);
        vh.tvProducer.setVisibility(View.GONE);
        vh.tvPresenter.setVisibility(View.GONE);
        vh.tvCommentator.setVisibility(View.GONE);
        vh.tvCountry.setVisibility(View.GONE);
        vh.tvCategory.setVisibility(View.GONE);
        vh.tvYear.setVisibility(View.GONE);
        vh.tvRating.setVisibility(View.GONE);
        vh.tvStarRating.setVisibility(View.GONE);
        // mTimeLeft is made INVISIBLE rather than GONE, so it keeps its space while the other
        // details collapse.
        vh.mTimeLeft.setVisibility(View.INVISIBLE);

        vh.mProgrammeImage.setVisibility(View.GONE);
        vh.mProgressBar.setVisibility(View.GONE);

        // The clock is refreshed only when this method runs, on bind and on each selection change,
        // not on a timer.
        String strDate = Utilities.displayTimeInSelectedFormat(Calendar.getInstance().getTime(),mUserData.isDisplayTimeIn12HourClock());
        vh.mCurrentDateAndTime.setText(strDate);

        if (channel.getProgrammeListNext24Hours() != null) {

            if (channel.getProgrammeListNext24Hours().size() > 0) {
                // pos is the grid position, which is valid here because the grid adapter holds
                // this same list in the same order.
                final Programme prog = channel.getProgrammeListNext24Hours().get(pos);
                vh.mProgrammeDesc.setText(prog.getDesc());
                vh.mProgressBar.setVisibility(View.VISIBLE);
                vh.mProgrammeImage.setVisibility(View.VISIBLE);
                // The programme icon is preferred, and the channel logo is the fallback. The
                // bitmap is set only when loading finishes, so the previous image stays until
                // then. A load still pending for an earlier selection is cancelled.
                Glide.with(mContext).clear(vh.mImageTarget);
                if (prog.getIcon() != null) {
                    vh.mImageTarget = Glide.with(mContext)
                            .asBitmap()
                            .load(prog.getIcon())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    //setting fetched image in your ImageView
                                    vh.mProgrammeImage.setImageBitmap(resource);
                                }
                            });
                } else {
                    vh.mImageTarget = Glide.with(mContext)
                            .asBitmap()
                            .load(channel.getTvgLogo())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    //setting fetched image in your ImageView
                                    vh.mProgrammeImage.setImageBitmap(resource);
                                }
                            });
                }

                // Time left and the progress bar are shown only for the first programme; other
                // positions make both INVISIBLE, so they keep their space in the layout.
                if(pos == 0 )
                {
                    long programmeDurationInMs = (prog.getStop_utc() * 1000L) - (prog.getStart_utc() * 1000L);
                    long timeElapsedSinceStartInMs = System.currentTimeMillis() - (prog.getStart_utc() * 1000L);
                    // Duration minus elapsed time works out to the stop time minus now.
                    long timeLeftInMs = programmeDurationInMs - timeElapsedSinceStartInMs;

                    // Hours are not wrapped and minutes are taken modulo 60. Example: 5,400,000 ms
                    // left gives toHours 1 and toMinutes 90, and 90 % 60 = 30, so the text reads
                    // 01:30.
                    String strTimeLeft = String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours( timeLeftInMs),
                            TimeUnit.MILLISECONDS.toMinutes( timeLeftInMs) % TimeUnit.HOURS.toMinutes(1));
                    vh.mProgressBar.setVisibility(View.VISIBLE);
                    vh.mTimeLeft.setText("Time left: " + strTimeLeft);
                    vh.mTimeLeft.setVisibility(View.VISIBLE);
                }
                else {
                    vh.mProgressBar.setVisibility(View.INVISIBLE);
                    vh.mTimeLeft.setVisibility(View.INVISIBLE);
                }

                if(prog != null)
                {
                    // Season and episode are shown whenever the programme has episode_num.
                    if(prog.getEpisode_num() != null)
                    {
                        vh.mSeasonAndEpisode.setVisibility(View.VISIBLE);
                        vh.mSeasonAndEpisode.setText(Utilities.parseSeasonAndEpisode(prog.getEpisode_num()));
                    }
                    else
                    {
                        vh.mSeasonAndEpisode.setVisibility(View.GONE);
                    }
                    // Each credit role that is non-null is made visible, and its names are joined
                    // with ", " after a label, so a director list of A and B reads "Director: A,
                    // B". A non-null but empty list leaves the view visible with the empty text
                    // set at the start.
                    if(prog.getCredits() != null)
                    {
                        if(prog.getCredits().getDirector() != null)
                        {
                            vh.tvDirector.setVisibility(View.VISIBLE);

                            for(int i=0;i<prog.getCredits().getDirector().size(); i++)
                            {
                                // The first name replaces the text, and each later name is
                                // appended to what getText() holds at that point.
                                if(i==0)
                                {
                                    vh.tvDirector.setText("Director: " + prog.getCredits().getDirector().get(0));
                                }
                                else
                                {
                                    vh.tvDirector.setText(vh.tvDirector.getText() + ", " + prog.getCredits().getDirector().get(i));
                                }
                            }
                        }
                        else
                        {
                            vh.tvDirector.setVisibility(View.GONE);
                        }
                        // The same visible-and-join pattern repeats for actor, script writer,
                        // composer, producer, presenter and commentator, each with its own label.
                        if(prog.getCredits().getActor() != null)
                        {
                            vh.tvActor.setVisibility(View.VISIBLE);

                            for(int i=0;i<prog.getCredits().getActor().size(); i++)
                            {
                                if(i==0)
                                {
                                    vh.tvActor.setText("Actor: " + prog.getCredits().getActor().get(0));
                                }
                                else
                                {
                                    vh.tvActor.setText(vh.tvActor.getText() + ", " + prog.getCredits().getActor().get(i));
                                }
                            }
                        }
                        else
                        {
                            vh.tvActor.setVisibility(View.GONE);
                        }
                        if(prog.getCredits().getScript_writer() != null)
                        {
                            vh.tvScriptWriter.setVisibility(View.VISIBLE);

                            for(int i=0;i<prog.getCredits().getScript_writer().size(); i++)
                            {
                                if(i==0)
                                {
                                    vh.tvScriptWriter.setText("Script writer: " + prog.getCredits().getScript_writer().get(0));
                                }
                                else
                                {
                                    vh.tvScriptWriter.setText(vh.tvScriptWriter.getText() + ", " + prog.getCredits().getScript_writer().get(i));
                                }
                            }
                        }
                        else
                        {
                            vh.tvScriptWriter.setVisibility(View.GONE);
                        }
                        if(prog.getCredits().getComposer() != null)
                        {
                            vh.tvComposer.setVisibility(View.VISIBLE);

                            for(int i=0;i<prog.getCredits().getComposer().size(); i++)
                            {
                                if(i==0)
                                {
                                    vh.tvComposer.setText("Composer: " + prog.getCredits().getComposer().get(0));
                                }
                                else
                                {
                                    vh.tvComposer.setText(vh.tvComposer.getText() + ", " + prog.getCredits().getComposer().get(i));
                                }
                            }
                        }
                        else
                        {
                            vh.tvComposer.setVisibility(View.GONE);
                        }
                        if(prog.getCredits().getProducer() != null)
                        {
                            vh.tvProducer.setVisibility(View.VISIBLE);

                            for(int i=0;i<prog.getCredits().getProducer().size(); i++)
                            {
                                if(i==0)
                                {
                                    vh.tvProducer.setText("Producer: " + prog.getCredits().getProducer().get(0));
                                }
                                else
                                {
                                    vh.tvProducer.setText(vh.tvProducer.getText() + ", " + prog.getCredits().getProducer().get(i));
                                }
                            }
                        }
                        else
                        {
                            vh.tvProducer.setVisibility(View.GONE);
                        }
                        if(prog.getCredits().getPresenter() != null)
                        {
                            vh.tvPresenter.setVisibility(View.VISIBLE);

                            for(int i=0;i<prog.getCredits().getPresenter().size(); i++)
                            {
                                if(i==0)
                                {
                                    vh.tvPresenter.setText("Presenter: " + prog.getCredits().getPresenter().get(0));
                                }
                                else
                                {
                                    vh.tvPresenter.setText(vh.tvPresenter.getText() + ", " + prog.getCredits().getPresenter().get(i));
                                }
                            }
                        }
                        else
                        {
                            vh.tvPresenter.setVisibility(View.GONE);
                        }
                        if(prog.getCredits().getCommentator() != null)
                        {
                            vh.tvCommentator.setVisibility(View.VISIBLE);

                            for(int i=0;i<prog.getCredits().getCommentator().size(); i++)
                            {
                                if(i==0)
                                {
                                    vh.tvCommentator.setText("Commentator: " + prog.getCredits().getCommentator().get(0));
                                }
                                else
                                {
                                    vh.tvCommentator.setText(vh.tvCommentator.getText() + ", " + prog.getCredits().getCommentator().get(i));
                                }
                            }
                        }
                        else
                        {
                            vh.tvCommentator.setVisibility(View.GONE);
                        }
                    }
                    // Country and category are joined the same way and are handled whether or not
                    // credits exist.
                    if(prog.getCountry() != null)
                    {
                        vh.tvCountry.setVisibility(View.VISIBLE);

                        for(int i=0;i<prog.getCountry().size(); i++)
                        {
                            if(i==0)
                            {
                                vh.tvCountry.setText("Country: " + prog.getCountry().get(0));
                            }
                            else
                            {
                                vh.tvCountry.setText(vh.tvCountry.getText() + ", " + prog.getCountry().get(i));
                            }
                        }
                    }
                    else
                    {
                        vh.tvCountry.setVisibility(View.GONE);
                    }
                    if(prog.getCategory() != null)
                    {
                        vh.tvCategory.setVisibility(View.VISIBLE);

                        for(int i=0;i<prog.getCategory().size(); i++)
                        {
                            if(i==0)
                            {
                                vh.tvCategory.setText("Category: " + prog.getCategory().get(0));
                            }
                            else
                            {
                                vh.tvCategory.setText(vh.tvCategory.getText() + ", " + prog.getCategory().get(i));
                            }
                        }
                    }
                    else
                    {
                        vh.tvCategory.setVisibility(View.GONE);
                    }
                    // Year, rating and star rating are single values built by string
                    // concatenation, so a non-String value appears through its toString().
                    if(prog.getDate() != null)
                    {
                        vh.tvYear.setVisibility(View.VISIBLE);
                        vh.tvYear.setText("Year: " + prog.getDate());
                    }
                    else
                    {
                        vh.tvYear.setVisibility(View.GONE);
                    }
                    if(prog.getRating() != null)
                    {
                        vh.tvRating.setVisibility(View.VISIBLE);
                        vh.tvRating.setText("Rating: " + prog.getRating());
                    }
                    else
                    {
                        vh.tvRating.setVisibility(View.GONE);
                    }
                    if(prog.getStar_rating() != null)
                    {
                        vh.tvStarRating.setVisibility(View.VISIBLE);
                        vh.tvStarRating.setText("Star Rating: " + prog.getStar_rating());
                    }
                    else
                    {
                        vh.tvStarRating.setVisibility(View.GONE);
                    }
                }
            } else {
                // With an empty list there is no programme to show, so every field is cleared and
                // hidden again, along with the image and the progress bar. mProgrammeDesc keeps
                // the message set in onBindViewHolder.
                vh.mSeasonAndEpisode.setText("");
                vh.tvDirector.setText("");
                vh.tvActor.setText("");
                vh.tvScriptWriter.setText("");
                vh.tvComposer.setText("");
                vh.tvProducer.setText("");
                vh.tvPresenter.setText("");
                vh.tvCommentator.setText("");
                vh.tvCountry.setText("");
                vh.tvCategory.setText("");
                vh.tvYear.setText("");
                vh.tvRating.setText("");
                vh.tvStarRating.setText("");
                vh.mTimeLeft.setText("");

                vh.mSeasonAndEpisode.setVisibility(View.GONE);
                vh.tvDirector.setVisibility(View.GONE);
                vh.tvActor.setVisibility(View.GONE);
                vh.tvScriptWriter.setVisibility(View.GONE);
                vh.tvComposer.setVisibility(View.GONE);
                vh.tvProducer.setVisibility(View.GONE);
                vh.tvPresenter.setVisibility(View.GONE);
                vh.tvCommentator.setVisibility(View.GONE);
                vh.tvCountry.setVisibility(View.GONE);
                vh.tvCategory.setVisibility(View.GONE);
                vh.tvYear.setVisibility(View.GONE);
                vh.tvRating.setVisibility(View.GONE);
                vh.tvStarRating.setVisibility(View.GONE);
                vh.mTimeLeft.setVisibility(View.INVISIBLE);

                vh.mProgrammeImage.setVisibility(View.GONE);
                vh.mProgressBar.setVisibility(View.GONE);
            }
        }
    }
}
