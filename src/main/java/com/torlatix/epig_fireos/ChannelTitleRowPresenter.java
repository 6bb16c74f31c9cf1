/*
 * Leanback presenter for a row showing only a channel's name, with the same focus-driven
 * background as the logo row. onCreateViewHolder inflates the layout, widens it to its parent,
 * attaches the shared focus listener, sets the two static colours and paints the unfocused one;
 * onBindViewHolder writes the Channel's name and onUnbindViewHolder clears it so a recycled row
 * shows no old title.
 */
package com.torlatix.epig_fireos;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.CallSuper;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ChannelTitleRowPresenter extends Presenter {

    private static final String TAG = ChannelTitleRowPresenter.class.getSimpleName();

    /**
     * Static, so all instances share them; they get their values in onCreateViewHolder before any
     * row is painted.
     */
    private static int sDefaultBackgroundColor;
    private static int sSelectedBackgroundColor;

    private Context mContext;

    public ChannelTitleRowPresenter(Context context) {
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        ViewHolder vh;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_title_row, parent, false);
        // The row is at least as wide as its parent
        view.setMinimumWidth(parent.getWidth());

        // Only focus changes recolour the row, so the initial colour is set explicitly below.
        view.setOnFocusChangeListener(mOnFocusChangeListener);

        sDefaultBackgroundColor = Color.parseColor("#663d3d3d");
        sSelectedBackgroundColor = Color.parseColor("#66ffe680");

        updateChannelTitleRowBackgroundColor(view, false);
        vh = new ViewHolder(view);
        return vh;
    }

    @Override
    @CallSuper
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Items must be Channel objects, or the cast throws ClassCastException.
        Channel channel = (Channel) item;
        final ChannelTitleRowPresenter.ViewHolder vh = (ChannelTitleRowPresenter.ViewHolder) viewHolder;
        vh.mChannelTitle.setText(channel.getTvgName());


    }

    @Override
    @CallSuper
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ChannelTitleRowPresenter.ViewHolder vh = (ChannelTitleRowPresenter.ViewHolder) viewHolder;
        vh.mChannelTitle.setText(null);
    }

    public class ViewHolder extends Presenter.ViewHolder{
        public TextView mChannelTitle;

        public ViewHolder(View view) {
            super(view);
            mChannelTitle = (TextView) view.findViewById(R.id.channel_title);

        }
    }

    /**
     * Picks the focused or unfocused colour stored at holder creation and paints the whole row
     * view with it.
     */
    private static void updateChannelTitleRowBackgroundColor(View view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        view.setBackgroundColor(color);
    }

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                updateChannelTitleRowBackgroundColor(v, true);
            } else {
                updateChannelTitleRowBackgroundColor(v, false);
            }
        }
    };
}
