/*
 * Keeps the user's guide settings, last watched channel and favorite channel list in a private
 * SharedPreferences file, storing objects as JSON strings through Gson. One lazily created
 * instance holds a single editor, and every setter writes through it and commits at once. Getters
 * read from the preferences on each call, not from the m-prefixed fields the setters also fill.
 * Favorites are changed by read, modify and write: the whole list is loaded, edited in memory and
 * saved back as one JSON string.
 */
package com.torlatix.epig_fireos;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UserData {
    private static final String APP_SHARED_PREFS = "com.torlatix.epig.userdata";
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor editor;
    Gson gson;
    /**
     * Holds the generic ArrayList<FavoriteChannel> type so that Gson rebuilds each list element as
     * a FavoriteChannel instead of a generic map.
     */
    Type typeFavoriteChannel;
    // users code
    String mUserCode;
    // If set to true, then the TV Guide should reflect the time in a 12-hour clock
    // If set to false, then the TV Guide should reflect the time in a 24-hour clock
    boolean mDisplayTimeIn12HourClock = false;
    // "Font Color" setting
    int mFontColorSelection;
    // "Text Size" setting
    int mTextSizeSelection;
    // Hex value of Transparency value
    String mEPGInfoBarTransparencyHexValue;
    // Hex value of InfoBar Background Color value
    String mEPGInfoBarBackgroundColorHexValue;
    // Previously watched/playing channel
    PreviouslyWatchedChannel mPreviouslyWatchedChannel;

    public static UserData instance = null;

    /**
     * Builds the instance on the first call from that call's context and returns the same object
     * afterwards, so the context passed on later calls is not used.
     */
    public static UserData getInstance(Context context) {
        if (instance == null) {
            instance = new UserData(context);
        }

        return instance;
    }

    private UserData(Context context) {
        appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        editor = appSharedPrefs.edit();
        gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic argument that erasure would otherwise
        // drop.
        typeFavoriteChannel = new TypeToken<ArrayList<FavoriteChannel>>(){}.getType();
    }

    public void setUserCode(String userCode) {
        mUserCode = userCode;

        editor.putString("userCode", userCode);
        // commit writes to disk before returning, and every setter follows this same
        // put-then-commit pattern.
        editor.commit();
    }

    public String getUserCode() {
        // Returns "0" when no code has been saved yet.
        return appSharedPrefs.getString("userCode", "0");
    }

    public boolean isDisplayTimeIn12HourClock() {
        return appSharedPrefs.getBoolean("displayTimeIn12HourClock", false);
    }

    public void setDisplayTimeIn12HourClock(boolean displayTimeIn12HourClock) {
        mDisplayTimeIn12HourClock = displayTimeIn12HourClock;

        editor.putBoolean("displayTimeIn12HourClock", displayTimeIn12HourClock);
        editor.commit();
    }

    public int getFontColorSelection() {
        // Falls back to the white default constant of GuidedStepActivity until a colour has been
        // chosen.
        return appSharedPrefs.getInt("fontColorSelection", GuidedStepActivity.ACTION_FONT_COLOR_WHITE_DEFAULT);
    }

    public void setFontColorSelection(int fontColorSelection) {
        mFontColorSelection = fontColorSelection;

        editor.putInt("fontColorSelection", fontColorSelection);
        editor.commit();
    }

    public int getTextSizeSelection() {
        return appSharedPrefs.getInt("textSizeSelection", GuidedStepActivity.ACTION_TEXT_SIZE_DEFAULT);
    }

    public void setTextSizeSelection(int textSizeSelection) {
        mTextSizeSelection = textSizeSelection;

        editor.putInt("textSizeSelection", textSizeSelection);
        editor.commit();
    }

    public String getEPGInfoBarTransparencyHexValue() {
        // Defaults to the 50 percent transparency hex constant when nothing has been stored.
        return appSharedPrefs.getString("epgInfoBarTransparencyHexValue", Constants._50_PERCENT_TRANSPARENCY_HEX_VALUE);
    }

    public void setEPGInfoBarTransparencyHexValue(String epgInfoBarTransparencyHexValue) {
        mEPGInfoBarTransparencyHexValue = epgInfoBarTransparencyHexValue;

        editor.putString("epgInfoBarTransparencyHexValue", epgInfoBarTransparencyHexValue);
        editor.commit();
    }

    public String getEPGInfoBarBackgroundColorHexValue() {
        return appSharedPrefs.getString("epgInfoBarBackgroundColorHexValue", Constants.HEX_VALUE_COLOR_BLACK);
    }

    public void setEPGInfoBarBackgroundColorHexValue(String epgInfoBarBackgroundColorHexValue) {
        mEPGInfoBarBackgroundColorHexValue = epgInfoBarBackgroundColorHexValue;

        editor.putString("epgInfoBarBackgroundColorHexValue", epgInfoBarBackgroundColorHexValue);
        editor.commit();
    }

    public PreviouslyWatchedChannel getPreviouslyWatchedChannel() {
        String previouslyWatchedChannel = appSharedPrefs.getString("previouslyWatchedChannel", "");
        // With nothing stored the string is empty and Gson returns null for empty input, so
        // callers get null until a channel has been saved.
        return gson.fromJson(previouslyWatchedChannel, PreviouslyWatchedChannel.class);
    }

    public void setPreviouslyWatchedChannel(PreviouslyWatchedChannel previouslyWatchedChannel) {
        mPreviouslyWatchedChannel = previouslyWatchedChannel;

        String json = gson.toJson(previouslyWatchedChannel);

        editor.putString("previouslyWatchedChannel", json);
        editor.commit();
    }

    public ArrayList<FavoriteChannel> getFavoriteChannels() {
        String json = appSharedPrefs.getString("favoriteChannels", "");

        ArrayList<FavoriteChannel> favoriteChannels = gson.fromJson(json, typeFavoriteChannel);
        // Turns the null that Gson gives for the empty default into an empty list, so this getter
        // does not return null.
        if (favoriteChannels == null) { favoriteChannels = new ArrayList<FavoriteChannel>(); }

        return favoriteChannels;
    }

    public void setFavoriteChannels(ArrayList<FavoriteChannel> favoriteChannels) {
        String json = gson.toJson(favoriteChannels);
        editor.putString("favoriteChannels", json);
        editor.commit();
    }

    public void addToFavorites(FavoriteChannel favoriteChannel) {
        ArrayList<FavoriteChannel> favoriteChannels = getFavoriteChannels();
        if (favoriteChannels == null) { favoriteChannels = new ArrayList<>(); }
        // There is no duplicate check, so adding the same channel twice stores two entries.
        favoriteChannels.add(favoriteChannel);
        setFavoriteChannels(favoriteChannels);
    }

    public void removeFromFavorites(FavoriteChannel favoriteChannel) {
        ArrayList<FavoriteChannel> favoriteChannels = getFavoriteChannels();
        // ArrayList.remove drops only the first element equal to the argument by its equals
        // method; when nothing matches, the unchanged list is written back.
        favoriteChannels.remove(favoriteChannel);
        setFavoriteChannels(favoriteChannels);
    }

}
