/*
 * Lists the user's favorites: each row has a title, a type, an icon chosen by category and a
 * delete button, and a null entry shows a loading spinner. Pressing delete posts a remove request
 * through Volley carrying the session values and the item id. The removing flag blocks a second
 * request while one is pending. On a success state the row is dropped from the shared list and
 * MarketFragment.favoritesChanged is set. The constructor also installs a near-end scroll trigger
 * driven by loadMoreListener and the loading flag.
 */
package com.evvitix.bourseapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.data.FavoriteItem;
import com.evvitix.bourseapp.fragments.MarketFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

//آداپتوری جهت نمایش آیتمهای علاقه مندیها
public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnLoadMoreListener loadMoreListener;
    List<FavoriteItem> items;
    Context context;
    boolean loading = false;
    private int visibleThreshold = 4;
    /**
     * True while a remove request is pending; the response and error callbacks reset it.
     */
    private Boolean removing = false;

    public FavoriteAdapter(List<FavoriteItem> items, Context context, RecyclerView rv) {
        this.items = items;
        this.context = context;
        final LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();


        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Example: 10 items with position 6 last visible gives 10 <= 6 + 4, so the trigger
                // fires and loading is set.
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    loading = true;
                }
            }
        });


    }

    /**
     * The id is sent to the server; position is the list index removed locally once the server
     * reports success.
     */
    private void removeFavorite(Context context, String id, int position) {

        // A tap while an earlier removal is pending is ignored rather than queued.
        if (!removing) {
            removing = true;

            try {
                StringRequest stringRequest;

                // The endpoint is activity_main.favesUrl, then UiHelper.actionParam, then the
                // action name.
                String url = activity_main.favesUrl + UiHelper.actionParam + "remove-fave";

                stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                try {

                                    // Re-encodes the body as ISO-8859-1 bytes and decodes them as
                                    // UTF-8, since Volley decodes as ISO-8859-1 when the response
                                    // names no charset; this keeps non-Latin messages readable.
                                    String str = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                                    JSONObject obj = new JSONObject(str);
                                    // The top-level "state" field holds a JSON array encoded as a
                                    // string, so it is parsed a second time and only its first
                                    // element is read.
                                    str = obj.getString("state");

                                    JSONArray jsonArray = new JSONArray(str);

                                    try {


                                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                                        String state = jsonObject.getString("state");
                                        String msg = jsonObject.getString("msg");

                                        // The server's message is shown whether the removal
                                        // succeeded or not.
                                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

                                        // Only state "T" changes the list; any other state leaves
                                        // it unchanged.
                                        if (state.equals("T")) {

                                            items.remove(position);
                                            notifyItemRemoved(position);
                                            // The add popup's cached flags and the feed are now stale.
                                            MarketFragment.favoritesChanged = true;

                                            // notifyItemRemoved animates the row out, then
                                            // notifyDataSetChanged rebinds every visible row so
                                            // each holder captures its new index for the next
                                            // delete tap.
                                            notifyDataSetChanged();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    // Reached after the inner block whether it succeeded or threw,
                                    // so a missing "state" or "msg" key still releases the guard.
                                    removing = false;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A malformed body ends like a failed request.
                                    removing = false;
                                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure releases the guard and shows the generic error
                        // string.
                        removing = false;

                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();

                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        // These form fields are sent with the POST: the four session values from
                        // UserSession plus the favorite id.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_name", UserSession.userName);
                        params.put("token", UserSession.token);
                        params.put("body", UserSession.requestBody);
                        params.put("ag", UserSession.hashmapUrl);
                        params.put("id", id);


                        return params;
                    }

                };


                // The request goes onto the shared queue from UiHelper, and its callbacks run
                // later, so removeFavorite returns before the result is known.
                RequestQueue requestQueue = UiHelper.requestQueue(context);
                requestQueue.add(stringRequest);

            } catch (Exception e) {

                e.printStackTrace();
            }
        }


    }

    //مشخص کردن اینکه این لیست شاملچه تعداد آیتمی است-آیکن تمام صفحه یا آیتم
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries become view type 2 (loading row); all others become type 1.
        if (items.get(position) != null)
            return 1;
        else
            return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


        if (i == 1) {                                                           //حالت نمایش آیتمهای  عادی
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cn_list, viewGroup, false);

            ItemViewHolder holder = new ItemViewHolder(view);

            return holder;
        } else if (i == 2) {                                                     //حاثت نمایش آیکن تمام صفحه
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);

            LoadingViewHolder holder = new LoadingViewHolder(view);

            return holder;
        }
        // Only reached for a type other than 1 or 2.
        return null;


    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder_, final int i) {

        if (holder_ instanceof ItemViewHolder) {
            ItemViewHolder holder = (ItemViewHolder) holder_;

            final FavoriteItem item = items.get(i);

            holder.titleText.setText(item.getTitle());
            holder.typeText.setText(item.getType());

            // Category "namad" gets the list icon; any other value, including an empty one, gets
            // the channel icon. getCategory must not return null, or equals throws.
            if (item.getCategory().equals("namad"))
                holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_list));
            else
                holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_channel));

            holder.deleteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // i is the position at bind time, captured for the delete request and the
                    // local removal.
                    removeFavorite(context, item.getId(), i);

                }
            });

        } else if (holder_ instanceof LoadingViewHolder) {
            LoadingViewHolder holder = (LoadingViewHolder) holder_;
            // The loading row only needs its spinner set to indeterminate.
            holder.progressBar.setIndeterminate(true);
        }

    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (MaterialProgressBar) itemView.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }

    //کلاس مربوط به نمایش هر آیتمی
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText, typeText;
        private ImageView iconView;
        private RelativeLayout deleteContainer;

        private ItemViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.TxtTitle_ItemCnList);
            typeText = (TextView) itemView.findViewById(R.id.TxtType_ItemCnList);
            iconView = (ImageView) itemView.findViewById(R.id.ImgIcon_ItemCnList);
            RelativeLayout mainContainer = (RelativeLayout) itemView.findViewById(R.id.RelMain_ItemCnList);
            deleteContainer = (RelativeLayout) itemView.findViewById(R.id.RelIconDel_ItemCnList);

        }
    }
}
