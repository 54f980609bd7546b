/*
 * Shows a list of CodalItem rows in a RecyclerView, where a null entry in the list renders as a
 * loading spinner row instead of a data row. The constructor attaches a scroll listener. Once the
 * last visible position comes within visibleThreshold of the end, it calls the registered
 * OnLoadMoreListener and sets loading so the call is not repeated. The owner calls
 * setLoading(false) after appending the next page to re-arm it. Tapping a data row opens its URL
 * in a Custom Tab.
 */
package com.evvitix.bourseapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.Extention.DigitUtils;
import com.evvitix.bourseapp.data.CodalItem;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class CodalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnLoadMoreListener loadMoreListener;
    List<CodalItem> items;
    Context context;
    /**
     * Guards the scroll check: it is set true on each trigger and is cleared only through
     * setLoading.
     */
    boolean loading = false;
    /**
     * How many positions from the end the last visible row may be when the next page is requested.
     */
    private int visibleThreshold = 4;

    public CodalAdapter(List<CodalItem> items, Context context, RecyclerView rv) {
        this.items = items;
        this.context = context;


        // The cast requires the RecyclerView to have a LinearLayoutManager set before this adapter
        // is built; the scroll listener reads positions from it on every scroll.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();

        //آشکارگر لمس صفحه برای شناسایی رسیدن به پایین متوقفه
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " + lastVisibleItem);


                // Example: with 20 items and position 16 last visible, 20 <= 16 + 4 holds, so the
                // next page is requested; at position 15 it does not. loading is set even when no
                // listener is registered, which stops further triggers until setLoading(false).
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    loading = true;
                }
            }
        });


    }

    //lauch link
    private void openLink(String url) {
        // Builds a default Custom Tabs intent and opens the parsed URL using the adapter's
        // context.
        CustomTabsIntent intent = new CustomTabsIntent.Builder().build();
        intent.launchUrl(context, Uri.parse(url));
    }

    //مشخص کردن اینکه این لیست شاملچه تعداد آیتمی است-آیکن تمام صفحه یا آیتم
    @Override
    public int getItemCount() {
        return items.size();
    }

    //تنظیم کالبک اسکرول تا پایین برای انجام متد اعلام اتمام رسیدن به پایین آیتم ها
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    //تشخیص اینکه نوع آیتم شون چه نوعی خواهد بود-یعنی , عادی یا اخرین آیتم که با  آیکن کار تمام شد
    @Override
    public int getItemViewType(int position) {
        // A null placeholder maps to view type 2 (spinner row); any non-null item maps to type 1.
        if (items.get(position) != null)
            return 1;
        else
            return 2;
    }

    //رندر کردن ویو هولدر بر اساس نوع ویو
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


        if (i == 1) {                                                           //حالت نمایش صفحه های  عادی
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_codal, viewGroup, false);

            CodalViewHolder holder = new CodalViewHolder(view);

            return holder;
        } else if (i == 2) {                                                     //حاثت نمایش آیکن تمام صفحه
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);

            ProgressViewHolder holder = new ProgressViewHolder(view);

            return holder;
        }
        // Reached only for a view type other than 1 or 2, which getItemViewType never returns.
        return null;


    }

    //تنظیم ویو هولدرها
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder_, final int i) {

        if (holder_ instanceof CodalViewHolder) {
            CodalViewHolder holder = (CodalViewHolder) holder_;

            final CodalItem item = items.get(i);

            // The title and symbol are joined as "Title (SYMBOL)"; the time is passed through
            // DigitUtils.toPersianDigits before display.
            holder.titleText.setText(item.getTitle() +" ("+item.getSymbol()+")");
            holder.timeText.setText(DigitUtils.toPersianDigits(item.getTime()));

            //کال بک باز شدن لینک
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The item is captured per bind, so the click opens the URL of the item bound
                    // at that moment; rebinding a recycled holder replaces this listener.
                    openLink(item.getUrl());

                }
            });

        } else if (holder_ instanceof ProgressViewHolder) {
            ProgressViewHolder holder = (ProgressViewHolder) holder_;
            // The spinner row has no data to show and simply animates indefinitely.
            holder.progressBar.setIndeterminate(true);
        }
    }

    //کلاس مربوط به نمایش آیکن بارگذاری
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (MaterialProgressBar) itemView.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }

    //تنظیم لودینگ بودن لیست
    public void setLoading(boolean m) {
        // Called by the owner after a page finishes loading so the scroll listener can fire again.
        loading = m;
    }

    //کلاس مربوط به نمایش هر آیتمی
    public class CodalViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText, timeText;
        private RelativeLayout container;

        private CodalViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.TxtTitle_ItemCodal);
            timeText = (TextView) itemView.findViewById(R.id.TxtTime2_ItemCodal);
            container = (RelativeLayout) itemView.findViewById(R.id.MainRel_ItemCodal);


        }
    }
}
