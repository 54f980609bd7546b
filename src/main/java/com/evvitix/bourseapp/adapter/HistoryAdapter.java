/*
 * Shows a paged list of HistoryItem rows, where a null entry is shown as a loading row with a
 * spinner. A scroll listener calls the load-more listener once the user nears the end and then
 * sets loading to true, which blocks further calls until setLoading(false) is called. Each data
 * row shows a date, a value with thousands separators, and the last and close prices with their
 * parsed changes in parentheses. Negative changes are red, others are green, and row backgrounds
 * alternate by position.
 */
package com.evvitix.bourseapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.bourseapp.Extention.DigitUtils;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.data.HistoryItem;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<HistoryItem> items;
    Context context;
    /**
     * Prevents repeated load-more calls while a page is being fetched. The scroll listener sets
     * it, and only setLoading clears it.
     */
    boolean loading = false;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Loading starts when the last visible position is within this many rows of the end. With 20
     * items, a last visible position of 16 triggers it (20 <= 20), while 15 does not (20 > 19).
     */
    private int threshold = 4;

    public HistoryAdapter(List<HistoryItem> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;

        // The RecyclerView must already have a LinearLayoutManager before this constructor runs.
        // The cast is done once here, and the listener keeps using that manager.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                Log.i("dddd", "totla : " + totalItemCount
                        + "  lastVisibal : " + lastVisibleItem
                );

                // onScrolled fires many times during one fling, so the loading check is what
                // limits it to a single request.
                if (!loading && totalItemCount <= (lastVisibleItem + threshold)) {

                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // The flag is set even when no listener is registered, so no later scroll
                    // triggers anything until setLoading(false) is called.
                    loading = true;
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.loadMoreListener = onLoadMoreListener;
    }


    @Override
    public int getItemViewType(int position) {
        // Type 1 is a HistoryItem row and type 2 is the loading row for a null entry;
        // onCreateViewHolder uses the same two numbers.
        HistoryItem item = items.get(position);

        // a null entry stands for the loading row
        if (item != null) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
            return new HistoryAdapter.HistoryHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new HistoryAdapter.LoadingHolder(view);
        }

        // getItemViewType only ever returns 1 or 2, so this line is reached only for other view
        // types.
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        if (viewHolder instanceof HistoryHolder) {

            HistoryHolder holder = (HistoryHolder) viewHolder;

            final HistoryItem item = items.get(i);

            holder.date.setText(item.getDate());
            holder.value.setText(DigitUtils.addThousandsSeparators(item.getValue()));

            holder.lastPrice.setText(item.getLastPrice());
            holder.lastParsed.setText("(" + item.getLastParsed() + ")");

            holder.close.setText(item.getClosePrice());
            holder.closeParsed.setText("(" + item.getCloseParsed() + ")");

            // parseFloat throws on text that is not a number, such as an empty string. The
            // exception is printed and the labels keep their current colors. A failure on the last
            // change also skips the close-change check, because both checks are in one try block.
            try {

                // For example, "-1.25" is shown in red, while "0" and "2.4" are shown in green.
                if (Float.parseFloat(item.getLastParsed()) < 0) {
                    holder.lastParsed.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    holder.lastParsed.setTextColor(context.getResources().getColor(R.color.green));
                }
                if (Float.parseFloat(item.getCloseParsed()) < 0) {
                    holder.closeParsed.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    holder.closeParsed.setTextColor(context.getResources().getColor(R.color.green));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Even adapter positions use BgAct and odd ones use gray4, so the stripes follow the
            // position rather than the item.
            if (i % 2 == 0)
                holder.layout.setBackgroundColor(context.getResources().getColor(R.color.BgAct));
            else
                holder.layout.setBackgroundColor(context.getResources().getColor(R.color.gray4));

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


        } else if (viewHolder instanceof LoadingHolder) {

            LoadingHolder holder = (LoadingHolder) viewHolder;
            holder.progressBar.setIndeterminate(true);

        }


    }


    /**
     * The constructor is private, but the enclosing adapter can still call it in
     * onCreateViewHolder.
     */
    public class HistoryHolder extends RecyclerView.ViewHolder {

        private TextView date, value, lastPrice, lastParsed, close, closeParsed;
        private RelativeLayout layout;

        private HistoryHolder(View itemView) {
            super(itemView);

            date = (TextView) itemView.findViewById(R.id.TxtDate_ItemHistory);
            lastPrice = (TextView) itemView.findViewById(R.id.TxtLast_ItemHistory);
            value = (TextView) itemView.findViewById(R.id.TxtValue_ItemHistory);
            lastParsed = (TextView) itemView.findViewById(R.id.TxtLastParset_ItemHistory);
            close = (TextView) itemView.findViewById(R.id.TxtClose_ItemHistory);
            closeParsed = (TextView) itemView.findViewById(R.id.TxtCloseParset_ItemHistory);
            layout = (RelativeLayout) itemView.findViewById(R.id.MainRel_ItemHistory);
        }
    }

    public class LoadingHolder extends RecyclerView.ViewHolder {

        MaterialProgressBar progressBar;

        public LoadingHolder(View itemView) {
            super(itemView);
            progressBar = (MaterialProgressBar) itemView.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }

    /**
     * Call this with false after a page has been appended so the scroll listener can request the
     * next one.
     */
    public void setLoading(boolean b) {
        loading = b;
    }
}
