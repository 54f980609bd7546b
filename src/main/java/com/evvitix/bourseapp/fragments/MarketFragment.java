/*
 * Shows a screen with three tabs: a paged feed of namad posts, a paged feed of channel posts, and
 * a third tab for managing favorite namads and channels, plus a full-screen popup list for adding
 * namads. onCreateView reads UserSession to decide what the user may see, wires the tab buttons
 * that switch which section is visible, and starts the namad feed only for a logged-in, subscribed
 * user; the channel feed and the favorites load start on the first click of their tabs. Each paged
 * list follows one scheme: a page counter raised before each Volley POST, a retry counter that
 * steps the page back on error, an ended flag set by an empty page, and a null placeholder row
 * added on load-more and removed by the next load. A single loadingFrame overlay is shared by
 * every tab and is hidden by whichever response arrives.
 */
package com.evvitix.bourseapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.adapter.FavoriteAdapter;
import com.evvitix.bourseapp.adapter.NamadAddAdapter;
import com.evvitix.bourseapp.adapter.OnLoadMoreListener;
import com.evvitix.bourseapp.adapter.PostAdapter;
import com.evvitix.bourseapp.data.ChannelItem;
import com.evvitix.bourseapp.data.FavoriteItem;
import com.evvitix.bourseapp.data.NamadAddItem;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketFragment extends Fragment implements NamadAddAdapter.NamadAddClickListener{

    /**
     * Recyclers for the namad feed, the channel feed, the two favorites lists inside the third
     * tab, and the add popup. popupRecycler is looked up again each time the popup is built.
     */
    private RecyclerView channelRecycler, namadRecycler, tab3ChannelRecycler, tab3NamadRecycler, popupRecycler;
    private PostAdapter channelAdapter, namadAdapter;
    private NamadAddAdapter popupAdapter;
    private FavoriteAdapter favoriteNamadAdapter, favoriteChannelAdapter;
    /**
     * Each adapter is built over one of these list objects, so the code changes the lists in place
     * and then notifies the adapter rather than replacing them. A refresh must clear a list, not
     * assign a new one, or the adapter would keep showing the old rows.
     */
    private List<ChannelItem> channelItems, namadItems;
    private List<FavoriteItem> favoriteNamadItems, favoriteChannelItems;
    private List<NamadAddItem> popupItems;
    /**
     * The three top tab buttons and the two section headers of the third tab. Clicking one
     * recolors its siblings and swaps which swipe container is visible.
     */
    private LinearLayout tab3NamadsSection, tab3ChannelsSection, namadTabButton, channelTabButton, tab3Button;
    private RelativeLayout addButtonLayout;
    /**
     * Visible only while the third tab is selected. The other two tabs hide it and show their own
     * swipe container instead.
     */
    private LinearLayout tab3Content;
    LinearLayout mainLayout;
    private SwipeRefreshLayout channelSwipe, namadSwipe, tab3ChannelSwipe, tab3NamadSwipe;
    /**
     * Belongs to the popup layout, so it is looked up again whenever the popup is rebuilt.
     * parsePopupResponse and the popup error path hide it.
     */
    private FrameLayout popupLoadingFrame;
    /**
     * One overlay shared by all tabs. Every load shows it, and its own response, error or parse
     * failure hides it. When loads overlap, the first one to finish hides it.
     */
    FrameLayout loadingFrame, loginPromptFrame;
    /**
     * Set when a page arrives with zero entries. While it is true, a load call only drops the
     * placeholder row and sends nothing. The refresh methods clear it again.
     */
    boolean namadsEnded, channelsEnded;
    /**
     * Last decoded response bodies. popupResponse also works as a cache that is parsed again when
     * the popup reopens. It starts empty, so the first opening always sends a request.
     */
    private String namadsResponse, channelsResponse, popupResponse = "", popupUrl = "";
    /**
     * Retry counters, reset by each successful response and raised by each error. The feed
     * counters start at 0 and the popup counter at 1, so a feed page gets up to three retries and
     * a popup page up to two before the code gives up.
     */
    private int namadRetryCount, channelRetryCount, popupRetryCount;
    /**
     * Index of the null placeholder row added by load-more. The next load removes the row at this
     * index. A value of 0 counts as no placeholder.
     */
    private int namadRemovedIndex, channelRemovedIndex, popupRemovedIndex;
    /**
     * Last page number requested. It is raised before each request, so after a reset to 0 the
     * first request sends pageno=1.
     */
    int namadPageNo, channelPageNo;
    private int popupPageNo;
    /**
     * True until the channel tab or the third tab is first clicked. That click triggers the one
     * initial load of its content.
     */
    private boolean firstChannelLoad, firstTab3Load;

    /**
     * Public and static, so every instance shares it. Here it is cleared when the view is created
     * and when the popup is dismissed. It is read when the popup opens and closes to decide
     * whether cached data must be fetched again.
     */
    public static boolean favoritesChanged;

    /**
     * Required by NamadAddAdapter.NamadAddClickListener. This fragment is passed to the popup
     * adapter as its listener, and a row click triggers no action here.
     */
    @Override
    public void onItemClick(NamadAddItem item) {

    }


    /**
     * Inflates the layout, applies the login gate, then wires every listener and adapter. The
     * namad adapter is attached before loadNamads is called, so the first response can append rows
     * to it straight away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_0, container, false);
        addButtonLayout = (RelativeLayout) view.findViewById(R.id.RelAdd_Frg0);
        mainLayout = (LinearLayout) view.findViewById(R.id.LinMain_Frg0);
        loadingFrame = (FrameLayout) view.findViewById(R.id.FrmLoading_Frg0);
        // The overlay starts visible and stays up until a load hides it. When the namad feed is
        // not requested, because the user is not logged in or not subscribed, nothing in this
        // method hides it.
        loadingFrame.setVisibility(View.VISIBLE);
        firstChannelLoad = true;
        firstTab3Load = true;
        // Reset on each view creation, so a flag left over from an earlier view does not force a
        // refetch the first time the popup opens.
        favoritesChanged = false;

        loginPromptFrame = (FrameLayout) view.findViewById(R.id.FrmPleaseLogin_Frg0);
        Button BuyNow = (Button) view.findViewById(R.id.BtnBuy_IncPleaseSignin);
        Button Login = (Button) view.findViewById(R.id.BtnLogin_IncPleaseSignin);
        TextView Msg = (TextView) view.findViewById(R.id.TxtMsg_IncPleaseSignin);


        // The session states are compared with the string "T". A null state is set to "F" here so
        // the equals calls below cannot throw.
        if (UserSession.loginState == null)
            UserSession.loginState = "F";

        if (UserSession.accountState == null)
            UserSession.accountState = "F";

        if (UserSession.loginState.equals("T"))
        {
            // Logged in and subscribed: the prompt is hidden and the content stays usable.
            if (UserSession.accountState.equals("T"))
            {
                loginPromptFrame.setVisibility(View.GONE);
            }
            else
            {
                // Logged in but not subscribed: the prompt is shown over the content with only the
                // buy button, which opens the subscription screen. The content layout and the add
                // button are not hidden in this case.
                loginPromptFrame.setVisibility(View.VISIBLE);
                Login.setVisibility(View.GONE);
                Msg.setText(getActivity().getResources().getString(R.string.TitleMsgPleaseLogin2));
                BuyNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity_main.openSubscription();
                    }
                });
            }
        }
        else
        {
            // Not logged in: the content and the add button are hidden, the buy button opens
            // registration, and the login button opens login.
            loginPromptFrame.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            addButtonLayout.setVisibility(View.GONE);
            Msg.setText(getActivity().getResources().getString(R.string.TitleMsgPleaseLogin));
            BuyNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity_main.openRegister();
                }
            });

            Login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity_main.openLogin();
                }
            });
        }


        tab3Content = (LinearLayout) view.findViewById(R.id.LinTab3_Frg0);

        namadTabButton = (LinearLayout) view.findViewById(R.id.Tab1_Frg0);
        channelTabButton = (LinearLayout) view.findViewById(R.id.Tab2_Frg0);
        tab3Button = (LinearLayout) view.findViewById(R.id.Tab3_Frg0);

        namadSwipe = (SwipeRefreshLayout) view.findViewById(R.id.SwipeNamad_Frg0);
        namadRecycler = (RecyclerView) view.findViewById(R.id.RecyclerNamad_Frg0);

        channelSwipe = (SwipeRefreshLayout) view.findViewById(R.id.SwipeChannel_Frg0);
        channelRecycler = (RecyclerView) view.findViewById(R.id.RecyclerChannel_Frg0);

        tab3NamadsSection = (LinearLayout) view.findViewById(R.id.LinNamads_Frg0);
        tab3ChannelsSection = (LinearLayout) view.findViewById(R.id.LinChannels_Frg0);

        tab3NamadSwipe = (SwipeRefreshLayout) view.findViewById(R.id.SwipeNamadsTab3_Frg0);
        tab3ChannelSwipe = (SwipeRefreshLayout) view.findViewById(R.id.SwipeChannelsTab3_Frg0);

        tab3NamadRecycler = (RecyclerView) view.findViewById(R.id.RecyclerNamads_Frg0);
        tab3ChannelRecycler = (RecyclerView) view.findViewById(R.id.RecyclerChannels_Frg0);

        // Created empty here, so the first loadFavorites can append to them without clearing.
        // loadFavorites relies on its caller to start from empty lists.
        favoriteNamadItems = new ArrayList<>();
        favoriteChannelItems = new ArrayList<>();

        tab3NamadRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        favoriteNamadAdapter = new FavoriteAdapter(favoriteNamadItems, getActivity(), tab3NamadRecycler);
        tab3NamadRecycler.setAdapter(favoriteNamadAdapter);

        tab3ChannelRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        favoriteChannelAdapter = new FavoriteAdapter(favoriteChannelItems, getActivity(), tab3ChannelRecycler);
        tab3ChannelRecycler.setAdapter(favoriteChannelAdapter);

        // Both swipe containers of the third tab run the same full refresh. A single request
        // returns both favorites lists, so they always reload together.
        tab3NamadSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshTab3();
            }
        });

        tab3ChannelSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshTab3();
            }
        });

        // Switches to the namad feed without sending a request. That feed is loaded at view
        // creation, and only for a subscribed user.
        namadTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                tab3Button.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                channelTabButton.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                namadTabButton.setBackgroundColor(getActivity().getResources().getColor(R.color.BgTab));
                activity_main.toolbarTitle.setText("نماد های دنبال شده");
                namadSwipe.setVisibility(View.VISIBLE);
                channelSwipe.setVisibility(View.GONE);
                tab3Content.setVisibility(View.GONE);
            }
        });

        channelTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                tab3Button.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                namadTabButton.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                channelTabButton.setBackgroundColor(getActivity().getResources().getColor(R.color.BgTab));
                activity_main.toolbarTitle.setText("کانال های دنبال شده");
                namadSwipe.setVisibility(View.GONE);
                channelSwipe.setVisibility(View.VISIBLE);
                tab3Content.setVisibility(View.GONE);

                // Only the first click loads the channel feed. Later clicks just hide the overlay
                // and show the rows already loaded; reloading is left to the swipe gesture.
                if (firstChannelLoad)
                {
                    loadingFrame.setVisibility(View.VISIBLE);
                    firstChannelLoad = false;
                    loadChannels(getActivity());
                }
                else
                    loadingFrame.setVisibility(View.GONE);
            }
        });

        tab3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                tab3Button.setBackgroundColor(getActivity().getResources().getColor(R.color.BgTab));
                namadTabButton.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                channelTabButton.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                activity_main.toolbarTitle.setText("مدیریت نماد و کانال های دنبال شده");
                tab3Content.setVisibility(View.VISIBLE);
                channelSwipe.setVisibility(View.GONE);
                namadSwipe.setVisibility(View.GONE);

                // Same one-time load as the channel tab, but for both favorites lists. refreshTab3
                // also clears firstTab3Load, so if the lists were already loaded by a popup
                // dismissal, this click does not load them a second time.
                if (firstTab3Load)
                {
                    loadingFrame.setVisibility(View.VISIBLE);
                    firstTab3Load = false;
                    loadFavorites(getActivity());
                }
                else
                    loadingFrame.setVisibility(View.GONE);
            }
        });

        // Inside the third tab only one of the two favorites lists is visible at a time. Switching
        // between them is purely visual and sends no request.
        tab3NamadsSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab3NamadsSection.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubSeleted));
                tab3ChannelsSection.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));
                tab3NamadSwipe.setVisibility(View.VISIBLE);
                tab3ChannelSwipe.setVisibility(View.GONE);
            }
        });

        tab3ChannelsSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab3ChannelsSection.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubSeleted));
                tab3NamadsSection.setBackgroundColor(getResources().getColor(R.color.BtnNewsClubOnSeleted));
                tab3NamadSwipe.setVisibility(View.GONE);
                tab3ChannelSwipe.setVisibility(View.VISIBLE);
            }
        });

        addButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View addView) {
                // Hidden while the popup is open and shown again when it is dismissed, by the close
                // button or the back key.
                addButtonLayout.setVisibility(View.GONE);
                // The popup is inflated and built fresh on every tap. Its views, adapter and list
                // are new each time, and the fields below are rebound to them.
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View popupLayout = inflater.inflate(R.layout.popup_list_namad, null);
                // The window is stored in a static field of StockChartFragment, so it replaces
                // whatever window that field held before. setFocusable(true) lets the full-screen
                // popup take key input, which the search field needs and which lets the back key
                // dismiss it.
                StockChartFragment.popupWindow = new PopupWindow(popupLayout,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);
                StockChartFragment.popupWindow.setFocusable(true);
                StockChartFragment.popupWindow.update();

                RelativeLayout close = (RelativeLayout) popupLayout.findViewById(R.id.RelClose_PopupListNamad);
                popupRecycler = (RecyclerView) popupLayout.findViewById(R.id.Recycler_PopupListNamad);
                SwipeRefreshLayout swipe = (SwipeRefreshLayout) popupLayout.findViewById(R.id.Swipe_PopupListNamad);
                EditText SearchText = (EditText) popupLayout.findViewById(R.id.ETxtSeach_PopupListNamad);
                popupLoadingFrame = (FrameLayout) popupLayout.findViewById(R.id.FrmLoading_PopupListNamad);

                popupLoadingFrame.setVisibility(View.VISIBLE);

                // Fresh paging state for each opening. The page counter is 0 so the first request
                // asks for page 1, no placeholder is recorded, and the retry count starts at 1.
                popupRetryCount = 1;
                popupRemovedIndex = 0;
                popupPageNo = 0;
                popupListEnded = false;

                // A new list and adapter are made for each opening, so rows from an earlier
                // opening are not kept. A cached body is parsed again into this empty list.
                popupItems = new ArrayList<>();

                popupRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                popupAdapter = new NamadAddAdapter(popupItems, getActivity(), popupRecycler, MarketFragment.this);
                popupRecycler.setAdapter(popupAdapter);

                popupAdapter.setLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // Same placeholder scheme as the namad feed, tracked by popupRemovedIndex.
                        popupItems.add(null);
                        // Same placeholder scheme as the feeds. For example, with 20 rows the null
                        // entry goes to index 20 and popupRemovedIndex becomes 20. Two seconds
                        // later loadPopupList removes index 20 before it requests the next page.
                        popupRemovedIndex = popupItems.size() - 1;
                        popupAdapter.notifyItemInserted(popupRemovedIndex);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadPopupList(getActivity());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 2000);
                    }
                });

                // Reuse the cached list if one has already been downloaded and no favorite has
                // changed since
                if (popupResponse.length() < 100 || favoritesChanged)
                    loadPopupList(getActivity());
                else
                    parsePopupResponse();

                SearchText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        // Each keystroke passes the current text to the adapter's Filter. Which
                        // rows match is decided inside NamadAddAdapter. The null check covers a
                        // keystroke that arrives before the adapter exists.
                        if (popupAdapter != null)
                            popupAdapter.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View closeView) {
                        // Dismissing runs the dismiss listener below, exactly as closing with the
                        // back key does.
                        StockChartFragment.popupWindow.dismiss();
                    }
                });

                StockChartFragment.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                        // The feed and the favorites are reloaded only when the flag was raised
                        // while the popup was open, and the flag is cleared first so this happens
                        // once. The cached popup body holds the old favorite flags, so it is dropped.
                        if (favoritesChanged)
                        {
                            favoritesChanged = false;
                            // With the cache emptied, the next opening sends a request for page 1
                            // instead of parsing the old body again.
                            popupResponse = "";
                            refreshNamads();
                            refreshTab3();
                        }

                        addButtonLayout.setVisibility(View.VISIBLE);
                    }
                });

                // Shown centered over the whole window. addButtonLayout only supplies the window
                // the popup attaches to.
                StockChartFragment.popupWindow.showAtLocation(addButtonLayout, Gravity.CENTER, 0, 0);
            }
        });



        // Namad feed state is reset on every view creation: page 0, not ended, an empty list and
        // no retries used.
        namadItems = new ArrayList<>();
        namadsEnded = false;
        namadPageNo = 0;
        namadsResponse = "";
        namadRetryCount = 0;

        namadRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        namadAdapter = new PostAdapter(namadItems, getActivity(), namadRecycler);
        namadRecycler.setAdapter(namadAdapter);

        if (UserSession.loginState.equals("T")) // Checked if User logged in
        {
            if (UserSession.accountState.equals("T")) // Checked if User subscribed
                loadNamads(getActivity());
        }


        namadSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshNamads();
            }
        });

        // Called by PostAdapter when more rows are wanted; the condition that triggers it lives in
        // the adapter. A null entry is appended as the placeholder row and its index is recorded.
        // For example, with 10 posts namadRemovedIndex becomes 10, and two seconds later
        // loadNamads removes index 10 and then requests the next page.
        namadAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                namadItems.add(null);
                namadRemovedIndex = namadItems.size() - 1;
                namadAdapter.notifyItemInserted(namadRemovedIndex);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadNamads(getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);


            }
        });


        // Channel feed state is set up the same way as the namad feed. No request is sent here;
        // the first click on the channel tab starts the load.
        channelItems = new ArrayList<>();
        channelsEnded = false;
        channelPageNo = 0;
        channelsResponse = "";
        channelRetryCount = 0;

        channelRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        channelAdapter = new PostAdapter(channelItems, getActivity(), channelRecycler);
        channelRecycler.setAdapter(channelAdapter);

        channelSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshChannels();
            }
        });

        // Same placeholder and delayed-load scheme as the namad feed, tracked by
        // channelRemovedIndex.
        channelAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                channelItems.add(null);
                channelRemovedIndex = channelItems.size() - 1;
                channelAdapter.notifyItemInserted(channelRemovedIndex);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadChannels(getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);


            }
        });


        return view;
    }

    /**
     * Restarts the channel feed from page 1. It clears the list and the ended flag, swaps the
     * swipe spinner for the shared overlay, then requests. channelRemovedIndex keeps its value,
     * and when it is nonzero the removal at the start of loadChannels throws on the emptied list;
     * that call's catch skips the removal.
     */
    private void refreshChannels()
    {
        loadingFrame.setVisibility(View.VISIBLE);
        channelsEnded = false;
        channelPageNo = 0;
        // The list is cleared before notifyDataSetChanged so the adapter redraws as empty.
        // removeAllViews also drops the rows already laid out.
        channelItems.clear();
        channelRecycler.removeAllViews();
        channelAdapter.notifyDataSetChanged();
        channelSwipe.setRefreshing(false);
        loadChannels(getActivity());
    }

    /**
     * Reloads both favorites lists from scratch: it clears both lists, notifies both adapters and
     * shows the overlay before the single request. Setting firstTab3Load to false means that when
     * this runs from a popup dismissal, the first click on the third tab does not load the lists
     * again.
     */
    private void refreshTab3 ()
    {
        tab3NamadSwipe.setRefreshing(false);
        tab3ChannelSwipe.setRefreshing(false);
        loadingFrame.setVisibility(View.VISIBLE);
        tab3NamadRecycler.removeAllViews();
        tab3ChannelRecycler.removeAllViews();
        favoriteNamadItems.clear();
        favoriteChannelItems.clear();
        favoriteNamadAdapter.notifyDataSetChanged();
        favoriteChannelAdapter.notifyDataSetChanged();
        firstTab3Load = false;
        loadFavorites(getActivity());
    }

    /**
     * Restarts the namad feed from page 1, in the same steps as refreshChannels. It is called by
     * the swipe gesture and by a popup dismissal after favorites changed.
     */
    private void refreshNamads()
    {
        loadingFrame.setVisibility(View.VISIBLE);
        namadsEnded = false;
        namadPageNo = 0;
        namadItems.clear();
        namadRecycler.removeAllViews();
        namadAdapter.notifyDataSetChanged();
        namadSwipe.setRefreshing(false);
        loadNamads(getActivity());
    }

    /**
     * Set by parsePopupResponse from whether the last parsed body had any entries. While it is
     * true, loadPopupList sends nothing. It is reset to false on each popup opening.
     */
    private boolean popupListEnded;
    /**
     * Requests the next page of the add list. It first removes the load-more placeholder, then,
     * unless the list has ended, raises popupPageNo and posts the request. On success the body is
     * stored in popupResponse and parsed a second later, which appends its rows. On error it
     * retries the same page or gives up with a toast.
     */
    private void loadPopupList (final Context context)
    {
        try	{
            if (popupRemovedIndex != 0)	{
                popupItems.remove(popupRemovedIndex);
                popupAdapter.notifyItemRemoved(popupRemovedIndex);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        if (!popupListEnded)
        {
            try
            {
                popupPageNo++;
                // The page number travels in the query string, while the session fields go in the
                // POST body built by getParams below.
                popupUrl = activity_main.namadUrl + UiHelper.actionParam + "show" + "&pageno=" + popupPageNo;

                StringRequest request = new StringRequest(Request.Method.POST, popupUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        popupRetryCount = 1;
                        try {
                            // Re-decode the response body as UTF-8
                            popupResponse = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            // Volley delivers responses on the main thread by default, so this
                            // Handler posts the parse back to the main thread one second later.
                            // The popup adapter is touched only from that thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    parsePopupResponse();
                                }
                            }, 1000);
                        }
                        catch (Exception eed)
                        {
                            eed.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A retry goes back through loadPopupList, which increments popupPageNo
                        // again before sending, so it is stepped back first.
                        if (popupRetryCount < 3)
                        {
                            // With the count starting at 1, a failing page is sent three times in
                            // all: the first try, then retries at counts 2 and 3. On the third
                            // failure the count is already 3 and the else branch gives up.
                            popupRetryCount++;
                            popupPageNo--;
                            loadPopupList(context);
                        }
                        else
                        {
                            // Giving up hides the popup overlay and shows the shared error toast.
                            // The rows already added stay in the list.
                            popupLoadingFrame.setVisibility(View.GONE);
                            Toast.makeText(context,context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Session credentials are sent as form fields of the POST body. Every
                        // request in this class sends the same four fields, and the two feeds add
                        // a type field.
                        Map<String, String> params = new HashMap<>();


                        params.put("user_name", UserSession.userName);
                        params.put("token", UserSession.token);
                        params.put("body", UserSession.requestBody);
                        params.put("ag", UserSession.hashmapUrl);

                        return params;
                    }
                };
                UiHelper.requestQueue(context).add(request);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

    }

    /**
     * Fetches both favorites lists in one request and appends to favoriteNamadItems and
     * favoriteChannelItems. It never clears them, so callers must start from empty lists, as view
     * creation and refreshTab3 do. There is no retry: an error or a malformed body hides the
     * overlay and shows the error toast.
     */
    private void loadFavorites (final Context context)
    {
        try
        {
            String url = activity_main.favesUrl + UiHelper.actionParam + "list-fave";
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        // Same ISO-8859-1 to UTF-8 round trip as the feeds, so non-Latin names
                        // decode correctly.
                        String namadsCleaned = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                        JSONObject jsonObject = new JSONObject(namadsCleaned);

                        // The response is a JSON object whose namad and channels members hold
                        // arrays. getString returns each array as JSON text, which is then parsed
                        // again as a JSONArray.
                        String namads = jsonObject.getString("namad");
                        String channels = jsonObject.getString("channels");

                        JSONArray json = new JSONArray(namads);
                        int len = json.length();

                        for (int i=0;i<len;i++) {
                            // A missing key in any entry throws and skips every remaining entry in
                            // both lists, and the catch below hides the loader.
                            JSONObject jsonObjectIn = json.getJSONObject(i);
                            String id = jsonObjectIn.getString("id");
                            String cn_id = jsonObjectIn.getString("cn_id");
                            String cn_name = jsonObjectIn.getString("cn_name");
                            String n_co_name = jsonObjectIn.getString("n_company");
                            // The last argument tags each entry's kind: namad in this loop and
                            // channel in the next. The adapter is notified after every entry
                            // rather than once per list.
                            favoriteNamadItems.add(new FavoriteItem(id, cn_id, cn_name, n_co_name, "namad"));
                            favoriteNamadAdapter.notifyDataSetChanged();
                        }

                        JSONArray channelsJson = new JSONArray(channels);
                        int channelsLen = channelsJson.length();

                        for (int i=0;i<channelsLen;i++) {
                            JSONObject jsonObjectIn = channelsJson.getJSONObject(i);
                            String id = jsonObjectIn.getString("id");
                            String cn_id = jsonObjectIn.getString("cn_id");
                            String cn_name = jsonObjectIn.getString("cn_name");
                            String n_co_name = jsonObjectIn.getString("n_company");
                            favoriteChannelItems.add(new FavoriteItem(id, cn_id, cn_name, n_co_name, "channel"));
                            favoriteChannelAdapter.notifyDataSetChanged();
                        }

                        loadingFrame.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A malformed body ends like a failed request.
                        Toast.makeText(context,context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        loadingFrame.setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(context,context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    loadingFrame.setVisibility(View.GONE);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();


                    params.put("user_name", UserSession.userName);
                    params.put("token", UserSession.token);
                    params.put("body", UserSession.requestBody);
                    params.put("ag", UserSession.hashmapUrl);



                    return params;
                }
            };
            UiHelper.requestQueue(context).add(request);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Same paging as loadNamads, but it fills the channel feed. The differences are a toast when
     * retries run out or a page fails to parse, and the type field set to channel. Both feeds call
     * the same multi-namad action and differ only by that field.
     */
    private void loadChannels (final Context context)
    {
        try	{
            if (channelRemovedIndex != 0)	{
                channelItems.remove(channelRemovedIndex);
                channelAdapter.notifyItemRemoved(channelRemovedIndex);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        if (!channelsEnded)
        {
            try
            {
                channelPageNo++;
                // Page 1 is requested after a reset, because the counter is raised on the line
                // above before the URL is built.
                String url = activity_main.hashnamadUrl + UiHelper.actionParam + "multi-namad&pageno=" + channelPageNo;
                Log.d("dfksjfkjds", "Address : " + url);
                StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            channelRetryCount = 0;
                            // Volley's StringRequest decodes the body with the charset from the
                            // response headers, falling back to ISO-8859-1. Encoding back to
                            // ISO-8859-1 restores the raw bytes, which are then decoded as UTF-8.
                            channelsResponse = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            JSONArray json = new JSONArray(channelsResponse);
                            int len = json.length();

                            // An empty page ends the feed, so later load-more calls only remove
                            // their placeholder. Any page with entries clears the flag again.
                            if (len == 0)
                                channelsEnded = true;
                            else
                                channelsEnded = false;

                            for (int i=0;i<len;i++)
                            {
                                JSONObject jsonObject = json.getJSONObject(i);

                                String id = jsonObject.getString("id");
                                Log.d("dfksjfkjds", "id : " + id);
                                String channel_id = jsonObject.getString("ch_id");
                                String description = jsonObject.getString("des");
                                String picture = jsonObject.getString("pic");
                                String resume = jsonObject.getString("sal");
                                String name = jsonObject.getString("ch_name");
                                String channel_member = jsonObject.getString("ch_members");
                                String channel_pic = jsonObject.getString("ch_pic");
                                String is_followed = jsonObject.getString("ch_followed");
                                String namad = jsonObject.getString("namad_in_text");

                                // Every key read above must be present. A missing one throws to
                                // the catch below and drops the rest of the page, while entries
                                // added before it stay in the list.
                                ChannelItem item = new ChannelItem(id, channel_id, name, channel_member, resume, channel_pic, picture, description, is_followed, namad);

                                channelItems.add(item);
                                channelAdapter.notifyDataSetChanged();

                            }

                            // The adapter's loading state is cleared once the page is in. The
                            // catch below clears it too, so a failed page does not leave the feed
                            // stuck.
                            channelAdapter.setLoading(false);
                            channelAdapter.notifyDataSetChanged();

                            loadingFrame.setVisibility(View.GONE);
                        }
                        catch (Exception eed)
                        {
                            eed.printStackTrace();
                            // A malformed page ends like a request out of retries, and
                            // scrolling may ask for the next page again.
                            channelAdapter.setLoading(false);
                            loadingFrame.setVisibility(View.GONE);
                            Toast.makeText(context,context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Starting from 0, a page is sent up to four times: the first try, then
                        // retries at counts 1, 2 and 3. For example, a failure on page 3 moves
                        // channelPageNo to 2, and loadChannels raises it back to 3 before
                        // resending.
                        if (channelRetryCount < 3)
                        {
                            channelRetryCount++;
                            channelPageNo--;
                            loadChannels(context);
                        }
                        else
                        {
                            loadingFrame.setVisibility(View.GONE);
                            Toast.makeText(context,context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();

                        params.put("user_name", UserSession.userName);
                        params.put("token", UserSession.token);
                        params.put("body", UserSession.requestBody);
                        params.put("ag", UserSession.hashmapUrl);
                        // Tells the server which feed the multi-namad action should return.
                        params.put("type", "channel");

                        return params;
                    }
                };
                UiHelper.requestQueue(context).add(request);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fetches the next page of the namad feed. It removes the placeholder row, then, unless the
     * feed has ended, raises namadPageNo and posts a request. A successful page appends
     * ChannelItem rows, an error retries the same page, and giving up hides the overlay without
     * any toast.
     */
    private void loadNamads (final Context context)
    {
        try	{
            if (namadRemovedIndex != 0)	{
                namadItems.remove(namadRemovedIndex);
                namadAdapter.notifyItemRemoved(namadRemovedIndex);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        if (!namadsEnded)
        {
            try
            {
                namadPageNo++;
                String url = activity_main.hashnamadUrl + UiHelper.actionParam + "multi-namad" + "&pageno=" + namadPageNo;

                StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Reset on every success, so each page gets its own three retries.
                            namadRetryCount = 0;
                            namadsResponse = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            // Each page is a JSON array of post objects with the same keys as the
                            // channel feed.
                            JSONArray json = new JSONArray(namadsResponse);
                            int len = json.length();

                            // An empty page marks the end of the feed, so later load-more calls
                            // send no request.
                            if (len == 0)
                                namadsEnded = true;
                            else
                                namadsEnded = false;

                            for (int i=0;i<len;i++)
                            {
                                JSONObject jsonObject = json.getJSONObject(i);

                                String id = jsonObject.getString("id");
                                String channel_id = jsonObject.getString("ch_id");
                                String description = jsonObject.getString("des");
                                String picture = jsonObject.getString("pic");
                                String resume = jsonObject.getString("sal");
                                String name = jsonObject.getString("ch_name");
                                String channel_member = jsonObject.getString("ch_members");
                                String channel_pic = jsonObject.getString("ch_pic");
                                String is_followed = jsonObject.getString("ch_followed");
                                // As in the channel feed, a missing key throws to the catch below
                                // and the rest of the page is dropped.
                                String namad = jsonObject.getString("namad_in_text");

                                ChannelItem item = new ChannelItem(id, channel_id, name, channel_member, resume, channel_pic, picture, description, is_followed, namad);

                                namadItems.add(item);
                                namadAdapter.notifyDataSetChanged();

                            }

                            // Cleared both after a full page and in the catch below, so the
                            // adapter can ask for the next page again.
                            namadAdapter.setLoading(false);
                            namadAdapter.notifyDataSetChanged();

                            loadingFrame.setVisibility(View.GONE);
                        }
                        catch (Exception eed)
                        {
                            eed.printStackTrace();
                            // A malformed page ends like a request out of retries, and
                            // scrolling may ask for the next page again.
                            namadAdapter.setLoading(false);
                            loadingFrame.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same stepping as the channel feed: the counter goes back one page and
                        // loadNamads raises it again, so the same page is resent up to three more
                        // times.
                        if (namadRetryCount < 3)
                        {
                            namadRetryCount++;
                            namadPageNo--;
                            loadNamads(context);
                        }
                        else
                        {
                            // Out of retries: only the overlay is hidden. Unlike the channel feed,
                            // no toast is shown.
                            loadingFrame.setVisibility(View.GONE);
                        }


                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();

                        params.put("user_name", UserSession.userName);
                        params.put("token", UserSession.token);
                        params.put("body", UserSession.requestBody);
                        params.put("ag", UserSession.hashmapUrl);
                        // Selects the namad feed from the shared multi-namad action.
                        params.put("type", "namad");

                        return params;
                    }
                };
                UiHelper.requestQueue(context).add(request);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses popupResponse as a JSON array and appends a NamadAddItem for each entry to
     * popupItems. It is used both after a download and to rebuild the list from the cached body
     * when the popup reopens. An empty array marks the list as ended.
     */
    private void parsePopupResponse()
    {
        try
        {
            JSONArray json = new JSONArray(popupResponse);
            int len = json.length();

            // The ended flag follows only the last parsed body. When a cached body with entries is
            // parsed again, the list is treated as not ended.
            if (len > 0)
                popupListEnded = false;
            else
                popupListEnded = true;

            if (len > 0)
            {
                // Values carry over from the previous entry when a key is missing
                String id = "", isin = "", namad = "", name = "", asset = "", is_fave = "F";

                for (int i = 0; i < len; i++) {

                    JSONObject jsonObject = json.getJSONObject(i);

                    // Keys are read in order, so one missing key leaves that key and every key
                    // after it at its carried value. is_fave starts at F, so a first entry that
                    // lacks it counts as not a favorite.
                    try
                    {
                        id = jsonObject.getString("id");
                        isin = jsonObject.getString("isin");
                        namad = jsonObject.getString("namad");
                        name = jsonObject.getString("name");
                        asset = jsonObject.getString("asset");
                        is_fave = jsonObject.getString("is_fave");
                    }
                    catch (Exception ed)
                    {
                        ed.printStackTrace();
                    }

                    NamadAddItem item = new NamadAddItem(id, isin, namad, name, asset, is_fave);

                    popupItems.add(item);
                    popupAdapter.notifyDataSetChanged();
                }
            }


            // This runs for empty arrays too, so the loader is hidden even when the last page has
            // no entries.
            popupAdapter.setLoading(false);
            popupAdapter.notifyDataSetChanged();

            popupLoadingFrame.setVisibility(View.GONE);

        }
        catch (Exception e) {
            // A body that is not a JSON array, or an entry that is not an object, lands here. Rows
            // added before the failure stay, and the adapter's loading state and the overlay are
            // cleared.
            e.printStackTrace();
            popupAdapter.setLoading(false);
            popupLoadingFrame.setVisibility(View.GONE);
        }

    }



}
