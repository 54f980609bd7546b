/*
 * Shows a paged news list in a RecyclerView: non-null NewsItem entries become expandable news rows
 * and null entries become a spinning loading row. The constructor adds a scroll listener that
 * calls the registered OnLoadMoreListener once the last visible row is within loadThreshold rows
 * of the end. It then blocks further calls through isLoading until setLoading(false). Tapping a
 * row toggles its description and button. Tapping the button opens the item's URL in a Custom Tab
 * or, when the stored URL is seven characters or shorter, first POSTs the news id through Volley
 * to fetch it, retrying errors through the shared retryCount.
 */
package com.evvitix.bourseapp.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.data.NewsItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list passed in is kept by reference rather than copied, so rows change only when the caller
 * edits that same list and notifies the adapter.
 */
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    /**
     * Guards the scroll trigger. It is true from the moment onLoadMore fires until
     * setLoading(false) is called, so one approach to the end of the list asks for a single page.
     */
    boolean isLoading = false;
    /**
     * Kept for the adapter's lifetime and used for drawables, the fetch dialogs and launching
     * Custom Tabs.
     */
    Context context;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Example: with 20 items and the last visible row at position 16, 20 <= 16 + 4 holds and a
     * load starts; at position 15, 20 <= 19 fails and nothing happens.
     */
    private int loadThreshold = 4; // برای اینکه یک مقدار نزدیک به آخر رو مشخص کنیم که وقتی همون شرط برقرار شد درخواست جدید برای بارگزاری صادر شه
    /**
     * Counts retries after Volley errors. Every row of this adapter shares it, and it goes back to
     * zero only after a fetched URL has been opened.
     */
    private int retryCount=0;

    public NewsAdapter( List<NewsItem> items , Context context , RecyclerView Rec) {
        this.items = items;
        this.context = context;
        // Rec must already have a LinearLayoutManager attached, since it is cast here once and
        // then used on every scroll event.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) Rec.getLayoutManager();

        Rec.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                final int totalItemCount = layoutManager.getItemCount();
                final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                Log.i("dddd" , "totla : " + totalItemCount + "  "+ "lastVisibal : " + lastVisibleItem);

                // When no row is visible, findLastVisibleItemPosition returns -1, so an empty list
                // (0 <= 3) also triggers a load. isLoading is set even when no listener is
                // registered, which keeps later scrolls quiet until setLoading(false).
                if (!isLoading && totalItemCount <= (lastVisibleItem +loadThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    List<NewsItem> items;
    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the loading row: 1 marks a news row and 2 the loading row, the
        // same two values onCreateViewHolder switches on.
        if (items.get(position) != null) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_news, parent, false);
                return new NewsHolder(v1);
            case 2:
                View v2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_loading, parent, false);
                return new NewsLoadingHolder(v2);
        }
        // getItemViewType yields only 1 or 2, so this return is not reached.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The holder class is tested instead of the view type; both follow from the same null
        // check, so they always agree.
        if (holder instanceof NewsHolder) {
            final NewsHolder newsHolder = (NewsHolder) holder;
            // The item and the holder are captured by the click listeners below. Each bind
            // replaces both listeners, so a recycled view never acts on the item it showed before.
            final NewsItem item = items.get(position);
            newsHolder.titleText.setText(item.getTitle());
            newsHolder.timeText.setText(item.getTime());
            newsHolder.descriptionText.setText(item.getDescription());
            // A reused row starts collapsed, as the layout does.
            newsHolder.moreText.setText("مشاهده");
            newsHolder.moreIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_btn_show));
            newsHolder.descriptionText.setVisibility(View.GONE);
            newsHolder.buttonLayout.setVisibility(View.GONE);
            newsHolder.buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stored URLs longer than seven characters are opened as they are; shorter
                    // ones make the adapter fetch the real URL from the server by news id.
                    if (item.getUrl().length() > 7) {
                        openUrl(item.getUrl());
                    } else {
                        loadNews(context, item.getNewsId());
                    }
                }
            });

            newsHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int state;
                    // The label text itself holds the row's state. The collapsed label switches to
                    // the other label with the hide icon and shows the details; any other text
                    // collapses them again.
                    if (newsHolder.moreText.getText().toString().equals("مشاهده")) {
                        newsHolder.moreText.setText("پنهان");
                        newsHolder.moreIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_btn_hide));
                        state = View.VISIBLE;
                    } else {
                        newsHolder.moreText.setText("مشاهده");
                        newsHolder.moreIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_btn_show));
                        state = View.GONE;
                    }
                    // Description and button always share one visibility, so the button can be
                    // tapped only while the row is expanded.
                    newsHolder.descriptionText.setVisibility(state);
                    newsHolder.buttonLayout.setVisibility(state);
                }
            });

        } else if (holder instanceof NewsLoadingHolder) {
            NewsLoadingHolder loadingHolder = (NewsLoadingHolder) holder;
            // Set again on every bind so a recycled loading row keeps spinning.
            loadingHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Looks up each child view once when the row is created, so binding only sets text, icons and
     * visibility.
     */
    public class NewsHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView timeText;
        private TextView moreText;
        private TextView descriptionText;
        private RelativeLayout containerLayout;
        private LinearLayout buttonLayout;
        private ImageView moreIcon;

        private NewsHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.TxtTitle_ItemNews);
            timeText = itemView.findViewById(R.id.TxtTime_ItemNews);
            moreText = itemView.findViewById(R.id.TxtMore_ItemNews);
            descriptionText = itemView.findViewById(R.id.TxtDesItemNews);
            containerLayout = itemView.findViewById(R.id.MainRel_ItemNews);
            buttonLayout = itemView.findViewById(R.id.LinBtnShowNews_ItemNews);
            moreIcon = itemView.findViewById(R.id.ImgMore_ItemNews);
        }
    }

    public class NewsLoadingHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;

        public NewsLoadingHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }
    /**
     * Callers clear this after a page is added so the scroll listener may request the next one;
     * passing true blocks requests.
     */
    public void setLoading(boolean bool) {
        this.isLoading = bool;
    }

    /**
     * Fetches the URL of one news item and opens it, with a modal progress dialog up while the
     * POST is in flight. The reply must be an object whose "datas" string holds a JSON array, with
     * "news_url" on the first element. A network error re-runs the whole method, which shows a
     * fresh dialog each time.
     */
    private void loadNews(final Context c, final String newsID) {
        AlertDialog.Builder alert = new AlertDialog.Builder(c);
        alert.create().setCancelable(true);
        final ProgressDialog progressDialog = ProgressDialog.show(c, "", "در حال بارگذاری...");
        // The user cannot close the dialog. It is closed on the success path, on a reply that
        // cannot be read, before each retry and after the last one.
        progressDialog.setCancelable(false);
        // The action name is appended to the base news URL and the parameter prefix kept
        // elsewhere; the news id itself travels in the POST body.
        String url = activity_main.newsUrl + UiHelper.actionParam + "select_news";
        RequestQueue requestQueue = UiHelper.requestQueue(c);
        StringRequest stringReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response1) {
                        try {
                            // Re-encoding the decoded text as ISO-8859-1 gives back the raw bytes,
                            // which are then read again as UTF-8.
                            String response = new String(response1.getBytes("ISO-8859-1"), "UTF-8");
                            JSONObject jsonObject = new JSONObject(response);

                            // "datas" holds the array as a string, so it is parsed a second time.
                            // An empty array makes getJSONObject(0) throw and ends in the error
                            // toast.
                            String vServerMsg = jsonObject.getString("datas");

                            JSONArray jsonArray = new JSONArray(vServerMsg);
                            JSONObject newsObject = jsonArray.getJSONObject(0);

                            String newsUrl = newsObject.getString("news_url");
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            openUrl(newsUrl);
                            retryCount = 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(c, c.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Example: the first error moves retryCount from 0 to 1 and sends a second
                // request. The fourth error finds it at 3 and shows the toast instead.
                if (retryCount < 3) {
                    retryCount++;
                    progressDialog.dismiss();
                    loadNews(c, newsID);
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(c, c.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_name", UserSession.userName);
                map.put("token", UserSession.token);
                map.put("body", UserSession.requestBody);
                map.put("ag", UserSession.hashmapUrl);
                map.put("id", newsID);
                return map;
            }
        };

        // The request runs asynchronously, and both listeners run on the main thread after
        // loadNews has returned.
        requestQueue.add(stringReq);
    }

    private void openUrl(String url) {
        // A new Custom Tabs intent with default settings is built for every launch, and it is
        // started from the adapter's context rather than the one given to loadNews.
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.launchUrl(context, Uri.parse(url));
    }

}
