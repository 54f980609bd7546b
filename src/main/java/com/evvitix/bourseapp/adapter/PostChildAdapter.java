/*
 * Shows a list of ItemRecord images, loading each URL with Picasso, and shows a progress row for
 * each null in the list. The constructor installs a scroll listener that calls the load-more
 * listener when the last visible row comes within four of the end. After that call it sets
 * loading, which setLoading(false) clears.
 */
package com.evvitix.bourseapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.data.ItemRecord;
import com.squareup.picasso.Picasso;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class PostChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<ItemRecord> items ;
    private OnLoadMoreListener loadMoreListener;
    boolean loading = false;
    private  int threshold = 4;

    // constructor
    public PostChildAdapter(List<ItemRecord> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;



        // The RecyclerView must already hold a LinearLayoutManager (or a subclass); the cast fails
        // otherwise, and the captured manager serves every later scroll check.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibalItem = linearLayoutManager.findLastVisibleItemPosition();

                Log.i("dddd" ,"totla : " +totalItemCount + "  lastVisibal : " +lastVisibalItem);
                // With 8 records and the last visible position at 3, 8 <= 7 fails; at position 4,
                // 8 <= 8 triggers.
                if(!loading && totalItemCount <= (lastVisibalItem + threshold) ){
                    if (loadMoreListener != null){
                        loadMoreListener.onLoadMore();
                    }
                    // Set even when loadMoreListener is null, so the trigger fires at most once
                    // until setLoading(false) clears it.
                    loading = true;
                }
            }
        });

    }
    public class PostChildHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        private RelativeLayout mainLayout;

        private PostChildHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.ImgMain_ItemPostChild);
            this.mainLayout = (RelativeLayout) itemView.findViewById(R.id.RelMain_ItemPostChild);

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
        // A null entry gets type 2 and shows as the loading row; every other record gets type 1.
        return items.get(position) != null ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder vh = null;


        // i comes from getItemViewType and is only ever 1 or 2, so vh is always assigned.
        if (i == 1) {
            // infalte your layout and pass it to view holder

            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_post_messanger_child, viewGroup, false);
            vh = new PostChildHolder(v);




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

        if(viewHolder instanceof PostChildHolder) {

            PostChildHolder postChildHolder = (PostChildHolder) viewHolder;
            final ItemRecord itemRecord = items.get(i);


            // Image URLs of 20 characters or fewer load nothing and leave the image view untouched.
            if (itemRecord.getImageUrl().length()>20)
            {
                // Picasso loads in the background and cancels any earlier request aimed at the
                // same ImageView, so during a fast scroll an older image does not land after the
                // newer one.
                Picasso.with(context).load(itemRecord.getImageUrl()).into(postChildHolder.image);
            }

            postChildHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


        }
        else if (viewHolder instanceof LoadingHolder) {
            LoadingHolder loadingHolder = (LoadingHolder) viewHolder;
            // Indeterminate mode lets the bar animate without a progress value.
            loadingHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Pass false after new records are added so the next scroll near the end can trigger another
     * load.
     */
    public void setLoading(boolean loading){

        this.loading = loading;
    }
}
