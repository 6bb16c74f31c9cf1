/*
 * Presents channel groups as focusable rows in a leanback vertical grid, each showing the group
 * title and the M3U index it came from. onCreateViewHolder builds the row and sets the two static
 * background colours that every instance shares; onBindViewHolder fills the texts and attaches the
 * focus listener. When a row gains focus it is highlighted and the grid's selected position is
 * reported to the listener, so the caller can react to the group under focus; losing focus
 * restores the default colour.
 */
package com.torlatix.epig_fireos;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.CallSuper;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class GroupTitleRowPresenter extends Presenter {

    private static final String TAG = GroupTitleRowPresenter.class.getSimpleName();

    private Context mContext;
    private UserActionEPGListener mUserActionEPGListener;

    private static int sDefaultBackgroundColor;
    private static int sSelectedBackgroundColor;

    public GroupTitleRowPresenter(Context context, UserActionEPGListener userActionEPGListener) {
        mContext = context;
        mUserActionEPGListener = userActionEPGListener;
    }

    private static void updateGroupTitleRowBackgroundColor(View view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;
        view.setBackgroundColor(color);
    }

    /**
     * Inflates group_title_row into itself and keeps direct references to its two text views.
     */
    public class GroupTitleRowView extends FrameLayout {

        public TextView tvGroupTitle;
        public TextView tvM3UIndex;

        public GroupTitleRowView(Context context) {
            super(context);

            setFocusable(true);
            setFocusableInTouchMode(true);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View v = inflater.inflate(R.layout.group_title_row, this);
            tvGroupTitle = (TextView) (v.findViewById(R.id.group_title));
            tvM3UIndex = (TextView) (v.findViewById(R.id.m3u_index));
        }
    }

    public class ViewHolder extends Presenter.ViewHolder {

        public GroupTitleRowView mRootView;
        public TextView mGroupTitle;
        public TextView mM3UIndex;

        public ViewHolder(View view) {
            super(view);

            // The view must be the GroupTitleRowView made in onCreateViewHolder, or the cast
            // fails.
            mRootView = (GroupTitleRowView) view;
            mGroupTitle = (TextView) view.findViewById(R.id.group_title);
            mM3UIndex = (TextView) view.findViewById(R.id.m3u_index);
        }
    }

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Casting the parent requires each row to be a direct child of the VerticalGridView;
            // the position reported is the grid's selection, not one derived from this view.
            if (hasFocus) {
                updateGroupTitleRowBackgroundColor(v, true);

                // Identify the position of the focused view
                VerticalGridView _vgvGroup = (VerticalGridView) v.getParent();

                // Notify the listener of the current position
                mUserActionEPGListener.onFocusedOnAGroup(_vgvGroup.getSelectedPosition());
            }
            else {
                updateGroupTitleRowBackgroundColor(v, false);
            }
        }
    };


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        GroupTitleRowView view = new GroupTitleRowView(parent.getContext());
        view.setMinimumWidth(parent.getWidth());    // Row layout must take up all the width in which it resides.

        // Assigned on each row creation and 0 before the first one; the selected colour uses the
        // same value as the EPG title rows.
        sDefaultBackgroundColor = Color.parseColor("#663d3d3d");
        sSelectedBackgroundColor = Color.parseColor("#66ffe680");

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        updateGroupTitleRowBackgroundColor(view, false);

        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @CallSuper
    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Group group = (Group) item;

        ViewHolder vh = (ViewHolder) viewHolder;

        vh.mGroupTitle.setText(group.getTitle());
        // The int is turned into text with String.valueOf, since setText(int) would treat it as a
        // string resource id.
        vh.mM3UIndex.setText(String.valueOf(group.getM3UIndex()));
        // The listener is set on every bind rather than at creation; it is one shared instance, so
        // rebinding simply sets it again.
        vh.mRootView.setOnFocusChangeListener(mOnFocusChangeListener);
    }

    @CallSuper
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ViewHolder vh = (ViewHolder) viewHolder;
        // Only the title is cleared; the M3U index text is overwritten on the next bind.
        vh.mGroupTitle.setText(null);
    }

}
