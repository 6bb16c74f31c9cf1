/*
 * Singleton that loads and keeps the user's channel groups per m3u playlist, a Favorites group and
 * each channel's EPG programmes, and reports the outcome through optional callbacks. loadData asks
 * the server for the user's URLs, then for each playlist index fetches the m3u body and the EPG
 * list together, parses the groups, stores them under that index, assigns programmes, rebuilds
 * favorites and recomputes the 24 and 72 hour programme windows; a counter tells when the last
 * playlist has arrived. A background HandlerThread reruns loadData every four hours, and
 * startTimerTask recomputes the windows every 30 seconds and broadcasts "update". Both the load
 * and the timer change the shared lists while holding the instance lock.
 */
package com.torlatix.epig_fireos;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ChannelsLab {
    private static final String TAG = "EPiGChannelsLab";
    /**
     * Also assigned by the constructor, so constructing a ChannelsLab directly replaces the
     * instance that get returns.
     */
    private static ChannelsLab sChannelsLab;
    private Context mAppContext;

    /**
     * Key is the playlist's position in the user's m3u URL list; lookups by position use valueAt,
     * which equals the list under that key only while keys 0 up to that position are all present.
     */
    private SparseArray<List<Group>> m3Us;
    private ArrayList<Group> mGroups;
    /**
     * Its channels are rebuilt from the favorites stored in UserData and receive programme windows
     * copied from matching playlist channels.
     */
    private Group mGroupFavorites;
    private MarkedShow mMarkedShow;
    private List<EPG> mEPGs;
    private UserUrls mUserUrls;
    UserData mUserData;
    Retrofit retrofit;
    API aPI;
    private Timer timer;
    private TimerTask timerTask;

    HandlerThread dataUpdateFromServerHandlerThread;
    Looper looper;
    Handler handler;


    ChannelsLabCallback mCallback;
    M3UFileNotFoundCallback m3UFileNotFoundCallback;
    M3UFileEmptyCallback m3UFileEmptyCallback;
    InactiveUserCodeCallback mInactiveUserCodeCallback;
    FavoriteChannelsModifiedCallback mFavoriteChannelsModifiedCallback;
    FaultyJSONDataCallback mFaultyJSONDataCallback;

    /**
     * Becomes true only when a load finishes with a non-empty playlist while mCallback is set; the
     * timer task does nothing until then.
     */
    boolean isDataLoaded = false;
    /**
     * This becomes true when any m3u parsed by the current load yields more than one group. It
     * decides between onDataLoaded and onM3UFileEmpty.
     */
    boolean isAnyM3UFileNotEmpty = false;
    /**
     * Playlists of the current load still waiting for a successful response; set to n per load and
     * decremented on each success.
     */
    int counter;

    /**
     * Created in startTimerTask and reused for every broadcast.
     */
    Intent intent;

    public ChannelsLab(Context appContext){
        sChannelsLab = this;
        mAppContext = appContext;
        mUserData = UserData.getInstance(mAppContext);

        retrofit = RetrofitInstance.getRetrofitInstance();
        aPI = retrofit.create(API.class);

        m3Us = new SparseArray<List<Group>>();

        mGroupFavorites = new Group("Favorites");

        // start must come before getLooper, which returns null for a thread that has not started
        // and otherwise waits until its looper exists.
        dataUpdateFromServerHandlerThread = new HandlerThread("dataUpdaterHandlerThread");
        dataUpdateFromServerHandlerThread.start();
        looper = dataUpdateFromServerHandlerThread.getLooper();

        handler = new Handler(looper);

        // Reload the data from the server every 4 hours
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // loadData only enqueues the request, so this thread is free again at once and the
                // results arrive on the main thread.
                loadData();
                handler.postDelayed(this, 60 * 60 * 4 * 1000L);
            }
        }, 60 * 60 * 4 * 1000L);
    }

    /**
     * The context is kept for the life of the singleton; a later call's context is ignored.
     */
    public static ChannelsLab get(Context c){
        if(sChannelsLab == null){
            sChannelsLab = new ChannelsLab(c);
        }
        return sChannelsLab;
    }

    public void setCallback(ChannelsLabCallback callback){
        mCallback = callback;
    }

    public void setM3UFileNotFoundCallback(M3UFileNotFoundCallback m3UFileNotFoundCallback){
        this.m3UFileNotFoundCallback = m3UFileNotFoundCallback;
    }

    public void setM3UFileEmptyCallback(M3UFileEmptyCallback m3UFileEmptyCallback){
        this.m3UFileEmptyCallback = m3UFileEmptyCallback;
    }

    public void setInactiveUserCodeCallback(InactiveUserCodeCallback inactiveUserCodeCallback){
        this.mInactiveUserCodeCallback = inactiveUserCodeCallback;
    }

    public void setFavoriteChannelsModifiedCallback(FavoriteChannelsModifiedCallback favoriteChannelsModifiedCallback){
        this.mFavoriteChannelsModifiedCallback = favoriteChannelsModifiedCallback;
    }

    public void setFaultyJSONDataCallback(FaultyJSONDataCallback faultyJSONDataCallback){
        this.mFaultyJSONDataCallback = faultyJSONDataCallback;
    }

    public SparseArray<List<Group>> getM3Us() {
        return m3Us;
    }

    public ArrayList<Group> getGroups() {
        return mGroups;
    }

    public MarkedShow getMarkedShow() {
        return mMarkedShow;
    }

    public void setMarkedShow(MarkedShow markedShow) {
        mMarkedShow = markedShow;
    }

    /**
     * Matching is case-insensitive and the first match wins; null means no group of that playlist
     * has the title, and the favorites sentinel bypasses the playlists.
     */
    public Group getGroupByTitle(int m3uIndex, String title){
        // 171717 stands for the favorites group
        if(m3uIndex != Constants.M3U_INDEX_FAVORITES) {
            List<Group> groups = getM3Us().valueAt(m3uIndex);
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getTitle().equalsIgnoreCase(title)) {
                    return groups.get(i);
                }
            }
            return null;
        }
        else{
            return getFavoritesGroup();
        }
    }

    /**
     * No match returns 0, the same as a match on the first group, so callers can't tell the two
     * apart.
     */
    public int getGroupIndexByTitle(int m3uIndex, String title){
        if(m3uIndex != Constants.M3U_INDEX_FAVORITES) {
            List<Group> groups = getM3Us().valueAt(m3uIndex);
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getTitle().equalsIgnoreCase(title)) {
                    return i;
                }
            }
            return 0;
        }
        else{
            //special value 444444 stands for the favorites group
            //The invoking method should know to check for a value of 444444 and to handle the correct creation of a new fragment instance
            return Constants.GROUP_INDEX_FAVORITES;
        }
    }

    /**
     * An index outside the playlist's group list makes get throw IndexOutOfBoundsException.
     */
    public Group getGroupByIndex(int m3uIndex, int index){
        if(m3uIndex != Constants.M3U_INDEX_FAVORITES) {
            List<Group> groups = getM3Us().valueAt(m3uIndex);
            return groups.get(index);
        }
        else{
            return getFavoritesGroup();
        }
    }

    /**
     * Rebuilds lazily only while the group is empty, so with no favorites stored the conversion
     * reruns on every call.
     */
    public Group getFavoritesGroup(){

        if(mGroupFavorites.getChannels().size() == 0) {
            mGroupFavorites.setChannels(Utilities.convertFavoriteChannelsToChannels(mAppContext, mUserData.getFavoriteChannels()));
        }
        return mGroupFavorites;
    }

    /**
     * Compares names case-insensitively and returns -1 when no favorite has the name.
     */
    public int getIndexOfFavoriteChannelByTvgName(String tvgName){
        //get the index of the favorite channel using the channel tvgName
        for(int i = 0; i< getFavoritesGroup().getChannels().size(); i++){
            if(getFavoritesGroup().getChannels().get(i).getTvgName().equalsIgnoreCase(tvgName)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Unlike getFavoritesGroup, rebuilds even when the group already has channels, so changes to
     * stored favorites show up.
     */
    public void updateChannelsInFavoritesGroup(){
        mGroupFavorites.setChannels(Utilities.convertFavoriteChannelsToChannels(mAppContext, mUserData.getFavoriteChannels()));
    }

    /**
     * For every EPG entry, scans all channels of all groups under key index and gives matching tvg
     * ids that entry's programmes; a channel matched by several entries keeps the last. Uses get
     * by key, so the groups must already be stored under index.
     */
    public void setEPGs(int index, List<EPG> ePGs){
        mEPGs = ePGs;
        //assigning programmes to corresponding channels
        for (int i = 0; i < mEPGs.size(); i++) {
            for (int k = 0; k < m3Us.get(index).size(); k++) {
                Group g = m3Us.get(index).get(k);
                for (Channel c : g.getChannels()) {
                    if (c.getTvgId().equalsIgnoreCase(mEPGs.get(i).getTvg_id())) {
                        c.setProgramme(mEPGs.get(i).getProgramme());
                    }
                }
            }
        }
    }

    public void loadData(){
        Log.i(TAG,"loadData called");
        //First we call getUserUrls because we will use the urls returned to make the requests for getChannels and getEPG
        Call<UserUrls> getUserUrls = aPI.getUserUrls(mUserData.getUserCode());
        getUserUrls.enqueue(new Callback<UserUrls>() {
            @Override
            public void onResponse(Call<UserUrls> call, Response<UserUrls> response) {
                if(response.isSuccessful()){
                    //Request succeeded
                    mUserUrls = response.body();
                    // An empty m3u list ends the load with onM3UFileNotFound and leaves stored
                    // groups untouched.
                    if(mUserUrls.getM3u().size() > 0) {
                        //For every m3u url, the channels and the EPG are fetched together and then parsed
                        int n = mUserUrls.getM3u().size();

                        // With n = 3, counter starts at 3 and the third successful response brings
                        // it to 0, which triggers the final callback.
                        counter = n;
                        isAnyM3UFileNotEmpty = false;
                        // Groups kept from an earlier load for playlists the user no longer has
                        // are dropped.
                        synchronized (ChannelsLab.this) {
                            // Keys are sorted, so removing from the end while the last key is at
                            // least n drops exactly the stale ones: keys 0 to 4 from an earlier
                            // load with n = 3 lose 4 and 3, and 0 to 2 are replaced as responses
                            // arrive.
                            while (m3Us.size() > 0 && m3Us.keyAt(m3Us.size() - 1) >= n) {
                                m3Us.removeAt(m3Us.size() - 1);
                            }
                        }
                        // Emits 0 to n-1; each index starts one zipped request in doOnNext on the
                        // main thread, and the subscribed Observer only drives the emission.
                        Observable.range(0, n)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(new Consumer<Integer>() {
                                    @Override
                                    public void accept(final Integer integer) throws Exception {
                                        final Single<ResponseBody> singleGetChannels = aPI.getChannels(mUserUrls.getM3u().get(integer))
                                                .subscribeOn(Schedulers.newThread())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .doOnSuccess(new Consumer<ResponseBody>() {
                                                    @Override
                                                    public void accept(ResponseBody responseBody) throws Exception {
                                                    }
                                                });

                                        // The EPG URL is the json base plus "2?days=4" and is the
                                        // same for every index, so each playlist makes its own
                                        // identical EPG request.
                                        Single<List<EPG>> singleGetEPGs = aPI.getEPGs(mUserUrls.getJson() + "2?days=4")
                                                .subscribeOn(Schedulers.newThread())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .doOnError(new Consumer<Throwable>() {
                                                    @Override
                                                    public void accept(Throwable throwable) throws Exception {
                                                    }
                                                });

                                        // zip waits for both responses and pairs the raw m3u body
                                        // with the EPG list; if either fails, onError below runs
                                        // instead.
                                        Single<ChannelsAndEPG> zipping = Single.zip(singleGetChannels, singleGetEPGs, new BiFunction<ResponseBody, List<EPG>, ChannelsAndEPG>() {
                                            @Override
                                            public ChannelsAndEPG apply(ResponseBody responseBodyChannels, List<EPG> ePGs) {
                                                return new ChannelsAndEPG(responseBodyChannels, ePGs);
                                            }
                                        });


                                        // Both sources observe on the main thread, so m3Us,
                                        // counter and isAnyM3UFileNotEmpty are changed on the main thread.
                                        zipping.subscribe(new SingleObserver<ChannelsAndEPG>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {
                                            }

                                            @Override
                                            public void onSuccess(ChannelsAndEPG channelsAndEPG) {
                                                //parse m3u data using the ResponseBody stream and fill m3Us
                                                ArrayList<Group> result = M3UParser.parseList(channelsAndEPG.mResponseBodyChannels.byteStream(), integer);
                                                if (result.size() > 1) {
                                                    isAnyM3UFileNotEmpty = true;
                                                }
                                                // Replaces any groups stored under this index by an
                                                // earlier load. The timer thread waits meanwhile.
                                                synchronized (ChannelsLab.this) {
                                                    m3Us.put(integer, result);
                                                    setEPGs(integer, channelsAndEPG.mEPG);
                                                    mGroupFavorites.setChannels(Utilities.convertFavoriteChannelsToChannels(mAppContext, mUserData.getFavoriteChannels()));
                                                    setEPGsForNext24Hours();
                                                    setEPGsForNext72Hours();
                                                }

                                                // Only the main thread touches counter, so it is
                                                // changed outside the lock.
                                                counter--;
                                                if (counter == 0) {
                                                    // If mCallback is null, isDataLoaded stays false and
                                                    // the timer never broadcasts for this load.
                                                    if (isAnyM3UFileNotEmpty) {
                                                        if (mCallback != null) {
                                                            isDataLoaded = true;
                                                            mCallback.onDataLoaded();
                                                        }
                                                    } else {
                                                        if (m3UFileEmptyCallback != null) {
                                                            m3UFileEmptyCallback.onM3UFileEmpty();
                                                        }
                                                    }
                                                }

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                if (mFaultyJSONDataCallback != null) {
                                                    mFaultyJSONDataCallback.onFaultyJSONDataEncountered();
                                                }
                                            }
                                        });
                                    }
                                }).subscribe(new Observer<Integer>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(Integer integer) {

                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                    else{
                        if(m3UFileNotFoundCallback != null){
                            m3UFileNotFoundCallback.onM3UFileNotFound();
                        }
                    }
                }
                else{
                    //Request failed
                    try {
                        // The error body is parsed as JSON; only an "error" value of "inactive"
                        // triggers a callback, and other errors or parse failures are only
                        // printed.
                        String responseText = response.errorBody().string();
                        JSONObject jObjError = new JSONObject(responseText);
                        String error = jObjError.get("error").toString();
                        if(error.equalsIgnoreCase("inactive")){
                            if(mInactiveUserCodeCallback != null){
                                mInactiveUserCodeCallback.onInactiveUserCode();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserUrls> call, Throwable t) {
                Log.i(TAG,"onFailure called");
            }
        });
    }

    /**
     * timer holds only the latest Timer, so cancelTimerTask must run before this is called again
     * or the earlier timer keeps firing.
     */
    public void startTimerTask(){
        // The intent is ready before the first run, which comes at once.
        intent = new Intent("update");
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Skips every run until a load has completed with data.
                if(isDataLoaded) {
                    // The lists are shared with the main thread, which changes them on a load.
                    synchronized (ChannelsLab.this) {
                        setEPGsForNext24Hours();
                        setEPGsForNext72Hours();
                    }
                    Log.d(TAG,"Broadcasting message");
                    // Receivers registered with LocalBroadcastManager for the "update" action
                    // learn that the windows were recomputed.
                    LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
                }
            }
        };

        //30Sec
        timer.schedule(timerTask, 0L, 30000L);
    }

    /**
     * Start and stop times are in seconds and are scaled to milliseconds. A programme is kept if
     * it stops strictly after now and starts no later than now plus 24 hours: at 12:00, a 11:30 to
     * 12:30 show is kept, one ending exactly at 12:00 is dropped, one starting at 12:00 next day
     * is kept.
     */
    public void setEPGsForNext24Hours(){

        Long tsLong = System.currentTimeMillis();
        for (int i = 0; i < m3Us.size(); i++) {
            for (Group g : m3Us.valueAt(i)) {
                for (Channel c : g.getChannels()) {
                    List<Programme> programmeListNext24Hours = new ArrayList<>();
                    // A channel with no programmes keeps whatever window list it had before.
                    if(c.getProgramme() != null){
                        for(Programme p: c.getProgramme()){
                            if((p.getStop_utc() * 1000L) > tsLong && (p.getStart_utc() * 1000L) <= tsLong + (24*60*60*1000L)){
                                //p is airing or is to air in the next 24 hours
                                programmeListNext24Hours.add(p);
                            }
                        }
                        c.setProgrammeListNext24Hours(programmeListNext24Hours);
                    }

                    // Each channel scans every favorite and matches by Channel.equals; the
                    // favorite receives the same list object, not a copy.
                    for(Channel chfav: getFavoritesGroup().getChannels()){
                        if(chfav.equals(c)){
                            chfav.setProgrammeListNext24Hours(c.getProgrammeListNext24Hours());
                        }
                    }
                }
            }
        }
    }

    /**
     * Same selection as the 24 hour window with a bound of now plus 72 hours (259,200,000 ms),
     * copied to matching favorites the same way.
     */
    public void setEPGsForNext72Hours(){

        Long tsLong = System.currentTimeMillis();
        for (int i = 0; i < m3Us.size(); i++) {
            for (Group g : m3Us.valueAt(i)) {
                for (Channel c : g.getChannels()) {
                    List<Programme> programmeListNext72Hours = new ArrayList<>();
                    if(c.getProgramme() != null){
                        for(Programme p: c.getProgramme()){
                            if((p.getStop_utc() * 1000L) > tsLong && (p.getStart_utc() * 1000L) <= tsLong + (72*60*60*1000L)){
                                //p is airing or is to air in the next 72 hours
                                programmeListNext72Hours.add(p);
                            }
                        }
                        c.setProgrammeListNext72Hours(programmeListNext72Hours);
                    }

                    for(Channel chfav: getFavoritesGroup().getChannels()){
                        if(chfav.equals(c)){
                            chfav.setProgrammeListNext72Hours(c.getProgrammeListNext72Hours());
                        }
                    }


                }
            }
        }
    }

    /**
     * quit drops the pending four hour reload, and the singleton still refers to this instance, so
     * periodic reloads stop for good.
     */
    public void quitDataLoaderThread(){
        if(dataUpdateFromServerHandlerThread != null){
            dataUpdateFromServerHandlerThread.quit();
        }
    }

    /**
     * cancel stops future runs without interrupting one in progress, and purge removes the
     * cancelled task from the timer's queue.
     */
    public void cancelTimerTask(){
        Log.i(TAG,"canceling the timer task");
        if(timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    public void invokeOnFavoriteChannelsModified(){
        if(mFavoriteChannelsModifiedCallback != null){
            mFavoriteChannelsModifiedCallback.onFavoriteChannelsModified();
        }
    }

    /**
     * Each listener slot holds one callback; calling a setter replaces the previous one, and every
     * call site skips a null listener.
     */
    public interface ChannelsLabCallback {
        void onDataLoaded();
    }

    public interface M3UFileNotFoundCallback {
        void onM3UFileNotFound();
    }

    public interface M3UFileEmptyCallback {
        void onM3UFileEmpty();
    }

    public interface InactiveUserCodeCallback {
        void onInactiveUserCode();
    }

    public interface FavoriteChannelsModifiedCallback {
        void onFavoriteChannelsModified();
    }

    public interface FaultyJSONDataCallback {
        void onFaultyJSONDataEncountered();
    }
}
