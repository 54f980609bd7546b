/*
 * Shows a paged, searchable list of stock entries fetched page by page with POST requests.
 * onCreateView builds the list and asks for the first page. When the adapter reports the end of
 * the list, a null placeholder row is inserted and loadPage runs two seconds later. loadPage
 * removes that placeholder, increments pageNumber and turns the reply's JSON array into NamadItem
 * rows. An empty array sets noMoreData, and after that no more requests are sent. Failed requests
 * are retried by moving pageNumber back one step, and pull-to-refresh clears everything and starts
 * again at page 1.
 */
package com.evvitix.bourseapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.adapter.NamadAdapter;
import com.evvitix.bourseapp.adapter.OnLoadMoreListener;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.data.NamadItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered with the adapter as its row-click listener.
 */
public class StockListFragment extends Fragment implements NamadAdapter.NamadClickListener {

    private SwipeRefreshLayout swipeRefresh;
    private FrameLayout loadingFrame;
    private List<NamadItem> stocks;
    private RecyclerView recyclerView;
    private NamadAdapter adapter;
    /**
     * Position of the placeholder row added by onLoadMore. loadPage removes the row at this index
     * whenever the value is not 0, and 0 means there is nothing to remove.
     */
    private int loadingItemIndex;
    /**
     * Set when a page comes back empty. While it is true, loadPage sends nothing. Pull-to-refresh
     * clears it.
     */
    private boolean noMoreData;
    /**
     * Last page number requested. loadPage increments it before building the URL, so starting from
     * 0 makes the first request use pageno=1.
     */
    private int pageNumber;
    /**
     * Attempt counter, reset to 1 on success and on refresh. The error handler retries only while
     * it is below 3, so a page gets at most two extra attempts (1→2, 2→3).
     */
    private int retryCount;
    /**
     * Reply text after re-decoding. It is kept between calls only as the last value parsed.
     */
    private String responseText = "";
    private String requestUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_1, container, false);

        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.Swipe_Frg1);
        loadingFrame = (FrameLayout) v.findViewById(R.id.FrmLoading_Frg1);
        recyclerView = (RecyclerView) v.findViewById(R.id.Recycler_Frg1);
        final EditText editTextSearch = (EditText) v.findViewById(R.id.ETxtSeach_Frg1);
        RelativeLayout relSearch = (RelativeLayout) v.findViewById(R.id.RelSearch_Frg1);
        final ImageView imgRelSearch = (ImageView) v.findViewById(R.id.ImgRelSearch_Frg1);


        // Shows the full-screen loader and resets the paging state before the first request is
        // sent.
        loadingFrame.setVisibility(View.VISIBLE);
        retryCount = 1;
        loadingItemIndex = 0;
        pageNumber = 0;
        noMoreData = false;
        stocks = new ArrayList<NamadItem>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is given this same stocks list instance, so rows are added by changing
        // stocks and then notifying the adapter. This fragment receives row clicks.
        adapter = new NamadAdapter(stocks, getActivity(), recyclerView, StockListFragment.this);
        recyclerView.setAdapter(adapter);

        loadPage(getActivity());

        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null entry is appended as a placeholder row, and its index is recorded so the
                // next loadPage call removes it before requesting the next page.
                stocks.add(null);
                loadingItemIndex = stocks.size() - 1;
                adapter.notifyItemInserted(loadingItemIndex);

                // A no-argument Handler posts to the current thread's looper, which is the main
                // thread here. The next page is requested 2000 ms later, so the placeholder row is
                // visible in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stops an exception from the delayed loadPage call from escaping the
                        // posted runnable.
                        try {
                            loadPage(getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The end icon shows a close mark while there is text and the search mark when the
                // field is empty.
                if (editTextSearch.getText().toString().length() > 0) {
                    imgRelSearch.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_close_black));
                } else {
                    imgRelSearch.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_search));
                }
                // Each change sends the full current text to the adapter's filter.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        relSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty value, which restores the
                // search icon and the filter.
                editTextSearch.setText("");
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is dismissed at once because the full-screen loading frame
                // shows progress instead.
                swipeRefresh.setRefreshing(false);
                retryCount = 1;
                loadingFrame.setVisibility(View.VISIBLE);
                recyclerView.removeAllViews();
                // Clearing the rows and setting pageNumber to 0 makes the following loadPage
                // request pageno=1 again.
                stocks.clear();
                pageNumber = 0;
                noMoreData = false;
                adapter.notifyDataSetChanged();
                loadPage(getActivity());
            }
        });

        return v;
    }

    /**
     * Requests the next page unless noMoreData is set, and appends the parsed rows to stocks. The
     * reply arrives later through the shared request queue.
     */
    private void loadPage(final Context context) {
        // Drop the load-more placeholder row, if one was added
        try {
            if (loadingItemIndex != 0) {
                stocks.remove(loadingItemIndex);
                adapter.notifyItemRemoved(loadingItemIndex);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // When the last page came back empty, this call only removes the placeholder and leaves
        // the loaders untouched.
        if (!noMoreData) {
            try {
                pageNumber = pageNumber + 1;
                // For example, with pageNumber going from 2 to 3, the URL is namadUrl, then
                // actionParam, then "show&pageno=3".
                requestUrl = activity_main.namadUrl + UiHelper.actionParam + "show&pageno=" + pageNumber;

                Log.d("fklsjldk", "Address_Fr1: " + requestUrl);

                StringRequest postRequest = new StringRequest(StringRequest.Method.POST, requestUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // A successful reply resets the counter, so the next page gets its
                                // own full set of retries.
                                retryCount = 1;
                                try {
                                    // Re-decode the response body as UTF-8
                                    responseText = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                    Log.d("fklsjldk", "Data_Fr1: " + responseText);

                                    // The reply must be a top-level JSON array. Anything else
                                    // throws into the catch below.
                                    JSONArray arr = new JSONArray(responseText);
                                    int size = arr.length();

                                    if (size > 0) {
                                        noMoreData = false;
                                    } else {
                                        noMoreData = true;
                                    }

                                    if (size > 0) {
                                        // These values are declared outside the loop. If an object
                                        // lacks a field, getString throws, the later fields keep
                                        // the previous row's values, and the row is still added.
                                        String _id = "";
                                        String _isin = "";
                                        String _namad = "";
                                        String _name = "";
                                        String _asset = "";

                                        for (int i = 0; i < size; i++) {
                                            JSONObject obj = arr.getJSONObject(i);

                                            try {
                                                _id = obj.getString("id");
                                                _isin = obj.getString("isin");
                                                _namad = obj.getString("namad");
                                                _name = obj.getString("name");
                                                _asset = obj.getString("asset");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            stocks.add(new NamadItem(_id, _isin, _namad, _name, _asset));
                                            // The adapter is notified after every row and once
                                            // more after the loop.
                                            adapter.notifyDataSetChanged();
                                        }
                                    }

                                    // Clears the adapter's loading flag once the page has been
                                    // handled.
                                    adapter.setLoading(false);
                                    adapter.notifyDataSetChanged();
                                    loadingFrame.setVisibility(View.GONE);
                                    // The keyboard is closed after results appear, including when
                                    // the load was triggered from the search field.
                                    hideKeyboard();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    // A malformed page ends like a request out of retries, and
                                    // scrolling may ask for the next page again.
                                    adapter.setLoading(false);
                                    loadingFrame.setVisibility(View.GONE);
                                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // With retryCount starting at 1, the sequence is: first error goes
                                // to 2 and retries, second error goes to 3 and retries, third
                                // error shows the message.
                                if (retryCount < 3) {
                                    retryCount = retryCount + 1;
                                    // Retry the same page
                                    pageNumber = pageNumber - 1;
                                    // This re-enters loadPage, which increments pageNumber back to
                                    // the failed page's number.
                                    loadPage(context);
                                } else {
                                    // Out of retries: the loader is hidden and the error message
                                    // is shown, and the list keeps the rows it already has.
                                    loadingFrame.setVisibility(View.GONE);
                                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                                    hideKeyboard();
                                }
                            }
                        }
                ) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_name", UserSession.userName);
                        params.put("token", UserSession.token);
                        params.put("body", UserSession.requestBody);
                        params.put("ag", UserSession.hashmapUrl);
                        return params;
                    }
                };

                // One queue serves every call, retries included.
                UiHelper.requestQueue(context).add(postRequest);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Any view attached to the window can supply the token. swipeRefresh is used here because it
     * belongs to this fragment's layout.
     */
    private void hideKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(swipeRefresh.getWindowToken(), 0);
    }

    /**
     * Row clicks have no effect here.
     */
    @Override
    public void onItemClick(NamadItem item) {

    }
}
