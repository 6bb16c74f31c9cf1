/*
 * Leanback presenter that inflates a row showing a channel's name and logo, binds a Channel item
 * to it and colours the row's background by focus. onCreateViewHolder builds the view, attaches
 * the shared focus listener, stores the two static colours and paints the unfocused one.
 * onBindViewHolder writes the title and starts an asynchronous Glide bitmap load whose target is
 * kept on the holder. onUnbindViewHolder clears the title, cancels that load through the stored
 * target and removes the image, so a recycled row starts empty.
 */
package com.torlatix.epig_fireos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import androidx.annotation.CallSuper;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class ChannelTitleAndLogoRowPresenter extends Presenter {

    private static final String TAG = ChannelTitleAndLogoRowPresenter.class.getSimpleName();

    /**
     * Shared by every instance and read by the static colour helper; they are assigned each time a
     * holder is created, so they hold their values once any row exists.
     */
    private static int sDefaultBackgroundColor;
    private static int sSelectedBackgroundColor;

    /**
     * Context that Glide requests are started and cleared with; Glide ties each request's lifetime
     * to it.
     */
    private Context mContext;

    public ChannelTitleAndLogoRowPresenter(Context context) {
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        ViewHolder vh;
        // attachToRoot is false because leanback adds the view to its parent itself; the parent
        // here only supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_title_and_logo_row, parent, false);
        // The row is at least as wide as its parent
        view.setMinimumWidth(parent.getWidth());

        view.setOnFocusChangeListener(mOnFocusChangeListener);

        // parseColor reads "#AARRGGBB", so the leading 66 is the alpha byte and both colours are
        // partly transparent.
        sDefaultBackgroundColor = Color.parseColor("#663d3d3d");
        sSelectedBackgroundColor = Color.parseColor("#66ffe680");

        // A new row starts in the unfocused colour, since the listener only reacts to later focus
        // changes.
        updateChannelTitleAndLogoRowBackgroundColor(view, false);
        vh = new ViewHolder(view);
        return vh;
    }

    @Override
    @CallSuper
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // The adapter must hold only Channel items; any other type makes this cast throw
        // ClassCastException.
        Channel channel = (Channel) item;
        final ChannelTitleAndLogoRowPresenter.ViewHolder vh = (ChannelTitleAndLogoRowPresenter.ViewHolder) viewHolder;
        vh.mChannelTitle.setText(channel.getTvgName());

        // With no logo URL no load starts, and the image stays as inflated or as
        // onUnbindViewHolder left it.
        if(channel.getTvgLogo()!=null){
            // into returns the target it was given, so the holder keeps the very object that
            // onUnbindViewHolder later hands to clear.
            vh.mLogoTarget = Glide.with(mContext).asBitmap().load(channel.getTvgLogo())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The holder is captured as final, so the bitmap lands in the
                            // ImageView of the row that requested it.
                            vh.mChannelLogo.setImageBitmap(resource);

                    }
            });
        }

    }

    @Override
    @CallSuper
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ChannelTitleAndLogoRowPresenter.ViewHolder vh = (ChannelTitleAndLogoRowPresenter.ViewHolder) viewHolder;
        vh.mChannelTitle.setText(null);
        // A pending logo load is cancelled, so it can't land in the row's next channel.
        Glide.with(mContext).clear(vh.mLogoTarget);
        vh.mChannelLogo.setImageDrawable(null);
    }

    public class ViewHolder extends Presenter.ViewHolder{
        public TextView mChannelTitle;
        public ImageView mChannelLogo;
        /**
         * Target of the latest logo load for this row; null until a channel with a logo has been
         * bound.
         */
        SimpleTarget<Bitmap> mLogoTarget;

        public ViewHolder(View view) {
            super(view);
            mChannelTitle = (TextView) view.findViewById(R.id.channel_title);
            mChannelLogo = (ImageView) view.findViewById(R.id.channel_logo);
        }
    }

    private static void updateChannelTitleAndLogoRowBackgroundColor(View view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        view.setBackgroundColor(color);
    }

    /**
     * One listener serves all rows of this presenter; it recolours whichever view gains or loses
     * focus.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                updateChannelTitleAndLogoRowBackgroundColor(v, true);
            } else {
                updateChannelTitleAndLogoRowBackgroundColor(v, false);
            }
        }
    };
}
