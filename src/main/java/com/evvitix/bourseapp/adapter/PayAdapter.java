/*
 * Shows a list of PayItem titles as single-choice rows and stores the chosen item's value in the
 * static selectedValue, where code outside the adapter can read it. The row at selectedPosition
 * shows the check icon. Tapping a row moves selectedPosition there, stores that row's value and
 * redraws every row. Null entries become a loading row. A scroll listener set up in the
 * constructor sets isLoading when the end of the list is near and calls loadMoreListener if one is
 * set.
 */
package com.evvitix.bourseapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.data.PayItem;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class PayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    boolean isLoading = false;
    /**
     * Static, so every PayAdapter instance shares it and it outlives the adapter. It is written
     * both on a tap and whenever the selected row is bound.
     */
    public static String selectedValue = "";
    private OnLoadMoreListener loadMoreListener;
    private int loadThreshold = 4; // برای اینکه یک مقدار نزدیک به آخر رو مشخص کنیم که وقتی همون شرط برقرار شد درخواست جدید برای بارگزاری صادر شه
    /**
     * Starts at 0, so the first row is shown checked and its value lands in selectedValue as soon
     * as that row is bound, before any tap.
     */
    private int selectedPosition;

    public PayAdapter( List<PayItem> items , Context context , RecyclerView Rec) {
        this.items = items;
        // Rec must already have a LinearLayoutManager, since it is cast here and used on every
        // scroll event.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) Rec.getLayoutManager();

        Rec.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                final int totalItemCount = layoutManager.getItemCount();
                final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Example: 10 items with row 6 last visible gives 10 <= 6 + 4, so the flag is set.
                // It then stays true until code with package access clears it.
                if (!isLoading && totalItemCount <= (lastVisibleItem + loadThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    List<PayItem> items;
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row (type 2); any item makes a selectable row (type 1).
        if (items.get(position) != null) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_pay, parent, false);
                return new PayHolder(v1);
            case 2:
                View v2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_loading, parent, false);
                return new PayLoadingHolder(v2);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PayHolder) {
            PayHolder payHolder = (PayHolder) holder;
            final PayItem item = items.get(position);
            payHolder.titleText.setText(item.getTitle());

            if (item.getType().equals("T")){
                payHolder.checkedIcon.setVisibility(View.VISIBLE);
            }else{
                payHolder.checkedIcon.setVisibility(View.GONE);
            }

            // position is the bind-time position captured by this listener. notifyDataSetChanged
            // rebinds every row, so the old check disappears and the new one appears.
            payHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedValue = item.getValue();
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            //نمایش یا عدم نمایش تیک تایید در ایتم های مختلف در با توجه به موقعیتی که برای آنچک تعریف شده
            if (position == selectedPosition) {
                selectedValue = item.getValue();
                payHolder.checkedIcon.setVisibility(View.VISIBLE);
            }else {
                payHolder.checkedIcon.setVisibility(View.GONE);
            }

        } else if (holder instanceof PayLoadingHolder) {
            PayLoadingHolder loadingHolder = (PayLoadingHolder) holder;
            loadingHolder.progressBar.setIndeterminate(true);
        }
    }

    public class PayHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private ImageView checkedIcon;
        private LinearLayout container;

        private PayHolder(View itemView) {
            super(itemView);
            checkedIcon = itemView.findViewById(R.id.ImgChecked_ItemPay);
            titleText = itemView.findViewById(R.id.TxtTitle_ItemPay);
            container = itemView.findViewById(R.id.LinMain_ItemPay);
        }
    }

    public class PayLoadingHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;

        public PayLoadingHolder(View itemView) {
            super(itemView);
            // The loading row reuses item_loading, so it looks up the progress bar id defined in
            // that shared layout.
            progressBar = itemView.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }
}
