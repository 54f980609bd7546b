/*
 * Shows the list of stock filters, each with a title and a red or green color bar, and renders a
 * null entry as a loading spinner. Tapping a filter calls StockFilterFragment.reloadStocks with
 * that filter's id, so the rows hold no selection state of their own. A scroll listener added in
 * the constructor asks loadMoreListener for the next page once the last visible row is within
 * visibleThreshold of the end. It then holds off through the loading flag until setLoading(false)
 * is called.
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

import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.data.FilterItem;
import com.evvitix.bourseapp.fragments.StockFilterFragment;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

//آداپتوری جهت نمایش لیست فیلترها
public class ListFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnLoadMoreListener loadMoreListener;
    List<FilterItem> items;
    Context context;
    /**
     * Set true each time the near-end trigger fires; while true, further scrolls request nothing.
     */
    boolean loading = false;
    private int visibleThreshold = 4;

    public ListFilterAdapter(List<FilterItem> items, Context context, RecyclerView rv) {
        this.items = items;
        this.context = context;


        // A LinearLayoutManager must already be set on rv; any other manager type fails this cast.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();

        //اشکارگر لمس صفحه تا زمانی که موفق به رسیدن به انتهای آن شود

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " + lastVisibleItem);


                // Example: with 12 items and position 8 last visible, 12 <= 8 + 4 triggers; at
                // position 7, 12 <= 11 fails. loading is set even if no listener has been
                // registered yet.
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    loading = true;
                }
            }
        });


    }

    //مشخص کردن اینکه این لیست شاملچه تعداد آیتمی است-آیکن تمام صفحه یا آیتم
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries map to the loading view type 2; any real filter maps to type 1.
        if (items.get(position) != null)
            return 1;
        else
            return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


        if (i == 1) {                                                           //حالت نمایش آیتمهای  عادی
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_filter, viewGroup, false);

            FilterViewHolder holder = new FilterViewHolder(view);

            return holder;
        } else if (i == 2) {                                                     //حاثت نمایش آیکن تمام صفحه
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);

            ProgressViewHolder holder = new ProgressViewHolder(view);

            return holder;
        }
        // Only reached for a view type other than 1 or 2, which getItemViewType never produces.
        return null;


    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder_, final int i) {

        if (holder_ instanceof FilterViewHolder) {
            FilterViewHolder holder = (FilterViewHolder) holder_;

            // items must hold a non-null FilterItem here, since only type 1 positions get a
            // FilterViewHolder.
            final FilterItem item = items.get(i);

            holder.titleText.setText(item.getTitle());

            // Color id "0" shows red. Every other value, including an empty string, shows green.
            if (item.getColorId().equals("0"))
                holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.red));
            else
                holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.green));

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The filter id is handed to StockFilterFragment, which reloads the stock list
                    // for that filter; this adapter keeps nothing about the choice.
                    StockFilterFragment.reloadStocks(context, item.getId());
                }
            });

        } else if (holder_ instanceof ProgressViewHolder) {
            ProgressViewHolder holder = (ProgressViewHolder) holder_;
            // The loading row only needs its spinner set to indeterminate.
            holder.progressBar.setIndeterminate(true);
        }

    }

    /**
     * The caller clears this after adding a page so the next scroll near the end can trigger
     * again.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Can be set after construction, because the scroll listener reads the field on every scroll.
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    //کلاس مربوط به نمایش آیکن بارگذاری
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (MaterialProgressBar) itemView.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }

    //کلاس مربوط به نمایش هر آیتمی
    public class FilterViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private RelativeLayout container, colorBar;

        private FilterViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.TxtTitle_ItemListFilter);
            container = (RelativeLayout) itemView.findViewById(R.id.RelMain_ItemListFilter);
            colorBar = (RelativeLayout) itemView.findViewById(R.id.RelColor_ItemListFilter);

        }
    }
}
