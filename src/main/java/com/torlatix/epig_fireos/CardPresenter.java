/*
 * Builds focusable image cards for Channel items and binds them. Each card shows the logo, loaded
 * with Glide; a star badge for favorites; a title with the channel number; and the first upcoming
 * programme title. Selection changes recolor both the card and its info field. A long press
 * toggles the channel in UserData's favorites and, on API 26 and above, adds or removes a matching
 * program in a home screen channel, then notifies ChannelsLab. Unbinding clears the images and any
 * logo load still pending, so recycled cards start empty.
 */
package com.torlatix.epig_fireos;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * A CardPresenter is used to generate Views and bind Objects to them on demand.
 * It contains an ImageCardView.
 */
public class CardPresenter extends Presenter {
    private static final String TAG = "CardPresenter";

    private static final int CARD_WIDTH = 320;
    private static final int CARD_HEIGHT = 256;
    /**
     * Static, so every presenter shares these colors; each onCreateViewHolder reloads them from
     * resources before any card reads them.
     */
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private Drawable mDefaultCardImage;
    private ChannelsLab channelsLab;
    private UserData mUserData;

    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        // Both the card and its info field get the color.
        view.setBackgroundColor(color);
        view.findViewById(R.id.info_field).setBackgroundColor(color);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Obtained here, so onBindViewHolder depends on onCreateViewHolder having run on this
        // presenter first.
        channelsLab = ChannelsLab.get(parent.getContext());
        mUserData = UserData.getInstance(parent.getContext());

        sDefaultBackgroundColor = ContextCompat.getColor(parent.getContext(), R.color.default_background);
        sSelectedBackgroundColor = ContextCompat.getColor(parent.getContext(), R.color.selected_background);
        mDefaultCardImage = ContextCompat.getDrawable(parent.getContext(), R.drawable.movie);

        // Recolors before delegating, so the new selection state and its color change together.
        ImageCardView cardView = new ImageCardView(parent.getContext(), 4) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Every new card starts in the unselected color.
        updateCardBackgroundColor(cardView, false);
        cardView.setMainImageScaleType(ImageView.ScaleType.FIT_CENTER);

        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        final Channel channel = (Channel) item;
        final String tvgName = channel.getTvgName();
        final int channelNo = channel.getTvgChNo();
        final int m3UIndex = channel.getM3UIndexOfGroup();
        // The favorite key combines name, number, group index (found by the channel's group title
        // within its m3u) and m3u index; membership tests below use this value.
        final int groupIndex = channelsLab.getGroupIndexByTitle(m3UIndex, channel.getGroupTitle());
        final FavoriteChannel fc = new FavoriteChannel(tvgName, channelNo, groupIndex, m3UIndex);

        final ImageCardView cardView = (ImageCardView) viewHolder.view;

        cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);

        // With no logo, nothing is loaded. The main image was last cleared, and its pending load
        // cancelled, when the card was unbound.
        if (channel.getTvgLogo() != null) {
            Glide.with(viewHolder.view.getContext())
                    .load(channel.getTvgLogo())
                    .into(cardView.getMainImageView());
        }

        // Set or cleared on every bind, so the badge always reflects the current favorites list.
        if (mUserData.getFavoriteChannels().contains(fc)) {
            cardView.setBadgeImage(cardView.getContext().getDrawable(R.drawable.star_favorite));
        } else {
            cardView.setBadgeImage(null);
        }


        // -1 means the channel has no number: number 12 and name "News" give "12 - News", while -1
        // gives just "News".
        if (channel.getTvgChNo() != -1) {
            cardView.setTitleText(channel.getTvgChNo() + " - " + channel.getTvgName());
        } else {
            cardView.setTitleText(channel.getTvgName());
        }

        // set program title if found valid program
        if (channel.getProgrammeListNext24Hours() != null) {
            if (channel.getProgrammeListNext24Hours().size() > 0) {
                cardView.setContentText(channel.getProgrammeListNext24Hours().get(0).getTitle().get(0));
            } else {
                cardView.setContentText("Invalid EPG data");
            }
        } else {
            cardView.setContentText("");
        }


        // Replaced on each bind, so the listener captures this channel's favorite key.
        cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Context context = cardView.getContext();
                // -1 marks "no id" and stays -1 below API 26, where home screen channels are not
                // used.
                long homeScreenChannelId = -1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    homeScreenChannelId = Utilities.getHomeScreenChannelId(context);
                }

                if (mUserData.getFavoriteChannels().contains(fc)) {
                    cardView.setBadgeImage(null);

                    // Remove program from home screen channel
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The program id is taken from the entry stored in the favorites list,
                        // which holds the id recorded when the channel was added.
                        long programId = mUserData.getFavoriteChannels()
                                .get(mUserData.getFavoriteChannels().indexOf(fc))
                                .getHomeScreenChannelProgramId();
                        Utilities.deleteProgramFromHomeScreenChannel(context, programId);
                    }
                    // Remove channel from favorite
                    mUserData.removeFromFavorites(fc);

                } else {
                    cardView.setBadgeImage(context.getDrawable(R.drawable.star_favorite));

                    // Add program to home screen channel
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        // If home screen channel ID not found, create the channel and look it up again
                        if (homeScreenChannelId == -1) {
                            // If the home screen channel does not exist yet, it is created and its
                            // id looked up again before a program is added.
                            Utilities.createHomeScreenChannel(context);
                            homeScreenChannelId = Utilities.getHomeScreenChannelId(context);
                        }

                        long programId = Utilities.addProgramToHomeScreenChannel(context,
                                homeScreenChannelId, channel.getTvgName(), channel.getTvgLogo());
                        // The id is set on the key before it is stored, so a later removal can
                        // find the program to delete.
                        fc.setHomeScreenChannelProgramId(programId);
                    }
                    // Add channel to favorite
                    mUserData.addToFavorites(fc);
                }
                // Runs after either branch, so listeners learn of both additions and removals.
                channelsLab.invokeOnFavoriteChannelsModified();
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Remove references to images, and cancel a logo load still pending
        Glide.with(cardView.getContext()).clear(cardView.getMainImageView());
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
