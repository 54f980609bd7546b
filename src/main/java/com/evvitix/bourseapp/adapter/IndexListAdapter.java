/*
 * Shows IndexItem rows in a RecyclerView: a non-null entry gets a title row and a null entry gets
 * a spinner row. The constructor adds a scroll listener to the given RecyclerView that reads its
 * LinearLayoutManager and calls the load-more listener once the last visible row is within
 * visibleThreshold of the end. A tap on a title writes the item id into
 * StockChartFragment.selectedId and builds a request string from activity_main and UserSession
 * values. It then passes that string to StockChartFragment.loadChart and dismisses that fragment's
 * popupWindow when one exists.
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

import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.fragments.StockChartFragment;
import com.evvitix.bourseapp.data.IndexItem;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Lists index titles, where a null entry becomes a loading row. Tapping a title loads
 * its chart in StockChartFragment.
 */
public class IndexListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    /**
     * Backing list, read by position in every callback; null entries are allowed and stand for
     * loading rows.
     */
    List<IndexItem>items;
    /**
     * Raised by the scroll listener once it fires; while it stays true, later scroll events
     * request nothing more.
     */
    boolean isLoading = false;
    /**
     * Rows of slack before the end. With 20 rows and the last visible at position 16, 20 <= 16 + 4
     * holds and a load is flagged; at position 15 it does not.
     */
    private int visibleThreshold = 4;

    private OnLoadMoreListener loadMoreListener;

    public class IndexViewHolder extends RecyclerView.ViewHolder{

        private TextView titleText;
        private RelativeLayout rootLayout;

        private IndexViewHolder(View v){
            super(v);
            titleText=(TextView)v.findViewById(R.id.TxtTitleCat_ItemShakhes);
            rootLayout=(RelativeLayout)v.findViewById(R.id.RelMain_ItemShakhes);
        }

    }

    public IndexListAdapter(List<IndexItem> items, Context context, final RecyclerView recyclerView){
        this.items=items;

        // The cast needs a LinearLayoutManager already set on the RecyclerView before this
        // constructor runs, because the listener below keeps this reference.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                           @Override
                           public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                               super.onScrolled(recyclerView, dx, dy);

                               int totalItemCount = linearLayoutManager.getItemCount();
                               // findLastVisibleItemPosition gives RecyclerView.NO_POSITION (-1)
                               // when no row is visible, so with 3 rows the test 3 <= -1 + 4 still
                               // passes.
                               int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                               Log.i("dddd","totla : "+totalItemCount+"  lastVisibal : "+lastVisibleItem);

                               if (!isLoading
                                       && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                   if (loadMoreListener != null) {
                                       loadMoreListener.onLoadMore();
                                   }
                                   // The flag is raised even when no listener is set, so the check
                                   // stays off until something sets isLoading back to false.
                                   isLoading = true;
                               }
                           }
                       }

        );

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Null entries are loading placeholders. Type 1 rows need a non-null IndexItem.
        if(items.get(position) !=null){
            return 1;
        }
        else{
            return 2;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The two values match what getItemViewType returns; any other value yields null.
        if(viewType==1){
            View v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shakhes, viewGroup, false);
            return new IndexViewHolder(v);
        }
        else if(viewType==2){
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);
            return new LoadingViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Dispatch is by holder class, and each holder class comes only from its own view type in
        // onCreateViewHolder.
        if(viewHolder instanceof IndexViewHolder){
            final IndexViewHolder holder=(IndexViewHolder)viewHolder;
            // The item is final so the click listener below keeps this row's item; the listener is
            // replaced on every bind, so a recycled row never keeps an older item's click.
            final IndexItem item = items.get(i);
            holder.titleText.setText(item.getTitle());
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    StockChartFragment.selectedId = item.getId();
                    // With S for UiHelper.paramSeparator and an item id of 42, param ends as
                    // chartShakhesUrl S ag=hashmapUrl S bd=requestBody S id=42.
                    String param = activity_main.chartShakhesUrl+ UiHelper.paramSeparator
                            +"ag="+UserSession.hashmapUrl
                            +UiHelper.paramSeparator
                            +"bd="+UserSession.requestBody;

                    param = param + UiHelper.paramSeparator
                            +"id="+item.getId();

                    // selectedId already holds the tapped id by the time loadChart runs.
                    StockChartFragment.loadChart(param);

                    // popupWindow is a static field that may be null, so it is dismissed only when
                    // present.
                    if(StockChartFragment.popupWindow != null){
                        StockChartFragment.popupWindow.dismiss();
                    }
                }
            });

        }
        else if(viewHolder instanceof LoadingViewHolder){
            LoadingViewHolder holder=(LoadingViewHolder)viewHolder;
            // Set on every bind, because the loading row shows no progress value.
            holder.progressBar.setIndeterminate(true);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder{

        MaterialProgressBar progressBar;
        public LoadingViewHolder(View view){
            super(view);
            progressBar = (MaterialProgressBar) view.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }
}
