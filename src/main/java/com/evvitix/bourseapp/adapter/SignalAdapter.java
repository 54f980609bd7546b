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

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Shows analysis signals: share name, time, description and the signal's picture. A null entry
 * becomes a loading row.
 */
public class SignalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<SignalItem> items;
    boolean isLoading = false;
    private OnLoadMoreListener loadMoreListener;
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

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // Scrolling near the end asks for the next page. An emptied list (refresh) asks for
        // nothing, its own load is already on the way.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isLoading && !items.isEmpty() && linearLayoutManager.getItemCount() <= linearLayoutManager.findLastVisibleItemPosition() + visibleThreshold) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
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
    public int getItemViewType(int position) {
        // Null entries are loading placeholders.
        if (items.get(position) != null) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_signal, viewGroup, false);
            return new SignalViewHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);
            return new LoadingViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof SignalViewHolder) {
            SignalViewHolder holder = (SignalViewHolder) viewHolder;
            SignalItem item = items.get(i);

            holder.nameText.setText(item.getName());
            holder.timeText.setText(DigitUtils.toPersianDigits(item.getTime()));
            holder.descriptionText.setText(DigitUtils.toPersianDigits(item.getDescription()));

            // As with post pictures, a value of 20 characters or fewer means no picture.
            if (item.getImage().length() > 20) {
                holder.signalImage.setVisibility(View.VISIBLE);
                Picasso.with(context).load(item.getImage()).into(holder.signalImage);
            } else {
                holder.signalImage.setVisibility(View.GONE);
            }
        } else if (viewHolder instanceof LoadingViewHolder) {
            LoadingViewHolder holder = (LoadingViewHolder) viewHolder;
            holder.progressBar.setIndeterminate(true);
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

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        MaterialProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (MaterialProgressBar) view.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }
}
