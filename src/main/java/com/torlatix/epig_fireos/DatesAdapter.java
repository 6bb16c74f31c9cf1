/*
 * RecyclerView adapter that shows each string of the given list in one non-focusable cell, reusing
 * the time-block item layout. The list is held by reference, so changes to it appear only after
 * the adapter is notified.
 */
package com.torlatix.epig_fireos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Adapter for the row of date blocks under the time blocks, one cell per hour of the same width.
 */
public class DatesAdapter extends RecyclerView.Adapter<DatesAdapter.ViewHolder> {

    public static final String TAG = DatesAdapter.class.getSimpleName();

    private Context mContext;
    private ArrayList<String> mDateBlockList;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDateBlock;

        public ViewHolder(View itemView) {
            super(itemView);
            // The date cell reuses the time-block layout, so its text view has the tv_time_block
            // id.
            tvDateBlock = itemView.findViewById(R.id.tv_time_block);
        }
    }

    public DatesAdapter(Context context, ArrayList<String> dateBlockList) {
        mContext = context;
        mDateBlockList = dateBlockList;
    }

    @NonNull
    @Override
    public DatesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_item_time_block, parent, false);
        // Cells cannot take focus, so D-pad navigation passes over this row.
        view.setFocusable(false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DatesAdapter.ViewHolder holder, int position) {
        // Adapter positions map directly to list indexes, matching getItemCount, which returns the
        // list size.
        holder.tvDateBlock.setText(mDateBlockList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDateBlockList.size();
    }
}
