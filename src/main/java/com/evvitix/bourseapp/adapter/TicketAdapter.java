/*
 * Shows ticket rows and a loading row. View type 1 is a ticket and type 2 is a loading row for a
 * null entry, and each type has its own holder. The constructor adds a scroll listener to the
 * given RecyclerView. The listener calls the load-more listener when the end is within four rows,
 * then waits for setLoading(false). Tapping a ticket passes its id and open state to
 * TicketFragment.openTiket with the adapter's context.
 */
package com.evvitix.bourseapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.bourseapp.Extention.DigitUtils;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.buyaccount.TicketFragment;
import com.evvitix.bourseapp.data.Ticket;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Shows the user's support tickets. Tapping a ticket opens its thread. A null entry becomes a
 * loading row.
 */
public class TicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<Ticket> items;
    /**
     * Blocks a second load-more call while one is pending.
     */
    boolean isLoading = false;
    private int visibleThreshold = 4;

    private OnLoadMoreListener loadMoreListener;

    public class TicketViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView timeText;
        private RelativeLayout mainLayout;

        public TicketViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.TxtTitle_ItemTiketList);
            timeText = (TextView) itemView.findViewById(R.id.TxtTime_ItemTiketList);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.MainRel_ItemTiketList);
        }
    }

    public TicketAdapter(List<Ticket> items, Context context, final RecyclerView recyclerView) {
        this.items = items;
        this.context = context;

        // The RecyclerView must already have a LinearLayoutManager set when this adapter is built.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Fires once per load, until setLoading(false) re-arms it.
                if (!isLoading
                        && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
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

    public void setLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        loadMoreListener = onLoadMoreListener;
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
        // The type comes from getItemViewType, so a null entry always gets the loading layout and
        // never reaches the ticket binding that calls its getters.
        if (viewType == 1) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tiket_list, viewGroup, false);
            return new TicketViewHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);
            return new LoadingViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The holder's class decides the branch, so item is never null inside it.
        if (viewHolder instanceof TicketViewHolder) {
            final TicketViewHolder holder = (TicketViewHolder) viewHolder;
            final Ticket item = items.get(i);

            holder.titleText.setText(DigitUtils.toPersianDigits(item.getTitle()));
            holder.timeText.setText(DigitUtils.toPersianDigits(item.getTime()));

            // Opens this ticket's thread; a closed ticket ("F") is shown without the answer form.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item is final and captured, so each row's listener opens the ticket the row
                    // was last bound to; a rebind replaces the listener.
                    TicketFragment.openTiket(context, item.getId(), item.getStateOpen());
                }
            });
        } else if (viewHolder instanceof LoadingViewHolder) {
            LoadingViewHolder holder = (LoadingViewHolder) viewHolder;
            // Set on every bind, so the bar spins without a progress value.
            holder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Pass false once a page has been added, so scrolling near the end can request the next one.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        /**
         * Found by the ProgressBar_NewsLoading id inside item_loading.
         */
        MaterialProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (MaterialProgressBar) view.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }
}
