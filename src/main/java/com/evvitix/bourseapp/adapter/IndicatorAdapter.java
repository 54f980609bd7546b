/*
 * Shows IndicatorItem rows in a RecyclerView, each with a header and a state label that can be
 * hidden, a title, a value and a colored state label, and shows a spinner row wherever the list
 * holds null. The constructor attaches a scroll listener that checks how close the last visible
 * row is to the end of the list. getItemViewType tells data rows from null placeholders,
 * onCreateViewHolder inflates the matching layout and onBindViewHolder fills it. The list is held
 * by reference, so the caller changes it in place and then notifies the adapter.
 */
package com.evvitix.bourseapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.data.IndicatorItem;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class IndicatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Used while binding to look up the color resources for the state label.
         */
        Context context;
        /**
         * Set once the near-end check fires and stays true until something clears it, so one
         * approach to the end raises one load request rather than one per scroll event.
         */
        boolean loading = false;
        private int threshold = 4;
        /**
         * Held as given, not copied; a null entry marks the position of the loading row.
         */
        List<IndicatorItem> items;
        private OnLoadMoreListener loadMoreListener;

        // The minimum amount of items to have below your current scroll position before loading more.

        public IndicatorAdapter(List<IndicatorItem> items, Context ctx, RecyclerView recyclerView) {
            this.items = items;
            this.context = ctx;
            // The RecyclerView must already have a LinearLayoutManager; another kind fails this
            // cast, and with no manager the first scroll event fails.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);


                    // The check does not look at dx or dy, so it also runs when RecyclerView
                    // reports a scroll of zero after a layout pass.
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " + lastVisibleItem);

                    // With threshold 4 and 20 items, a last visible position of 16 gives 20 <= 20
                    // and fires, while 15 gives 20 <= 19 and does not. An empty list reports -1 as
                    // the last visible position, so 0 <= 3 fires at once.
                    if (!loading && totalItemCount <= (lastVisibleItem + threshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Type 1 is a data row and type 2 is the loading row for a null entry.
         */
        public int getItemViewType(int position) {
            if (items.get(position) != null)
                return 1;
            else
                return 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_indicator, parent, false);
                return new IndicatorHolder(view);

            } else if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                return new LoadingHolder(view);
            }
            // getItemViewType only yields 1 or 2, so this line is not reached.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof IndicatorHolder) {
                IndicatorHolder indicatorHolder = (IndicatorHolder) holder;
                // Position comes from a type-1 holder, so this entry is non-null here.
                final IndicatorItem item = items.get(position);

                indicatorHolder.header.setText(item.getHeader());
                // getHeader must not return null, because equals is called on it; an empty header
                // removes the header row from the layout.
                if(!item.getHeader().equals("")){
                    indicatorHolder.headerLayout.setVisibility(View.VISIBLE);
                }else {
                    indicatorHolder.headerLayout.setVisibility(View.GONE);

                }
                indicatorHolder.title.setText(item.getTitle());
                indicatorHolder.value.setText(item.getValue());

                // getState must not be null. Shorter than three characters hides the state row, so
                // "" or "ab" is hidden and "abc" is shown.
                if(item.getState().length()<3){
                    indicatorHolder.stateLayout.setVisibility(View.GONE);
                }else {
                    indicatorHolder.stateLayout.setVisibility(View.VISIBLE);

                }
                indicatorHolder.state.setText(item.getState());
                // The match is exact and case-sensitive. For example, "g" or "" falls through to
                // the white resource.
                if (item.getColorCode().equals("G")){
                    indicatorHolder.state.setBackgroundColor(context.getResources().getColor(R.color.green3));

                }else   if (item.getColorCode().equals("B")){
                    indicatorHolder.state.setBackgroundColor(context.getResources().getColor(R.color.red2));
                }else if(item.getColorCode().equals("A")){
                    indicatorHolder.state.setBackgroundColor(context.getResources().getColor(R.color.orange));
                }else{
                    indicatorHolder.state.setBackgroundColor(context.getResources().getColor(R.color.withe));

                }



            } else if (holder instanceof LoadingHolder) {
                LoadingHolder loadingHolder = (LoadingHolder) holder;
                // This is set on every bind of a loading row, since the holder may be reused.
                loadingHolder.progressBar.setIndeterminate(true);
            }
        }

        /**
         * Looks up the row's views once per inflated layout, so binding does not search the view
         * tree again.
         */
        public class IndicatorHolder extends RecyclerView.ViewHolder {
            private TextView header,title,value,state;
            private LinearLayout headerLayout,stateLayout;

            private IndicatorHolder(View itemView) {
                super(itemView);
                header = itemView.findViewById(R.id.TxtHeader_ItemIndidcator);
                title = itemView.findViewById(R.id.TxtTitle_ItemIndidcator);
                value = itemView.findViewById(R.id.TxtValue_ItemIndidcator);
                state = itemView.findViewById(R.id.TxtSatet_ItemIndidcator);
                stateLayout = itemView.findViewById(R.id.LinTxtSatet_ItemIndidcator);
                headerLayout = itemView.findViewById(R.id.LinHeader_ItemIndidcator);
            }
        }

        public class LoadingHolder extends RecyclerView.ViewHolder {
            MaterialProgressBar progressBar;

            public LoadingHolder(View view) {
                super(view);
                // item_loading is expected to contain this progress bar id, since the view is used
                // without a null check.
                progressBar =  view.findViewById(R.id.ProgressBar_NewsLoading);
            }
        }
    }
