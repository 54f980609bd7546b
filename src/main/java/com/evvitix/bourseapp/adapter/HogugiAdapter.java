/*
 * Shows a paged list of HogugiHagigiItem rows, where a null entry is shown as a loading row. A
 * scroll listener calls the load-more listener once the last visible row is within four rows of
 * the end, then sets loading so it does not fire again. Each data row shows a title, an optional
 * time and up to four text lines. Each line is hidden when its text is empty. When the first text
 * is "Red", "Green" or "Blue", it sets the color behind the time label and its own line is hidden.
 */
package com.evvitix.bourseapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.model.HogugiHagigiItem;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class HogugiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<HogugiHagigiItem> items;
    Context context;
    /**
     * Once the scroll listener sets this to true, it stays true until code with package access
     * sets it back to false.
     */
    boolean loading = false;
    private OnLoadMoreListener loadMoreListener;
    private int threshold = 4;

    public HogugiAdapter(List<HogugiHagigiItem> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;

        // The RecyclerView must already have a LinearLayoutManager; it is read once here and used
        // by the listener.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // For example, with 20 items the listener fires when the last visible position
                // reaches 16, because 20 <= 16 + 4.
                if (!loading && totalItemCount <= (lastVisibleItem + threshold)) {

                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    loading = true;
                }

            }
        });


    }

    /**
     * A line is shown only when its text is not empty; for example, "" hides the layout and "a"
     * shows it.
     */
    private void setVisibleIfNotEmpty(LinearLayout linearLayout, String text) {

        if (text.length() > 0) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Type 1 is a data row and type 2 is the loading row for a null entry.
        HogugiHagigiItem item = items.get(position);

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
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hogugi_hagigi, parent, false);
            return new HogugiHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingHolder(view);
        }

        // Only types 1 and 2 come from getItemViewType, so this line is reached only for other
        // types.
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        if (viewHolder instanceof HogugiHolder) {

            HogugiHolder holder = (HogugiHolder) viewHolder;

            final HogugiHagigiItem item = items.get(i);

            holder.text1.setText(item.getText1());
            holder.text2.setText(item.getText2());
            holder.text3.setText(item.getText3());
            holder.text4.setText(item.getText4());
            holder.title.setText(item.getTitle());

            // Both the text and the visibility are set on every bind, so a recycled row never
            // keeps lines hidden or shown for an earlier item.
            setVisibleIfNotEmpty(holder.titleLayout, item.getTitle());
            setVisibleIfNotEmpty(holder.layout1, item.getText1());
            setVisibleIfNotEmpty(holder.layout2, item.getText2());
            setVisibleIfNotEmpty(holder.layout3, item.getText3());
            setVisibleIfNotEmpty(holder.layout4, item.getText4());

            // The time label is shown only when its text is longer than one character, so "" and
            // single characters such as "-" are hidden.
            if (item.getTime().length() > 1) {
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(item.getTime());
            } else {
                holder.time.setVisibility(View.GONE);
            }

            // the first text may carry a color name; then it tints the time label and its row is hidden
            if (item.getText1().equals("Red")) {
                holder.time.setBackgroundColor(context.getResources().getColor(R.color.red3));
            } else if (item.getText1().equals("Green")) {
                holder.time.setBackgroundColor(context.getResources().getColor(R.color.green5));
            } else if (item.getText1().equals("Blue")) {
                holder.time.setBackgroundColor(context.getResources().getColor(R.color.blue4));
            } else {
                // For any other first text the method returns here. The first line then keeps the
                // visibility set above, and the time label's background is not changed in this
                // bind.
                return;
            }

            // A color word is used only for the tint, so its line is not shown.
            holder.layout1.setVisibility(View.GONE);

        } else if (viewHolder instanceof LoadingHolder) {

            LoadingHolder holder = (LoadingHolder) viewHolder;
            holder.progressBar.setIndeterminate(true);

        }


    }


    /**
     * The title, the time and four text lines, each inside a layout that the bind can hide.
     */
    private class HogugiHolder extends RecyclerView.ViewHolder {

        private TextView title, time, text1, text2, text3, text4;
        private LinearLayout layout1, layout2, layout3, layout4, titleLayout;


        private HogugiHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.TxtTitle_ItemHogugiHagigi);
            time = (TextView) itemView.findViewById(R.id.TxtTime_ItemHogugiHagigi);
            text1 = (TextView) itemView.findViewById(R.id.Txt1_ItemHogugiHagigi);
            text2 = (TextView) itemView.findViewById(R.id.Txt2_ItemHogugiHagigi);
            text3 = (TextView) itemView.findViewById(R.id.Txt3_ItemHogugiHagigi);
            text4 = (TextView) itemView.findViewById(R.id.Txt4_ItemHogugiHagigi);
            layout1 = (LinearLayout) itemView.findViewById(R.id.Lin1_ItemHogugiHagigi);
            layout2 = (LinearLayout) itemView.findViewById(R.id.Lin2_ItemHogugiHagigi);
            layout3 = (LinearLayout) itemView.findViewById(R.id.Lin3_ItemHogugiHagigi);
            layout4 = (LinearLayout) itemView.findViewById(R.id.Lin4_ItemHogugiHagigi);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.LinTitle_ItemHogugiHagigi);
        }
    }

    /**
     * Holds the spinner that the loading row shows in place of a data row.
     */
    public class LoadingHolder extends RecyclerView.ViewHolder {

        MaterialProgressBar progressBar;

        public LoadingHolder(View itemView) {
            super(itemView);
            progressBar = (MaterialProgressBar) itemView.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }
}
