/*
 * Lists the instruments attached to one post as tappable titles, with a progress row for each null
 * entry, and hands the tapped item's fields to activity_main.openShowNamad. PostAdapter builds one
 * for the horizontal list inside each post row, with a new item list on every bind. Like the other
 * adapters, it installs a scroll listener that calls a load-more listener when the last visible
 * row is within four of the end. After calling it, the listener sets loading so it does not fire
 * again.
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
import com.evvitix.bourseapp.data.NamadItem;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class NamadListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<NamadItem> items ;
    private OnLoadMoreListener loadMoreListener;
    boolean loading = false;
    private  int threshold = 4;

    // constructor
    public NamadListAdapter(List<NamadItem> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;



        // PostAdapter sets a horizontal, reversed LinearLayoutManager on the nested list before
        // creating this adapter, and this cast depends on that order.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();


        // The nested list is recycled with its row, so the listener of its former adapter goes.
        recyclerView.clearOnScrollListeners();
        // Because the line above removes every scroll listener on the view, any listener attached
        // to the nested list before this constructor runs is dropped too, and only this one stays.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibalItem = linearLayoutManager.findLastVisibleItemPosition();

                Log.i("dddd" ,"totla : " +totalItemCount + "  lastVisibal : " +lastVisibalItem);
                // With 6 instruments and the last visible position at 1, 6 <= 5 fails; once
                // position 2 is visible, 6 <= 6 triggers, and loading then stays true.
                if(!loading && totalItemCount <= (lastVisibalItem + threshold) ){
                    if (loadMoreListener != null){
                        loadMoreListener.onLoadMore();
                    }
                    loading = true;
                }
            }
        });

    }
    public class NamadHolder extends RecyclerView.ViewHolder {

        private TextView title;

        private RelativeLayout mainLayout;

        private NamadHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.TxtTitleCat_ItemPostNamadList);

            this.mainLayout = (RelativeLayout) itemView.findViewById(R.id.RelMain_ItemPostNamadList);

        }
    }
    public class LoadingHolder extends RecyclerView.ViewHolder {

        MaterialProgressBar progressBar;

        public LoadingHolder(View itemView) {
            super(itemView);
            this.progressBar = (MaterialProgressBar) itemView.findViewById(R.id.ProgressBar_NewsLoading);

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Non-null items get type 1 and null entries get type 2, so a null in the list shows as
        // the loading row.
        return items.get(position) != null ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder vh = null;


        // i comes from getItemViewType and is always 1 or 2, so vh is always assigned.
        if (i == 1) {
            // infalte your layout and pass it to view holder

            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_post_namad_list, viewGroup, false);
            vh = new NamadHolder(v);




        }
        else if (i == 2) {
            // infalte your layout and pass it to view holder

            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);
            vh = new LoadingHolder(v);




        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {

        if(viewHolder instanceof NamadHolder) {

            NamadHolder namadHolder = (NamadHolder) viewHolder;
            final NamadItem namadItem = items.get(i);


            // Only the asset value is shown; the id, ISIN, company and name are kept for the click
            // below.
            namadHolder.title.setText(namadItem.getAsset());

            // The listener captures the item bound at this time, so a recycled row always opens
            // the item it was last bound to.
            namadHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection reaches the next screen through static fields on activity_main
                    // rather than Intent extras; openShowNamad writes them before startActivity.
                    activity_main.openShowNamad(context, namadItem.getId(), namadItem.getIsin(),
                            namadItem.getCompany(), namadItem.getAsset(), namadItem.getName());


                }
            });


        }
        else if (viewHolder instanceof LoadingHolder) {
            LoadingHolder loadingHolder = (LoadingHolder) viewHolder;
            // Indeterminate mode animates the bar without needing a progress value.
            loadingHolder.progressBar.setIndeterminate(true);
        }
    }





}
