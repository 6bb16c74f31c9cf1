/*
 * UI tests of the group grid page inside the browse screen, started through
 * MainFragmentTest.launchBrowse with DEMO1234 data. The helpers open a header row and find that
 * row's grid fragment once it has cards, read card titles, unwrap cards from shadow containers and
 * read text views of the now-playing panel. The tests cover card titles and the panel of the
 * selected card, the blank panel of a channel without EPG, the timer update that drops an ended
 * programme, and recycled logo views that must not get a late logo of their earlier channel.
 */
package com.torlatix.epig_fireos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.ShadowOverlayContainer;
import androidx.leanback.widget.VerticalGridView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EPiGGridFragmentTest {

    /** Opens the page of the given header row and waits for its cards. */
    static EPiGGridFragment openGroup(MainFragment browse, int row) throws Exception {
        // The title is read before selecting, to pick the right page among fragments that may
        // still be held during the switch.
        String title = ((Row) browse.getAdapter().get(row)).getHeaderItem().getName();
        browse.setSelectedPosition(row);
        // One-element array so the lambda can hand back the fragment it found.
        EPiGGridFragment[] grid = new EPiGGridFragment[1];
        TestSupport.waitFor(() -> {
            for (Fragment f : browse.getChildFragmentManager().getFragments()) {
                // A page counts only when it has a view, at least one card on screen and the
                // selected row's title.
                if (f instanceof EPiGGridFragment && f.getView() != null
                        && gridView((EPiGGridFragment) f).getChildCount() > 0
                        && ((EPiGGridFragment) f).mGroupTitle.equals(title)) {
                    grid[0] = (EPiGGridFragment) f;
                    return true;
                }
            }
            return false;
        });
        return grid[0];
    }

    static VerticalGridView gridView(EPiGGridFragment grid) {
        return grid.getView().findViewById(R.id.browse_grid);
    }

    static List<String> cardTitles(EPiGGridFragment grid) {
        List<String> titles = new ArrayList<>();
        // Uses the child count as the number of adapter positions, which holds while the grid is
        // at its start and all cards fit on screen.
        for (int i = 0; i < gridView(grid).getChildCount(); i++) {
            titles.add(card(grid, i).getTitleText().toString());
        }
        return titles;
    }

    static ImageCardView card(EPiGGridFragment grid, int position) {
        View view = gridView(grid).findViewHolderForAdapterPosition(position).itemView;
        // A card may be wrapped in a ShadowOverlayContainer, so the wrapper is unwrapped to reach
        // the ImageCardView.
        return (ImageCardView) (view instanceof ShadowOverlayContainer
                ? ((ShadowOverlayContainer) view).getWrappedView() : view);
    }

    static String text(EPiGGridFragment grid, int id) {
        return ((TextView) grid.getView().findViewById(id)).getText().toString();
    }

    /** The group's cards, and the now-playing panel of the selected card. */
    @Test
    public void groupShowsCardsAndSelectedProgramme() throws Exception {
        MainFragment browse = MainFragmentTest.launchBrowse("DEMO1234");
        EPiGGridFragment grid = openGroup(browse, 0);

        assertEquals(Arrays.asList("1 - News One", "2 - News Two", "10 - Sport One", "11 - Sport Two",
                "Movie Channel"), cardTitles(grid));
        Channel sportOne = (Channel) grid.getAdapter().get(2);
        // The 24 h window holds no ended programmes, so its first entry is the one on air, which
        // the card's content line shows.
        Programme onAir = sportOne.getProgrammeListNext24Hours().get(0);
        assertEquals(onAir.getTitle().get(0),
                card(grid, 2).getContentText().toString());

        // Selecting position 2 fills the panel asynchronously, hence the wait on its title.
        gridView(grid).setSelectedPosition(2);
        TestSupport.waitFor(() -> text(grid, R.id.tvNowPlayingProgrammeTitle).equals(onAir.getTitle().get(0)));
        // start_utc is in seconds, so it is multiplied by 1000L to build the Date in milliseconds.
        assertEquals(Utilities.displayTimeInSelectedFormat(new Date(onAir.getStart_utc() * 1000L), false),
                text(grid, R.id.tvNowPlayingProgrammeStartTime));
        assertEquals(Utilities.displayTimeInSelectedFormat(new Date(onAir.getStop_utc() * 1000L), false),
                text(grid, R.id.tvNowPlayingProgrammeStopTime));
        assertEquals(onAir.getDesc(), text(grid, R.id.tvNowPlayingProgrammeDesc));
    }

    /** A channel with no EPG leaves its card's programme line and the panel blank. */
    @Test
    public void channelWithoutEpgShowsBlankPanel() throws Exception {
        MainFragment browse = MainFragmentTest.launchBrowse("DEMO1234");
        // Row 6 of the browse adapter is the group holding a channel without EPG.
        EPiGGridFragment grid = openGroup(browse, 6);
        assertEquals(Arrays.asList("101 - Radio One", "102 - Radio Without Guide"), cardTitles(grid));

        gridView(grid).setSelectedPosition(1);
        TestSupport.waitFor(() -> text(grid, R.id.tvNowPlayingProgrammeTitle).isEmpty());
        // A channel without EPG leaves its card's content text empty rather than null.
        assertEquals("", card(grid, 1).getContentText().toString());
        // Besides the blank title, the panel's progress bar stays invisible.
        assertEquals(View.INVISIBLE, grid.getView().findViewById(R.id.progressBar).getVisibility());
    }

    /** The timer's "update" recomputes the windows and rebinds the grid. */
    @Test
    public void updateBroadcastDropsEndedProgrammeFromCard() throws Exception {
        MainFragment browse = MainFragmentTest.launchBrowse("DEMO1234");
        EPiGGridFragment grid = openGroup(browse, 0);
        Channel newsOne = (Channel) grid.getAdapter().get(0);
        Programme onAir = newsOne.getProgrammeListNext24Hours().get(0);
        String next = newsOne.getProgrammeListNext24Hours().get(1).getTitle().get(0);
        assertNotEquals(next, onAir.getTitle().get(0));

        // Ends the on-air programme one second ago, so the next recompute drops it from both
        // windows.
        onAir.setStop_utc((int) (System.currentTimeMillis() / 1000L) - 1);
        // Cancels first, so only one timer task runs after the restart.
        ChannelsLab.get(browse.getActivity()).cancelTimerTask();
        ChannelsLab.get(browse.getActivity()).startTimerTask();

        TestSupport.waitFor(() -> card(grid, 0).getContentText().toString().equals(next));
        // The 72 h window was recomputed as well, not only the 24 h one shown on the card.
        assertEquals(next, newsOne.getProgrammeListNext72Hours().get(0).getTitle().get(0));
    }

    /** A recycled card or channel row gets no late logo of the channel it showed before. */
    @Test
    public void recycledLogoViewsGetNoLateLogo() throws Exception {
        MainFragment browse = MainFragmentTest.launchBrowse("DEMO1234");
        Activity activity = browse.getActivity();
        // A logo that the browse screen hasn't loaded yet, so its loads are still pending below.
        Channel withLogo = ChannelsLab.get(activity).getGroupByIndex(1, 1).getChannels().get(0);
        Channel withoutLogo = new Channel();
        withoutLogo.setTvgName("No Logo");
        withoutLogo.setGroupTitle("News");
        FrameLayout parent = new FrameLayout(activity);

        CardPresenter cards = new CardPresenter();
        Presenter.ViewHolder card = cards.onCreateViewHolder(parent);
        // Bind, unbind and rebind to a channel without a logo, as a recycled view goes through;
        // the pending load for withLogo must not reach it.
        cards.onBindViewHolder(card, withLogo);
        cards.onUnbindViewHolder(card);
        cards.onBindViewHolder(card, withoutLogo);
        ChannelTitleAndLogoRowPresenter rows = new ChannelTitleAndLogoRowPresenter(activity);
        ChannelTitleAndLogoRowPresenter.ViewHolder row =
                (ChannelTitleAndLogoRowPresenter.ViewHolder) rows.onCreateViewHolder(parent);
        // The same sequence for the channel row presenter, whose logo view is mChannelLogo.
        rows.onBindViewHolder(row, withLogo);
        rows.onUnbindViewHolder(row);
        rows.onBindViewHolder(row, withoutLogo);

        // The same loads made again share any earlier load still pending, which delivers first.
        ImageView sameAsCard = new ImageView(activity);
        // The same layout params and scale type as the card image, so this request matches the
        // card's own request.
        sameAsCard.setLayoutParams(((ImageCardView) card.view).getMainImageView().getLayoutParams());
        sameAsCard.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(activity).load(withLogo.getTvgLogo()).into(sameAsCard);
        Bitmap[] sameAsRow = new Bitmap[1];
        Glide.with(activity).asBitmap().load(withLogo.getTvgLogo()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                sameAsRow[0] = resource;
            }
        });
        // Once both requests have delivered, any earlier pending loads they shared have delivered
        // too.
        TestSupport.waitFor(() -> sameAsCard.getDrawable() != null && sameAsRow[0] != null);

        // After delivery, neither recycled view shows the logo of the channel it was first bound
        // to.
        assertNull(((ImageCardView) card.view).getMainImage());
        assertNull(row.mChannelLogo.getDrawable());
    }
}
