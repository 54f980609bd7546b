/*
 * Shows a paged list of InboxMessage rows, where a null entry is shown as a loading row. Paging
 * works as in the other list adapters: the scroll listener requests more near the end and sets
 * loading, and setLoading(false) allows the next request. Each message shows its title and time,
 * plus an HTML description with clickable links that starts collapsed and opens or closes on tap.
 * The message whose id equals UserSession.msgPublicId carries an alert label. Tapping that message
 * saves the id to the "MyPublicMsg" preferences and hides the inbox badges in activity_main.
 */
package com.evvitix.bourseapp.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.data.InboxMessage;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class PublicMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<InboxMessage> items;
    Context context;
    /**
     * Gates load-more requests: the scroll listener sets it, and only setLoading clears it.
     */
    boolean loading = false;
    private OnLoadMoreListener loadMoreListener;
    private int threshold = 4;

    public PublicMsgAdapter(List<InboxMessage> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;

        // The RecyclerView must already have a LinearLayoutManager; the listener keeps using the
        // one read here.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " + lastVisibleItem
                );

                // With the threshold of 4 and 20 items, a last visible position of 16 triggers a
                // request and 15 does not.
                if (!loading && totalItemCount <= (lastVisibleItem + threshold)) {

                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // This is set even when no listener is registered, so nothing fires again
                    // until setLoading(false).
                    loading = true;
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Type 1 is a message row and type 2 is the loading row for a null entry;
        // onCreateViewHolder uses the same two numbers.
        InboxMessage item = items.get(position);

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
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_public_msg, parent, false);
            return new PublicMsgHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingHolder(view);
        }

        // getItemViewType only ever returns 1 or 2, so this line is reached only for other view
        // types.
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        if (viewHolder instanceof PublicMsgHolder) {

            final PublicMsgHolder holder = (PublicMsgHolder) viewHolder;

            final InboxMessage item = items.get(i);

            holder.mail.setText(item.getTitle());
            holder.time.setText(item.getTime());
            // Html.fromHtml turns the HTML markup into styled text, and the movement method set
            // next makes any links in it respond to taps.
            holder.description.setText(Html.fromHtml(item.getDescription()));

            holder.description.setMovementMethod(LinkMovementMethod.getInstance());
            // A reused row starts collapsed, as the layout does.
            holder.moreText.setText("مشاهده");
            holder.moreImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_btn_show));
            holder.description.setVisibility(View.GONE);

            // Both branches are needed so that a recycled row only shows the alert when it holds
            // the flagged message.
            if (item.getId().equals(UserSession.msgPublicId)) {
                holder.alertLabel.setVisibility(View.VISIBLE);
            } else {
                holder.alertLabel.setVisibility(View.GONE);
            }

            // The holder is final so the listener can reach it. A new listener is set on each
            // bind, so a tap always acts on the message currently shown.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The open or closed state is read from the label text rather than kept in a
                    // field. The string set on bind, the strings set in the two branches and the
                    // string compared here must therefore stay identical, or the toggle stops
                    // switching.
                    if (holder.moreText.getText().toString().equals("مشاهده")) {
                        holder.moreText.setText("پنهان");
                        holder.moreImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_btn_hide));
                        holder.description.setVisibility(View.VISIBLE);
                    } else {
                        holder.moreText.setText("مشاهده");
                        holder.moreImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_btn_show));
                        holder.description.setVisibility(View.GONE);
                    }

                    // Only the flagged message clears the alert. Tapping it either to open or to
                    // close it marks it as seen.
                    if (item.getId().equals(UserSession.msgPublicId)) {

                        //last PublicMsg Id
                        SharedPreferences sPref2 = context.getSharedPreferences("MyPublicMsg", Context.MODE_PRIVATE);
                        SharedPreferences.Editor ed2 = sPref2.edit();

                        // The id is saved under "msgid"; apply updates the preferences in memory
                        // at once and writes them to disk in the background.
                        ed2.putString("msgid", UserSession.msgPublicId);
                        ed2.apply();

                        // These badge views are static fields on activity_main, so this call hides
                        // them outside this list as well.
                        activity_main.inboxBadgeMenu.setVisibility(View.GONE);
                        activity_main.toolbarNumberBadge.setVisibility(View.GONE);
                        holder.alertLabel.setVisibility(View.GONE);
                    }
                }
            });

        } else if (viewHolder instanceof LoadingHolder) {

            LoadingHolder holder = (LoadingHolder) viewHolder;
            holder.progressBar.setIndeterminate(true);

        }


    }


    /**
     * The alert label, title, time, collapsible description, toggle label and icon, and the row
     * layout that receives taps.
     */
    public class PublicMsgHolder extends RecyclerView.ViewHolder {

        private TextView alertLabel, mail, time, description, moreText;
        private ImageView moreImage;
        private RelativeLayout layout;

        private PublicMsgHolder(View itemView) {
            super(itemView);

            alertLabel = (TextView) itemView.findViewById(R.id.TxtAlertNew_ItemPublicMsg);
            mail = (TextView) itemView.findViewById(R.id.TxtMail_ItemPublicMsg);
            description = (TextView) itemView.findViewById(R.id.TxtDes_ItemPublicMsg);
            time = (TextView) itemView.findViewById(R.id.TxtTime_ItemPublicMsg);
            moreText = (TextView) itemView.findViewById(R.id.TxtMore_ItemPublicMsg);
            moreImage = (ImageView) itemView.findViewById(R.id.ImgMore_ItemPublicMsg);
            layout = (RelativeLayout) itemView.findViewById(R.id.MainRel_ItemPublicMsg);
        }
    }

    /**
     * Holds the spinner that the loading row shows in place of a message.
     */
    public class LoadingHolder extends RecyclerView.ViewHolder {

        MaterialProgressBar progressBar;

        public LoadingHolder(View itemView) {
            super(itemView);
            progressBar = (MaterialProgressBar) itemView.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }

    /**
     * Call this with false after a page has been appended so the scroll listener can request the
     * next one.
     */
    public void setLoading(boolean b) {
        loading = b;
    }
}
