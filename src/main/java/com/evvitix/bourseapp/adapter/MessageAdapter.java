/*
 * Shows inbox messages as rows whose description expands and collapses on tap, and shows a
 * progress row for each null in the list. The constructor adds a scroll listener to the given
 * RecyclerView. When the last visible row comes within four rows of the end, that listener calls
 * the load-more listener and sets loading. Loading then blocks further triggers until the owner
 * calls setLoading(false) after adding the next page. The item list is the caller's own object, so
 * the caller adds pages, removes null placeholders and notifies the adapter itself.
 */
package com.evvitix.bourseapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.data.InboxMessage;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<InboxMessage> items ;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Blocks repeated triggers; the scroll listener sets it to true even when no load-more
     * listener is registered, and only setLoading clears it.
     */
    boolean loading = false;
    /**
     * Distance from the end, in rows, at which loading starts: with 20 items the trigger fires
     * once the last visible position reaches 16, since 20 <= 16 + 4.
     */
    private  int threshold = 4;

    // constructor
    public MessageAdapter(List<InboxMessage> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;



        // The RecyclerView must already have a LinearLayoutManager (or a subclass) when the
        // adapter is built, or this cast fails; the manager read here is the one every later
        // scroll check uses.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibalItem = linearLayoutManager.findLastVisibleItemPosition();

                Log.i("dddd" ,"totla : " +totalItemCount + "  lastVisibal : " +lastVisibalItem);
                // findLastVisibleItemPosition gives -1 when no row is visible, and -1 + 4 = 3
                // still passes this test for an empty list.
                if(!loading && totalItemCount <= (lastVisibalItem + threshold) ){
                    if (loadMoreListener != null){
                        loadMoreListener.onLoadMore();
                    }
                    loading = true;
                }
            }
        });

    }
    public class MessageHolder extends RecyclerView.ViewHolder {

        private TextView title,time,description,moreButton;
        private ImageView moreIcon;
        private RelativeLayout mainLayout;

        private MessageHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.TxtMail_ItemPayam);
            this.description = (TextView) itemView.findViewById(R.id.TxtDes_ItemPayam);
            this.time = (TextView) itemView.findViewById(R.id.TxtTime_ItemPayam);
            this.moreButton = (TextView) itemView.findViewById(R.id.TxtMore_ItemPayam);
            this.moreIcon = (ImageView) itemView.findViewById(R.id.ImgMore_ItemPayam);
            this.mainLayout = (RelativeLayout) itemView.findViewById(R.id.MainRel_ItemPayam);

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
        // A null entry marks the loading footer: non-null items get type 1 and nulls get type 2,
        // the only two values onCreateViewHolder handles.
        return items.get(position) != null ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder vh = null;


        // i is the view type from getItemViewType, so it is always 1 or 2 and vh is never returned
        // null.
        if (i == 1) {
            // infalte your layout and pass it to view holder

            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_payam, viewGroup, false);
            vh = new MessageHolder(v);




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

        if(viewHolder instanceof MessageHolder) {

            MessageHolder messageHolder = (MessageHolder) viewHolder;
            final InboxMessage inboxMessage = items.get(i);


            messageHolder.title.setText(inboxMessage.getTitle());
            messageHolder.time.setText(inboxMessage.getTime());
            messageHolder.description.setText(inboxMessage.getDescription());
            // A reused row starts collapsed, as the layout does.
            messageHolder.moreButton.setText("مشاهده");
            messageHolder.moreIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_btn_show));
            messageHolder.description.setVisibility(View.GONE);



            // The handler takes the current state from the button text rather than from a field,
            // so the label doubles as the expand flag; because bind resets it, an expanded row
            // collapses again once it scrolls away and is rebound.
            messageHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This literal must match the label set during bind and in the else branch
                    // exactly; if one copy is changed alone, every tap takes the same branch.
                    if (messageHolder.moreButton.getText().toString().equals("مشاهده")) {
                        messageHolder.moreButton.setText("پنهان");
                        messageHolder.moreIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_btn_hide));

                        messageHolder.description.setVisibility(View.VISIBLE);
                    } else {
                        messageHolder.moreButton.setText("مشاهده");
                        messageHolder.moreIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_btn_show));
                        messageHolder.description.setVisibility(View.GONE);
                    }


                }
            });


        }
        else if (viewHolder instanceof LoadingHolder) {
            LoadingHolder loadingHolder = (LoadingHolder) viewHolder;
            loadingHolder.progressBar.setIndeterminate(true);
        }
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Call with false once a page has been added or a load has ended, so the scroll listener can
     * trigger the next load.
     */
    public void setLoading(boolean loading){

        this.loading = loading;
    }
}
