/*
 * Shows LearnItem rows with a title and a play area, and a spinner row wherever the list holds
 * null. The constructor attaches a scroll listener that sets loading once the last visible row
 * comes within threshold of the end, and setLoading lets the caller clear it. Binding a data row
 * wires its play area to start activity_video_player with the item's url and title. openUrl shows
 * a url in a Chrome Custom Tab through the androidx browser library.
 */
package com.evvitix.bourseapp.adapter;

import android.content.Context;
import android.content.Intent;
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

import com.evvitix.bourseapp.Learn.activity_video_player;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.data.LearnItem;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Used both to start the player activity and to launch custom tabs.
         */
        Context context;
        /**
         * Becomes true when the near-end check fires. Until setLoading(false) is called, later
         * scroll events do nothing.
         */
        boolean loading = false;
        private int threshold = 4;
        /**
         * Held by reference; a null entry marks where the loading row goes.
         */
        List<LearnItem> items;
        private OnLoadMoreListener loadMoreListener;

        // The minimum amount of items to have below your current scroll position before loading more.

        public VideoAdapter(List<LearnItem> items, Context ctx, RecyclerView recyclerView) {
            this.items = items;
            this.context = ctx;
            // The RecyclerView needs a LinearLayoutManager set before this adapter is built, or
            // this cast or the first scroll event fails.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);


                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " + lastVisibleItem);

                    // With threshold 4 and 10 items, a last visible position of 6 fires, because
                    // 10 <= 10, and 5 does not. With no items the position is -1, so 0 <= 3 fires
                    // at once.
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
         * A null entry gives type 2, the loading row, and any other entry gives type 1.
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
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_learn_video, parent, false);
                return new VideoHolder(view);

            } else if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                return new LoadingHolder(view);
            }
            // Only types 1 and 2 come from getItemViewType, so this is not reached.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof VideoHolder) {
                VideoHolder videoHolder = (VideoHolder) holder;
                final LearnItem item = items.get(position);
                videoHolder.title.setText(item.getTitle());

                // A tap plays the lesson in the player activity.
                videoHolder.playLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // No new-task flag is added, so the constructor's context needs to be an
                        // Activity for this launch to start.
                        Intent intent = new Intent(context, activity_video_player.class);
                        intent.putExtra("url", item.getUrl());
                        intent.putExtra("title", item.getTitle());
                        // The stream extra is always "video" from this adapter.
                        intent.putExtra("stream", "video");
                        (context).startActivity(intent);

                    }
                });


            } else if (holder instanceof LoadingHolder) {
                LoadingHolder loadingHolder = (LoadingHolder) holder;
                // This is reapplied on each bind because loading holders are reused.
                loadingHolder.progressBar.setIndeterminate(true);
            }
        }

        public class VideoHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private RelativeLayout playLayout;

            private VideoHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.TxtTitle_ItemLearnVideo);
                playLayout = itemView.findViewById(R.id.RelBtnPlay_ItemLearnVideo);
            }
        }

        public class LoadingHolder extends RecyclerView.ViewHolder {
            MaterialProgressBar progressBar;

            public LoadingHolder(View view) {
                super(view);
                progressBar =  view.findViewById(R.id.ProgressBar_NewsLoading);
            }
        }

        /**
         * The caller clears the flag after appending a page, so the next near-end scroll can set
         * it again.
         */
        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        /**
         * Opens the url in a custom tab.
         * @param url clicked url
         */
        private void openUrl(String url) {
            // The tab is built with no options, so it uses the browser's default toolbar and
            // animations. Uri.parse does not check the url, so a malformed one fails only when an
            // app tries to open it.
            CustomTabsIntent.Builder intent = new CustomTabsIntent.Builder();
            CustomTabsIntent customTabsIntent = intent.build();
            customTabsIntent.launchUrl(context, Uri.parse(url));
        }
    }
