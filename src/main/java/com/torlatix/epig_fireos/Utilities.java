/*
 * Static helpers for the TV guide and the Android TV home screen. Text helpers turn a zero-based
 * "season.episode" string into a label, format a time in 12- or 24-hour style, and build matching
 * lists of hour labels and day labels for 76 hours starting at the current hour. Home-screen
 * helpers find or create a preview channel named "Favorites" in the TV provider, then insert or
 * delete preview programs in it using the row ids those calls return. A last helper maps saved
 * favorites back to channel objects through ChannelsLab.
 */
package com.torlatix.epig_fireos;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.WorkerThread;
import android.support.media.tv.ChannelLogoUtils;
import android.support.media.tv.PreviewProgram;
import android.support.media.tv.TvContractCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class Utilities {
    public static final String TAG = "Utilites";

    public Utilities() {

    }

    /**
     * Examples: "0.4" gives "Season 1 Episode 5", "2" gives "Season 3", "1.2.3" gives "Season 2
     * Episode 3" because extra tokens are ignored, and "S1.E2" comes back unchanged. An empty
     * string or one made only of dots has no token, so nextToken throws NoSuchElementException,
     * which is not caught here.
     */
    public static String parseSeasonAndEpisode(String seasonAndEpisode) {
        StringTokenizer st = new StringTokenizer(seasonAndEpisode, ".");
        String season = st.nextToken();
        String episode;
        int iSeason;
        int iEpisode;
        try {
            // Adds one to each number, so a stored 0 is shown as 1.
            iSeason = Integer.parseInt(season) + 1;
            season = "Season " + String.valueOf(iSeason);
            // Check to see if the Episode data is available, some programs do not have an episode
            if (st.hasMoreTokens()) {
                episode = st.nextToken();
                try {
                    iEpisode = Integer.parseInt(episode) + 1;
                    episode = " Episode " + String.valueOf(iEpisode);
                    return season + episode;
                }
                catch(NumberFormatException nfe){
                    // Failed to convert the episode string to integer
                    return seasonAndEpisode;
                }
            } else {
                return season;
            }
        }
        catch(NumberFormatException nfe){
            // Failed to convert the Season string to integer
            return seasonAndEpisode;
        }

    }

    /**
     * Uses the default locale and time zone; 21:05 shows as "9:05 PM" in 12-hour mode and "21:05"
     * otherwise.
     */
    public static String displayTimeInSelectedFormat(Date dateTime, boolean is12HourClockEnabled) {
        SimpleDateFormat formatter;

        if (is12HourClockEnabled) {
            formatter = new SimpleDateFormat("h:mm a");
        } else {
            formatter = new SimpleDateFormat("HH:mm");
        }

        return formatter.format(dateTime);
    }

    public static ArrayList<String> createTimeBlocks() {
        ArrayList<String> timeBlocks = new ArrayList<>();
        // Add hourly time blocks starting from the current hour
        Calendar cal = Calendar.getInstance();
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        int i;
        int x;
        // Makes 72 + 4 = 76 labels, the current hour plus the next 75. For example, at hour 22 the
        // list starts 22:00, 23:00, 00:00, because i % 24 wraps past midnight.
        for (i = currentHour; i < currentHour + 72 + 4; i++) {
            x = i % 24;
            // Pads single-digit hours to two digits, for example "07:00".
            if (x < 10) {
                timeBlocks.add("0" + x + ":00");
            } else {
                timeBlocks.add(x + ":00");
            }
        }

        return timeBlocks;
    }

    public static ArrayList<String> createDateBlocks() {
        ArrayList<String> dateBlocks = new ArrayList<>();
        // Add one date block per hour starting from the current hour
        Calendar cal = Calendar.getInstance();

        // Returns the current hour in 24 hour format
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);

        int i;
        int dayToAdd;
        // Uses the same 76-step range as createTimeBlocks, so index n in both lists describes the
        // same hour when both are built within the same hour.
        for (i = currentHour; i < currentHour + 72 + 4; i++) {
            // Day of month of the hour being added
            dayToAdd = cal.get(Calendar.DAY_OF_MONTH);
            // Get the day of the week
            String day = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            // Produces labels such as "05 Mon", with the weekday name in the default locale.
            if (dayToAdd < 10) {
                dateBlocks.add("0" + dayToAdd + " " + day);
            } else {
                dateBlocks.add(dayToAdd + " " + day);
            }
            cal.add(Calendar.HOUR_OF_DAY, 1);
        }

        return dateBlocks;
    }

    /**
     * Sets fontScale on the current configuration, sets scaledDensity to fontScale times density
     * (1.3 × 2.0 = 2.6), and applies both through updateConfiguration on the base context's
     * resources.
     */
    public static void adjustFontScale(Activity activity, float fontScale) {

        Configuration configuration = activity.getResources().getConfiguration();
        configuration.fontScale = fontScale;

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        activity.getBaseContext().getResources().updateConfiguration(configuration, metrics);

    }

    /**
     * Get channel Id of "Favorites" channel. We add favorite channels to this channel for Live Channels app. User can see
     * channel on Live Channels home screen.
     */
    @WorkerThread
    public static long getHomeScreenChannelId(Context context) {
        // Queries every channel row with only its id and display name, with no selection, and
        // scans the rows in order.
        Cursor cursor =
                context.getContentResolver()
                        .query(
                                TvContractCompat.Channels.CONTENT_URI,
                                new String[] {
                                        TvContractCompat.Channels._ID, TvContractCompat.Channels.COLUMN_DISPLAY_NAME
                                },
                                null,
                                null,
                                null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Check if the channel exists.
                android.support.media.tv.Channel channel = android.support.media.tv.Channel.fromCursor(cursor);
                // The name match ignores case, and the first matching row wins.
                if (channel.getDisplayName().equalsIgnoreCase("Favorites")) {
                    Log.d(TAG, "Favorite channel exists. Returning the channel Id of Favorites channel " + channel.getId() + " from TV Provider.");
                    // Closes the cursor here because the early return skips the close below.
                    cursor.close();
                    return channel.getId();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // -1 means no channel named Favorites was found, which is the case createHomeScreenChannel
        // handles.
        return -1;
    }

    /** Creates the Favorites channel in Tv Provider. */
    @WorkerThread
    public static long createHomeScreenChannel(Context context) {

        // A preview channel whose app link URI is opened when the user selects the channel on the
        // home screen.
        android.support.media.tv.Channel.Builder channelbuilder = new android.support.media.tv.Channel.Builder();
        channelbuilder
                .setType(TvContractCompat.Channels.TYPE_PREVIEW)
                .setDisplayName("Favorites")
                .setAppLinkIntentUri(
                        Uri.parse("homescreenchannel://epigfavorites/startapp"));

        Uri channelURI =
                context.getContentResolver()
                        .insert(TvContractCompat.Channels.CONTENT_URI, channelbuilder.build().toContentValues());

        // parseId takes the new row id from the last path segment of the returned URI. That id is
        // used for the logo, the browsable request, and as channelId for the programs added later.
        long channelID = ContentUris.parseId(channelURI);

        Bitmap bitmap =
                BitmapFactory.decodeResource(context.getResources(), R.drawable.home_screen_channel_logo);

        ChannelLogoUtils.storeChannelLogo(context, channelID, bitmap);

        // requestChannelBrowsable is only called on API 26 (O) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TvContractCompat.requestChannelBrowsable(context, channelID);
        }

        return channelID;
    }

    /** Add program for the channel in the home screen. */
    @WorkerThread
    public static long addProgramToHomeScreenChannel(
            Context context, long channelId, String tvgName, String tvgLogo) {
        // Selecting the program opens the URI built from tvgName.
        Uri intentUri = AppLinkHelper.buildStreamUri(tvgName);

        // A channel-type preview program with a square 1:1 poster loaded from tvgLogo.
        PreviewProgram program =
                new PreviewProgram.Builder()
                        .setChannelId(channelId)
                        .setType(TvContractCompat.PreviewProgramColumns.TYPE_CHANNEL)
                        .setIntentUri(intentUri)
                        .setTitle(tvgName)
                        .setPosterArtUri(Uri.parse(tvgLogo))
                        .setPosterArtAspectRatio(TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_1_1)
                        .build();

        Uri uri =
                context
                        .getContentResolver()
                        .insert(
                                TvContractCompat.PreviewPrograms.CONTENT_URI, program.toContentValues());

        // The caller needs this id later to remove the program with
        // deleteProgramFromHomeScreenChannel.
        long programId = ContentUris.parseId(uri);
        return programId;
    }

    /** Removes a program from the Favorites channel. */
    @WorkerThread
    public static void deleteProgramFromHomeScreenChannel(Context context, long programId) {
        // Deletes the single preview program row whose URI is built from the id, with no extra
        // selection.
        context.getContentResolver().delete(TvContractCompat.buildPreviewProgramUri(programId), null, null);
    }

    /**
     * Converts a list of FavoriteChannels to a list of channel objects
     * @return a list of channels
     */
    public static ArrayList<Channel> convertFavoriteChannelsToChannels(Context context, ArrayList<FavoriteChannel> favoriteChannels) {
        ArrayList<Channel> _channels = new ArrayList<>();
        // For each favorite, looks up its group by the saved M3U index and group index, then adds
        // every channel whose name matches ignoring case and whose channel number is equal. A
        // favorite with no match adds nothing, and the result follows the order of the favorites.
        for (FavoriteChannel fc: favoriteChannels) {
            Group g = ChannelsLab.get(context).getGroupByIndex(fc.getM3UIndex(), fc.getGroupIndex());
            for (Channel c: g.getChannels()) {
                if (c.getTvgName().equalsIgnoreCase(fc.getTvgName())
                        && c.getTvgChNo() == fc.getChannelNo()) {
                    _channels.add(c);
                }
            }
        }
        return _channels;
    }

}
