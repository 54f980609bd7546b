/*
 * Binds SignalItem rows and pages the list. A scroll listener, added in the constructor to the
 * given RecyclerView, calls the load-more listener when the last visible row comes within four of
 * the end. isLoading then blocks further calls until the owner calls setLoading(false). Each row
 * shows the name as is, the time and description with Persian digits, and a picture loaded by
 * Picasso or hidden.
 */
package com.evvitix.bourseapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.bourseapp.Extention.DigitUtils;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.data.SignalItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows analysis signals: share name, time, description and the signal's picture.
 */
public class SignalAdapter extends RecyclerView.Adapter<SignalAdapter.SignalViewHolder> {

    Context context;
    List<SignalItem> items;
    /**
     * True from a load-more call until setLoading(false); read on every scroll event.
     */
    boolean isLoading = false;
    private OnLoadMoreListener loadMoreListener;
    /**
     * How many rows from the end the next page is requested.
     */
    private int visibleThreshold = 4;

    public class SignalViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView timeText;
        private TextView descriptionText;
        private ImageView signalImage;

        public SignalViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.TxtName_ItemSignal);
            timeText = (TextView) itemView.findViewById(R.id.TxtTime_ItemSignal);
            descriptionText = (TextView) itemView.findViewById(R.id.TxtDes_ItemSignal);
            signalImage = (ImageView) itemView.findViewById(R.id.ImgSignal_ItemSignal);
        }
    }

    public SignalAdapter(List<SignalItem> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;

        // The RecyclerView must already have a LinearLayoutManager set when this adapter is built,
        // since the cast reads it here.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // Scrolling near the end asks for the next page. An emptied list (refresh) asks for
        // nothing, its own load is already on the way.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With 20 items and row 15 last visible, 20 <= 19 fails; at row 16, 20 <= 20
                // fires. An empty list would report position -1 and pass 0 <= 3, which the isEmpty
                // check blocks.
                if (!isLoading && !items.isEmpty() && linearLayoutManager.getItemCount() <= linearLayoutManager.findLastVisibleItemPosition() + visibleThreshold) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is attached, so no further call comes until
                    // setLoading(false).
                    isLoading = true;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SignalViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_signal, viewGroup, false);
        return new SignalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SignalViewHolder holder, int i) {
        SignalItem item = items.get(i);

        holder.nameText.setText(item.getName());
        holder.timeText.setText(DigitUtils.toPersianDigits(item.getTime()));
        holder.descriptionText.setText(DigitUtils.toPersianDigits(item.getDescription()));

        // As with post pictures, a value of 20 characters or fewer means no picture.
        if (item.getImage().length() > 20) {
            // Rows are reused, so both branches set visibility; otherwise a row with a picture
            // could stay hidden from an earlier bind.
            holder.signalImage.setVisibility(View.VISIBLE);
            Picasso.with(context).load(item.getImage()).into(holder.signalImage);
        } else {
            holder.signalImage.setVisibility(View.GONE);
        }
    }

    /**
     * Pass false once a page has been added.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
