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
import com.evvitix.bourseapp.buyaccount.HashtagFragment;
import com.evvitix.bourseapp.data.HashtagItem;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

//آداپتوری جهت نمایش هشتگها
public class HashtagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnLoadMoreListener loadMoreListener;
    List<HashtagItem> items;
    Context context;
    boolean loading = false;
    private int visibleThreshold = 4;

    /**
     * rv must already have a LinearLayoutManager, or the cast fails. The listener keeps this
     * instance.
     */
    public HashtagAdapter(List<HashtagItem> items, Context context, RecyclerView rv) {
        this.items = items;
        this.context = context;


        final LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();

        //آشکارگر لمس صفحه برای شناسایی رسیدن به پایین متوقفه
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " +lastVisibleItem);


                // With 20 items and row 16 visible, 20 <= 16 + 4 triggers. loading stays true,
                // with or without a listener, until setLoading(false).
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    loading = true;
                }
            }
        });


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
        // A null entry is the loading row (type 2). Every other entry is a hashtag row (type 1).
        if (items.get(position) != null)
            return 1;
        else
            return 2;
    }

    //رندر کردن ویو هولدر بر اساس نوع ویو
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


        if (i == 1) {                                                           //حالت نمایش آیتمهای  عادی
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_hashtag, viewGroup, false);

            HashtagViewHolder holder = new HashtagViewHolder(view);

            return holder;
        } else if (i == 2) {                                                     //حاثت نمایش آیکن تمام صفحه
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);

            ProgressViewHolder holder = new ProgressViewHolder(view);

            return holder;
        }
        // Only types 1 and 2 are produced, so this return is not reached.
        return null;


    }

    //تنظیم ویو هولدرها
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder_, final int i) {

        if (holder_ instanceof HashtagViewHolder) {
            HashtagViewHolder holder = (HashtagViewHolder) holder_;

            final HashtagItem item = items.get(i);

            holder.titleText.setText(item.getTitle());

            //کال بک باز شدن صفحه هشتگ
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The selected id is stored before either branch runs, so both the first-tap
                    // path and the reload path see the new value.
                    activity_main.selectedHashtag = item.getId();


                    // hashtagPostsAdded separates the first tap from later ones. The first tap passes
                    // hashtagPostsFragment with main_container and tag "7". Later taps call
                    // HashtagFragment.reload first and then pass the same hashtagPostsFragment.
                    if (!activity_main.hashtagPostsAdded) {
                        androidx.fragment.app.FragmentTransaction ft = activity_main.fragmentManager.beginTransaction();
                        ft.hide(activity_main.currentFragment);
                        ft.add(R.id.main_container, activity_main.hashtagPostsFragment, "7");
                        ft.commit();

                        // Nothing in this adapter clears the flag, so from here on taps take the
                        // else branch.
                        activity_main.hashtagPostsAdded = true;
                    } else {

                        HashtagFragment.reload(context);

                        androidx.fragment.app.FragmentTransaction ft = activity_main.fragmentManager.beginTransaction();
                        ft.hide(activity_main.currentFragment);
                        ft.show(activity_main.hashtagPostsFragment);
                        ft.commit();

                    }

                    activity_main.previousFragment = activity_main.hashtagPostsFragment;
                    // The current title is saved before it is replaced. Swapping these two lines
                    // would save the hashtag title as the previous one.
                    activity_main.previousTitle = activity_main.toolbarTitle.getText().toString();
                    activity_main.toolbarTitle.setText(item.getTitle());

                    // The back button is shown and the menu button hidden on both branches.
                    activity_main.backButtonLayout.setVisibility(View.VISIBLE);
                    activity_main.menuButtonLayout.setVisibility(View.GONE);

                }
            });

        } else if (holder_ instanceof ProgressViewHolder) {
            ProgressViewHolder holder = (ProgressViewHolder) holder_;
            holder.progressBar.setIndeterminate(true);
        }
    }

    //تنظیم لودینگ بودن لیست
    public void setLoading(boolean m) {
        // false re-arms the scroll trigger, and true blocks it.
        loading = m;
    }

    //کلاس مربوط به نمایش آیکن بارگذاری
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (MaterialProgressBar) itemView.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }

    //کلاس مربوط به نمایش هر آیتمی
    public class HashtagViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private RelativeLayout container;

        private HashtagViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.TxtTitle_ItemHashtag);
            container = (RelativeLayout) itemView.findViewById(R.id.MainRel_ItemHashtag);


        }
    }
}
