/*
 * Shows the stocks that match a filter: symbol, company, price change, last price and two
 * percentage fields, with a null entry shown as a loading spinner. Each percentage is colored
 * green when it parses as zero or more and red when it is negative. Tapping a row with a non-empty
 * stock id opens that stock through activity_main.openShowNamad. Paging runs through the
 * constructor's scroll listener, which calls loadMoreListener near the end of the list and waits
 * for setLoading(false) before firing again.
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
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.data.ShowFilterItem;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ShowFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnLoadMoreListener loadMoreListener;
    List<ShowFilterItem> items;
    Context context;
    /**
     * Set true when the near-end trigger fires and cleared only through setLoading.
     */
    boolean loading = false;
    /**
     * The number of rows from the end at which the next page is requested.
     */
    private int visibleThreshold = 4;

    public ShowFilterAdapter(List<ShowFilterItem> items, Context context, RecyclerView rv) {
        this.items = items;
        this.context = context;


        // Requires a LinearLayoutManager already attached to rv; its positions drive the paging
        // check.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();

        //اشکارگر لمس صفحه تا زمانی که موفق به رسیدن به انتهای آن شود

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " +lastVisibleItem);


                // Example: with 30 items and position 26 last visible, 30 <= 26 + 4 triggers; at
                // position 25, 30 <= 29 does not.
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    loading = true;
                }
            }
        });


    }

    //مشخص کردن تعداد ایتمهای لیست
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries become view type 2 (spinner); real items become type 1.
        if (items.get(position) != null)
            return 1;
        else
            return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


        if (i == 1) {                                                           //حالت نمایش آیتمهای  عادی
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_show_filter, viewGroup, false);

            ShowFilterViewHolder holder = new ShowFilterViewHolder(view);

            return holder;
        } else if (i == 2) {                                                     //حاثت نمایش آیکن تمام صفحه
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);

            ProgressViewHolder holder = new ProgressViewHolder(view);

            return holder;
        }
        // Only reached for a view type other than 1 or 2.
        return null;


    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder_, final int i) {

        if (holder_ instanceof ShowFilterViewHolder) {
            ShowFilterViewHolder holder = (ShowFilterViewHolder) holder_;

            // The position is a type 1 row, so the item is non-null.
            final ShowFilterItem item = items.get(i);

            holder.nameText.setText(item.getSymbol());
            // Company and both percentages are wrapped in parentheses for display; the raw strings
            // are what get parsed below.
            holder.companyText.setText("(" + item.getCompany() + ")");
            holder.priceChangeText.setText(item.getPriceChange());
            holder.lastPriceText.setText(item.getLastPrice());
            holder.changePercentText.setText("(" + item.getChangePercent() + ")");
            holder.lastChangePercentText.setText("(" + item.getLastChangePercent() + ")");

            // Both percentages must parse as floats. If the first fails, the second is not
            // checked. A view whose check does not run keeps the plain color of the price text, so
            // a recycled holder shows no earlier row's direction.
            holder.changePercentText.setTextColor(holder.priceChangeText.getTextColors());
            holder.lastChangePercentText.setTextColor(holder.priceChangeText.getTextColors());
            try {

                // Example: "0" or "2.5" gives green and "-1.3" gives red; a value such as "1.2%",
                // an empty string or null throws and leaves the plain color set above.
                if (Float.parseFloat(item.getChangePercent()) >= 0)
                    holder.changePercentText.setTextColor(context.getResources().getColor(R.color.green));
                else
                    holder.changePercentText.setTextColor(context.getResources().getColor(R.color.red));

                if (Float.parseFloat(item.getLastChangePercent()) >= 0)
                    holder.lastChangePercentText.setTextColor(context.getResources().getColor(R.color.green));
                else
                    holder.lastChangePercentText.setTextColor(context.getResources().getColor(R.color.red));

            } catch (Exception e) {
                // The exception is only logged; the row still gets its texts and its click
                // listener.
                e.printStackTrace();
            }

            // The listener captures this bind's item, and rebinding a recycled holder replaces it.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An empty stock id makes the row do nothing on tap. The two empty strings
                    // passed to openShowNamad are fixed arguments.
                    if (!item.getStockId().equals(""))
                        activity_main.openShowNamad(context, "", item.getStockId(), item.getCompany(),"",item.getSymbol());

                }
            });


        } else if (holder_ instanceof ProgressViewHolder) {
            ProgressViewHolder holder = (ProgressViewHolder) holder_;
            // The loading row only needs its spinner set to indeterminate.
            holder.progressBar.setIndeterminate(true);
        }

    }

    /**
     * The owner calls this with false after appending a page to re-arm the scroll trigger.
     */
    public void setLoading(boolean m) {
        loading = m;
    }

    /**
     * Read on every scroll, so it may be set after the adapter is built.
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

    //کلاس مربوط به نمایش سهام و مقادیر بازار
    public class ShowFilterViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText, companyText, changePercentText, priceChangeText, lastChangePercentText,
                lastPriceText;

        private RelativeLayout container;

        /**
         * The view ids come from item_show_filter; priceChangeText also supplies the default color
         * that percentage views are reset to on each bind.
         */
        private ShowFilterViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.TxtNamad_ItemShowFilter);
            companyText = (TextView) itemView.findViewById(R.id.TxtCompany_ItemShowFilter);
            changePercentText = (TextView) itemView.findViewById(R.id.TxtPcp_ItemShowFilter);
            priceChangeText = (TextView) itemView.findViewById(R.id.TxtPc_ItemShowFilter);
            lastChangePercentText = (TextView) itemView.findViewById(R.id.TxtPlp_ItemShowFilter);
            lastPriceText = (TextView) itemView.findViewById(R.id.TxtPl_ItemShowFilter);
            container = (RelativeLayout) itemView.findViewById(R.id.MainRel_ItemShowFilter);

        }
    }
}
