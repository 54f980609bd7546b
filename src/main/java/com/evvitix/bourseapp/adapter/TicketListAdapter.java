/*
 * Shows Ticket entries as message rows in a RecyclerView, with a spinner row for each null entry.
 * Each message row is styled by its sender. A sender of exactly "Admin" gets the admin avatar, a
 * white background and one fixed label, and any other sender gets the user avatar, a green
 * background and another fixed label. Time and description text pass through
 * DigitUtils.toPersianDigits before display. The constructor's scroll listener calls the load-more
 * listener once the last visible row is within visibleThreshold of the end, then stops requesting
 * until setLoading(false).
 */
package com.evvitix.bourseapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.bourseapp.Extention.DigitUtils;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.data.Ticket;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class TicketListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used during bind to look up the two background colours.
     */
    Context context;
    List<Ticket>items;
    /**
     * Raised by the scroll listener after it fires and cleared through setLoading, so at most one
     * load is requested until then.
     */
    boolean isLoading = false;
    private int visibleThreshold = 4;

    private OnLoadMoreListener loadMoreListener;

    public class TicketViewHolder extends RecyclerView.ViewHolder{

        private TextView timeText ;
        private TextView userNameText  ;
        private TextView descriptionText  ;
        private LinearLayout descriptionLayout  ;
        private ImageView userAvatar;
        private ImageView adminAvatar;

        public TicketViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView)itemView.findViewById(R.id.TxtTime_ItemTiket);
            userNameText  = (TextView)itemView.findViewById(R.id.TxtUserName_ItemTiket);
            descriptionText = (TextView)itemView.findViewById(R.id.TxtDes_ItemTiket);

            RelativeLayout mainRel = (RelativeLayout)itemView.findViewById(R.id.MainRel_ItemTiket);
            LinearLayout adminLinear  = (LinearLayout)itemView.findViewById(R.id.LinAvatarAdmin_ItemTiket);
            LinearLayout userLinear = (LinearLayout)itemView.findViewById(R.id.LinAvatarUser_ItemTiket);
            LinearLayout totalLinear  = (LinearLayout)itemView.findViewById(R.id.LinTotal_ItemTiket);
            descriptionLayout  = (LinearLayout)itemView.findViewById(R.id.LinDescription_ItemTiket);

            userAvatar = (ImageView)itemView.findViewById(R.id.ImgAvatarUser_ItemTiket);
            adminAvatar = (ImageView)itemView.findViewById(R.id.ImgAvatarAdmin_ItemTiket);
        }
    }

    public TicketListAdapter(List<Ticket>items, Context context, final RecyclerView recyclerView){
        this.items=items;
        this.context = context;

        // The cast needs a LinearLayoutManager already set on the RecyclerView before this
        // constructor runs.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                           @Override
                           public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                               super.onScrolled(recyclerView, dx, dy);

                               int totalItemCount = linearLayoutManager.getItemCount();
                               int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                               Log.i("dddd","totla : "+totalItemCount+"  lastVisibal : "+lastVisibleItem);

                               // With 10 rows and the last visible at position 6, 10 <= 6 + 4
                               // holds and a load is requested; at position 5 it is not.
                               if (!isLoading
                                       && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                   if (loadMoreListener != null) {
                                       loadMoreListener.onLoadMore();
                                   }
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

    public void setLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        loadMoreListener = onLoadMoreListener;
    }


    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row, so real tickets in the list must be non-null.
        if(items.get(position) !=null){
            return 1;
        }
        else{
            return 2;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if(viewType==1){
            View v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tiket, viewGroup, false);
            return new TicketViewHolder(v);
        }
        else if(viewType==2){
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);
            return new LoadingViewHolder(v);
        }
        // getItemViewType returns only 1 or 2; any other value yields null.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if(viewHolder instanceof TicketViewHolder){
            final TicketViewHolder holder=(TicketViewHolder)viewHolder;
            final Ticket item = items.get(i);

            String status ;
            // Exact, case-sensitive match: a sender of "admin" takes the user branch.
            if(item.getSender().equals("Admin")){
                // Both branches set both avatars and the background, so a recycled row never keeps
                // the other sender's styling.
                holder.userAvatar.setVisibility(View.GONE);
                holder.adminAvatar.setVisibility(View.VISIBLE);
                holder.descriptionLayout.setBackgroundColor(context.getResources().getColor(R.color.withe));
                status = "پشتیبان";
            }
            else{
                holder.adminAvatar.setVisibility(View.GONE);
                holder.userAvatar.setVisibility(View.VISIBLE);
                holder.descriptionLayout.setBackgroundColor(context.getResources().getColor(R.color.green));
                status = "کاربر";
            }

            holder.userNameText.setText(status);
            holder.timeText.setText(DigitUtils.toPersianDigits(item.getTime()));
            holder.descriptionText.setText(DigitUtils.toPersianDigits(item.getDescription()));
        }
        else if(viewHolder instanceof LoadingViewHolder){
            LoadingViewHolder holder=(LoadingViewHolder)viewHolder;
            holder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Passing false after new rows arrive lets the scroll listener request the next load.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder{

        MaterialProgressBar progressBar;
        public LoadingViewHolder(View view){
            super(view);
            // Uses the same item_loading layout and progress bar id as the loading rows of the
            // other adapters.
            progressBar = (MaterialProgressBar) view.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }

}
