/*
 * Renders a feed of channel posts, with a progress row for each null entry in the list. Each row
 * shows the channel name, member count, time and follow state, an HTML description in a WebView,
 * optional attached and channel images, and a horizontal list of instruments parsed from a JSON
 * string. Binding wires a full-screen view of the attached image, a follow action sent as a Volley
 * POST, and a popup menu that shares the description as plain text; taps on instruments go through
 * NamadListAdapter. Paging works as in the other adapters: the scroll listener calls the load-more
 * listener within four rows of the end and then waits for setLoading(false). favoriteInProgress is
 * shared by all rows, so only one follow request is pending at a time.
 */
package com.evvitix.bourseapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupMenu;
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
import com.evvitix.bourseapp.Extention.CircleTransform;
import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.activity_show_img;
import com.evvitix.bourseapp.data.ChannelItem;
import com.evvitix.bourseapp.data.NamadItem;
import com.evvitix.bourseapp.fragments.MarketFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Set when a follow request starts and cleared in both the response and error callbacks; while
     * it is true, further follow taps return without any feedback.
     */
    private boolean favoriteInProgress = false;
    Context context;
    List<ChannelItem> items ;
    private OnLoadMoreListener loadMoreListener;
    boolean loading = false;
    private  int threshold = 4;

    // constructor
    public PostAdapter(List<ChannelItem> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;



        // The RecyclerView needs its LinearLayoutManager before this constructor runs; the manager
        // captured here is used for every later scroll check.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibalItem = linearLayoutManager.findLastVisibleItemPosition();

                Log.i("dddd" ,"totla : " +totalItemCount + "  lastVisibal : " +lastVisibalItem);
                // With 10 items and the last visible position at 5, 10 <= 9 fails; at position 6,
                // 10 <= 10 triggers once, and the listener stays blocked until setLoading(false).
                if(!loading && totalItemCount <= (lastVisibalItem + threshold) ){
                    if (loadMoreListener != null){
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
     * Register this before the user scrolls; if no listener is set, the first trigger still sets
     * loading, so nothing is requested and later scrolls stay blocked.
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading footer (type 2); any other item is a post (type 1).
        return items.get(position) != null ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder vh = null;


        // i is the type from getItemViewType, so only these two branches can occur and vh is
        // always set.
        if (i == 1) {
            // infalte your layout and pass it to view holder

            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_post, viewGroup, false);
            vh = new PostHolder(v);




        }
        else if (i == 2) {
            // infalte your layout and pass it to view holder

            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);
            vh = new LoadingHolder(v);




        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        if(viewHolder instanceof PostHolder) {

          final PostHolder postHolder = (PostHolder) viewHolder;
          // Both the item and position are final so the follow callback can update this same entry
          // when the server answers.
          final  ChannelItem channelItem = items.get(position);

          postHolder.channelName.setText(channelItem.getChannelName());
          postHolder.memberCount.setText(channelItem.getMemberCount());
          postHolder.time.setText(channelItem.getTime());


          // Only the exact string T draws the followed look; every other value draws the
          // not-followed look. Both branches set text and colour because the holder is reused.
          if (channelItem.getFollowState().equals("T"))
          {
              postHolder.followButton.setText("دنبال شده");
              postHolder.followButton.setBackgroundColor(context.getResources().getColor(R.color.withe));
          }
          else
          {
              postHolder.followButton.setText("دنبال کردن");
              postHolder.followButton.setBackgroundColor(context.getResources().getColor(R.color.blue2));
          }


            // Below API 18 the HTML goes through loadData with an explicit charset. From 18 on,
            // loadDataWithBaseURL resolves relative references in the HTML against the app's
            // assets folder and uses about:blank as the history entry.
            if(Build.VERSION.SDK_INT < 18){

                String summary = UiHelper.wrapHtmlBody(channelItem.getDescription());
                postHolder.description.getSettings().setDefaultTextEncodingName("utf-8");
                postHolder.description.loadData(summary, "text/html; charset=utf-8", null);

            }else{
                String summary = UiHelper.wrapHtmlBody(channelItem.getDescription());
                postHolder.description.loadDataWithBaseURL("file:///android_asset/", summary, "text/html; charset=UTF-8", null, "about:blank");
            }



          // Strings of 20 characters or fewer count as no image, so an empty value hides the view;
          // both branches set visibility because a reused holder may still be visible from an
          // earlier post.
          if (channelItem.getAttachImage().length()>20)
          {
              postHolder.attachImage.setVisibility(View.VISIBLE);
              Picasso.with(context).load(channelItem.getAttachImage()).into(postHolder.attachImage);
          }
          else
          {
              postHolder.attachImage.setVisibility(View.GONE);
          }

            // Short values fall back to ic_channel, so a recycled row never keeps the previous
            // channel's picture; real URLs pass through CircleTransform before display.
            if (channelItem.getChannelImage().length()>20)
            {
                RequestCreator requestCreator = Picasso.with(context).load(channelItem.getChannelImage());
                requestCreator.transform(new CircleTransform());
                requestCreator.into(postHolder.channelImage);
            }
            else
                Picasso.with(context).load(R.drawable.ic_channel).into(postHolder.channelImage);

            // The full image URL goes to activity_show_img under the picurl extra.
            postHolder.attachImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, activity_show_img.class);
                    i.putExtra("picurl", channelItem.getAttachImage());
                    context.startActivity(i);


                }
            });

            //namad

            if (channelItem.getNamads().length()>1)
            {
                // The length test before this line admits "[]", which parses to zero entries and
                // leaves the nested list empty; shorter strings reach the else branch, which
                // removes the adapter. Each bind creates the list, the layout manager and a
                // NamadListAdapter in that order, because the adapter's constructor reads the
                // layout manager.
                List<NamadItem> namadItems = new ArrayList<>();
                // The third argument, true, reverses the layout, so the first instrument sits at
                // the far end from the usual start and the list scrolls from there.
                LinearLayoutManager linearLayoutManagers = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true);
                postHolder.nestedList.setLayoutManager(linearLayoutManagers);

                RecyclerView.Adapter mAdapters = new NamadListAdapter(namadItems, context, postHolder.nestedList);

                postHolder.nestedList.setAdapter(mAdapters);

                int count;


                try
                {



                    namadItems.clear();
                    postHolder.nestedList.removeAllViews();
                    mAdapters.notifyDataSetChanged();

                    // namads must be the text of a JSON array; if it is not, the outer catch runs
                    // and the list stays empty.
                    JSONArray jsonArray = new JSONArray(channelItem.getNamads());
                    count = jsonArray.length();

                    if (count > 0)
                    {
                        for (int j = 0; j<count; j ++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            try
                            {
                                // getString throws if any of the five keys is missing; the inner
                                // catch then skips only that entry and keeps those before and
                                // after it.
                                String cnId = jsonObject.getString("cn_id");
                                String cnName = jsonObject.getString("cn_name");
                                String nCompany = jsonObject.getString("n_company");
                                String nIsin = jsonObject.getString("n_isin");
                                String nAsset = jsonObject.getString("n_asset");

                                // Entries whose cn_id is 22 are parsed but not added to the list.
                                if (!cnId.equals("22"))
                                {
                                    namadItems.add(new NamadItem(cnId,nIsin,cnName,nCompany,nAsset));
                                }
                                // Runs after every entry, skipped ones included, so the nested
                                // list refreshes as the list grows.
                                mAdapters.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            else
                postHolder.nestedList.setAdapter(null);



            // The decision uses the item's follow state at tap time, which addToFavorites sets to
            // T on success, so a later tap on the same post shows the already-followed message.
            postHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the exact value F sends a request; T or any other value shows
                    // MsgFollowed instead.
                    if (channelItem.getFollowState().equals("F"))
                    {
                        // Only the id, the type "channel" and the channel name carry data here;
                        // the three instrument fields go as empty strings.
                        addToFavorites(context,channelItem.getChannelId(),"channel",channelItem.getChannelName(),"","","",postHolder.followButton,position);

                    }
                    else
                    {
                        Toast.makeText(context, context.getResources().getString(R.string.MsgFollowed), Toast.LENGTH_LONG).show();
                    }


                }
            });

            postHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showShareMenu(postHolder.menuButton,context,channelItem.getDescription());

                }
            });



        }
        else if (viewHolder instanceof LoadingHolder) {
            LoadingHolder loadingHolder = (LoadingHolder) viewHolder;
            loadingHolder.progressBar.setIndeterminate(true);
        }
    }

    public void setLoading(boolean loading){

        this.loading = loading;
    }

    /**
     * nestedList gets a new layout manager and adapter on every bind, or a null adapter, so it
     * keeps no state from one post to the next.
     */
    public class PostHolder extends RecyclerView.ViewHolder {

        private TextView channelName,memberCount,followButton,time;
        private ImageView channelImage,attachImage,menuButton;
        private WebView description;
        private RelativeLayout mainLayout;

        //nested
        private RecyclerView nestedList;


        private PostHolder(View itemView) {
            super(itemView);
            this.channelName = (TextView) itemView.findViewById(R.id.TxtCahnnelName_ItemPost);
            this.memberCount = (TextView) itemView.findViewById(R.id.TxtMember_ItemPost);
            this.followButton = (TextView) itemView.findViewById(R.id.TxtFollow_ItemPost);
            this.time = (TextView) itemView.findViewById(R.id.TxtTime_ItemPost);

            this.description = itemView.findViewById(R.id.WebDes_ItemPost);
            this.channelImage = (ImageView) itemView.findViewById(R.id.ImgChannel_ItemPost);
            this.attachImage = (ImageView) itemView.findViewById(R.id.ImgAttach_ItemPost);
            this.menuButton = (ImageView) itemView.findViewById(R.id.ImgMenuGap_ItemPost);
            this.mainLayout = (RelativeLayout) itemView.findViewById(R.id.MainRel_ItemPost);

            this.nestedList = (RecyclerView) itemView.findViewById(R.id.RecyclerListNamad_ItemPost);

        }
    }
    public class LoadingHolder extends RecyclerView.ViewHolder {

        MaterialProgressBar progressBar;

        public LoadingHolder(View itemView) {
            super(itemView);
            this.progressBar = (MaterialProgressBar) itemView.findViewById(R.id.ProgressBar_NewsLoading);

        }
    }


    /**
     * Sends one add-favourite POST. When the server reports state T, it gives followTextView the
     * followed look and records T in the entry at position. Both position and followTextView come
     * from the bind that set the click listener. The response and error callbacks each clear
     * favoriteInProgress.
     */
    private void addToFavorites(final Context context, final String id, final String type, final String cnName, final String nCompany, final String nIsin, final String nAsset , final TextView followTextView, final int position){

        if (!favoriteInProgress)
            favoriteInProgress = true;
        else
            return;

        try {
            String urlString =  activity_main.favesUrl + UiHelper.actionParam + "add-fave";
            final Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String state = "";
                    try {

                        // Volley's StringRequest decodes with ISO-8859-1 when the response names
                        // no charset; encoding back to ISO-8859-1 recovers the raw bytes, which
                        // are then read as UTF-8.
                        response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        // Set as soon as a response decodes, before the body is checked, so it is
                        // raised even when the server refuses the favourite.
                        MarketFragment.favoritesChanged = true;
                        JSONObject jsonRootObject = new JSONObject(response);
                        // The reply is nested: the root's "state" field holds the text of a JSON
                        // array, and the first object in that array has its own state and msg.
                        state = jsonRootObject.getString("state");

                        JSONArray jArray = new JSONArray(state);
                        try {
                            JSONObject jsonObject = jArray.getJSONObject(0);
                            String FavState = jsonObject.getString("state");
                            String FavMsg = jsonObject.getString("msg");
                            // The server's message is shown whatever state comes back.
                            Toast.makeText(context, FavMsg, Toast.LENGTH_LONG).show();
                            if (FavState.equals("T"))
                            {
                                followTextView.setText("دنبال شده");
                                followTextView.setBackgroundColor(context.getResources().getColor(R.color.withe));

                                // Updating the stored item keeps later binds and taps consistent
                                // with the button changed above.
                                PostAdapter.this.items.get(position).setFollowState(FavState);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Also reached when the inner array parse fails, because that catch is
                        // local, so the flag is cleared either way.
                        favoriteInProgress = false;
                    } catch (Exception e) {
                        favoriteInProgress = false;
                        e.printStackTrace();
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    favoriteInProgress = false;
                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            };
            // Volley calls getParams when it builds the POST body, so the UserSession values are
            // read at send time rather than when the request is created.
            StringRequest request = new StringRequest(Request.Method.POST, urlString, listener, errorListener)
            {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", UserSession.userName);
                    params.put("token", UserSession.token);
                    params.put("body", UserSession.requestBody);
                    params.put("ag", UserSession.hashmapUrl);
                    params.put("id", id);
                    params.put("type", type);
                    params.put("cn_name", cnName);
                    params.put("n_company", nCompany);
                    params.put("n_isin", nIsin);
                    params.put("n_asset", nAsset);
                    return params;
                }
            };
            RequestQueue requestQueue = UiHelper.requestQueue(context);
            requestQueue.add(request);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Pops up menu_post anchored at v; the only handled item strips tags from text and offers the
     * result through the system share chooser.
     */
    private void showShareMenu(View v, final Context context, final String text)
    {

        PopupMenu popup = new PopupMenu(context,v); //pass the context and view from where you pass your onClick event.
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_post, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.action_share:
                        // The non-greedy match removes each tag separately: "<b>Hi</b> there"
                        // becomes "Hi there". Entities such as &amp; are left as they are.
                        String p = text.replaceAll("\\<.*?\\>", "");
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT,p);
                        share.putExtra(Intent.EXTRA_SUBJECT,"اپ نمونه");
                        context.startActivity(Intent.createChooser(share, "اشتراک گذاری"));

                        break;

                }

                // Returning true marks every menu click as handled, including items with no case
                // in the switch.
                return true;

            }
        });

        popup.show(); //showing popup menu

    }



}
