/*
 * Shows support tickets in one inflated layout with three screens: a paged ticket list, one
 * ticket's thread, and a form for a new ticket or an answer. It switches between them by changing
 * frame visibility. All state sits in static fields that the static loaders and nested listeners
 * share: two parallel paging sets (list and thread), each with a page counter, an end flag, an
 * item list and a placeholder index. loadGlobal and loadTiket post Volley form requests carrying
 * session values and append parsed Ticket rows. openTiket resets the thread state before loading.
 * submitTKT sends the form, and ResponsePopup shows the reply, whose OK button goes back through
 * ShowingOldMessage to a reloaded screen. onCreateView must run first, because every static method
 * uses the views it assigns.
 */
package com.evvitix.bourseapp.buyaccount;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.adapter.OnLoadMoreListener;
import com.evvitix.bourseapp.adapter.TicketAdapter;
import com.evvitix.bourseapp.adapter.TicketListAdapter;
import com.evvitix.bourseapp.data.Ticket;
import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UserSession;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views and paging state are static so that static methods and static nested listeners can reach
 * them. Each onCreateView reassigns them, so the static methods always act on the views of the
 * latest created view.
 */
public class TicketFragment extends Fragment
{
    //top
    private RelativeLayout telegramLayout,contactsupportButton;
    private TextView supportText;
    //diakog
    static ProgressDialog dialog;
    //reload
    private static int reloadTry;
    //global page
    private static int globalpage;
    /**
     * Becomes true when a list page comes back as an empty JSON array. While it is true,
     * loadGlobal sends no request and only removes the placeholder row.
     */
    private static boolean globalEnd;
    /**
     * The same list object is handed to TicketAdapter, so adding or removing here changes what the
     * adapter shows once it is notified. A null entry is the load-more placeholder row.
     */
    private static List<Ticket> globalTicketItems;
    private static RecyclerView globalRecyclerView;
    private static TicketAdapter globalAdapter;
    /**
     * Position of the null placeholder row. 0 is treated as "no placeholder", which is why the
     * reset paths set it back to 0.
     */
    private static int globalLoadingIndex;
    private static FrameLayout loadFrame;
    private static LinearLayout mainLayout;
    /**
     * Button that opens the form in new-ticket mode. It is hidden whenever the thread or the form
     * is showing.
     */
    private static RelativeLayout ansButton;
    //send tiket
    private static LinearLayout titleLayout;
    //edit text
    private static EditText titleInput,descriptionInput;
    //send tiket
    static LinearLayout btnSend;
    /**
     * "New", "Answer" or "". It decides which fields btnSend validates and which action URL it
     * posts to. With "" neither request branch runs, so Send only validates until one of the two
     * mode buttons sets it.
     */
    private static String mode;
    /**
     * Frame holding the send form, shared by new-ticket and answer modes. In answer mode the title
     * row inside it is hidden.
     */
    private static FrameLayout finalTiketFrame;
    //validation error
    boolean isErr;
    /////////////////////////////////////////////////////////////////////////////////
    //show tiket
    //swipe
    private static SwipeRefreshLayout swShowTkt;
    //card new answer
    private static RelativeLayout cardViewShow;
    //close tiket text
    private static TextView txtMsgCloseTiket;
    //id tiket
    private static String idTiket;
    //tiket items
    private static List<Ticket> tiketItems;
    //recycler
    private static RecyclerView recyclerShowTiket;
    //page
    private static int tiketpage;
    /**
     * Thread counterpart of globalEnd. It is set by loadTiket from the size of each page and
     * cleared by openTiket and reloadTiket.
     */
    private static boolean endtiket;
    //adapter
    private static TicketListAdapter tiketAdapter;
    //load more
    private static int tiketloadingindex;
    //tiket frame
    private static FrameLayout finalShowTiketFrame;

    /**
     * Finds every view for all three screens and wires their listeners. Only then does it load
     * page 1 of the list for a logged-in user, or show just the support panel otherwise. The
     * loading frame stays visible until the first list response arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Defines the xmls file for the fragment
        View rootView = inflater.inflate(
                R.layout.tiket, container, false);
        //top
        telegramLayout=rootView.findViewById(R.id.RelTlgSupport_Tiket);
        contactsupportButton=rootView.findViewById(R.id.RelBtnContactSupport_Tiket);
        supportText=rootView.findViewById(R.id.TxtSupportId_Tiket);
        //reload
        reloadTry=0;
        //final frames
        finalShowTiketFrame=rootView.findViewById(R.id.FrmShowTiket_Tiket);
        loadFrame=rootView.findViewById(R.id.FrmLoading_Tiket);
        mainLayout=rootView.findViewById(R.id.LinMain_Tiket);
        //set visibility
        loadFrame.setVisibility(VISIBLE);
        mainLayout.setVisibility(GONE);
        //////////////////////////////////////////////////////////////////////////////////
        //main page
        //send new tiket button
        ansButton =rootView.findViewById(R.id.RelNewMsg_Tiket);
        //swipe refresh
        SwipeRefreshLayout swlb= rootView.findViewById(R.id.SwipePrivateMsg_Tiket);
        //recycler
        globalRecyclerView=rootView.findViewById(R.id.RecyclerPrivateMsg_Tiket);
        //set '0' for pageno
        globalpage =0;
        //begin ticket
        globalEnd =false;
        //items
        globalTicketItems =new ArrayList<>();
        //set loading index
        globalLoadingIndex =0;
        //adapter
        globalRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the same list and RecyclerView, and reports scroll-to-end through the
        // load-more listener set below.
        globalAdapter =new TicketAdapter(globalTicketItems,getContext(),globalRecyclerView);
        //set recycler adapter
        globalRecyclerView.setAdapter(globalAdapter);
        //set load more
        globalAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Appends a null row as a loading spinner and records its position so loadGlobal
                // can remove it first. Example: with 10 tickets shown, the null lands at index 10
                // and globalLoadingIndex becomes 10.
                globalTicketItems.add(null);
                globalLoadingIndex =globalTicketItems.size()-1;
                globalAdapter.notifyItemInserted(globalLoadingIndex);
                // The next page is requested two seconds after the placeholder appears.
                new android.os.Handler().postDelayed(new Runnable() {
                    public void run() {
                        loadGlobal(getContext());
                    }
                },2000);
            }
        });
        swlb.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once, because reloadGlobal shows the full loading
                // frame instead.
                swlb.setRefreshing(false);
                reloadGlobal(getContext());
            }
        });
        //set new answer button event
        ansButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //mode
                mode="New";
                //tiket id
                idTiket="";
                //set visibility
                titleLayout.setVisibility(VISIBLE);
                finalTiketFrame.setVisibility(VISIBLE);
                mainLayout.setVisibility(GONE);
                ansButton.setVisibility(GONE);
            }
        });
        /////////////////////////////////////////////////////////////////////////////////////
        //send tiket page
        //set visibility
        loadFrame.setVisibility(VISIBLE);
        mainLayout.setVisibility(GONE);
        //back button
        RelativeLayout backButton11=rootView.findViewById(R.id.RelTxtBackInbox_SendTiket);
        RelativeLayout backButton12=rootView.findViewById(R.id.RelBackInbox_SendTiket);
        btnSend = rootView.findViewById(R.id.LinBtnSubmit_SendTiket);
        titleLayout=rootView.findViewById(R.id.LinTitle_SendTiket);
        ImageView titleRequiredIcon=rootView.findViewById(R.id.ImgTxt1_SendTiket);
        ImageView descriptionRequiredIcon=rootView.findViewById(R.id.ImgTxt2_SendTiket);
        titleInput=rootView.findViewById(R.id.EditTxtTitle_SendTiket);
        descriptionInput=rootView.findViewById(R.id.EditTxtDes_SendTiket);
        // Validation flag for the Send button. It is reset at the end of every click so each press
        // validates from scratch.
        isErr=false;
        //mode
        mode="";
        //set click event
        backButton11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowingOldMessage(getContext());
            }
        });
        backButton12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowingOldMessage(getContext());
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //get items
                String title1 =titleInput.getText()+"";
                String des1 =descriptionInput.getText()+"";
                // The title is required only for a new ticket, since answer mode hides the title
                // row and sends an empty title.
                if(mode.equals("New")&&title1.length()<1)
                {
                    titleRequiredIcon.setVisibility(VISIBLE);
                    isErr=true;
                }
                if(des1.length()<1) {
                    descriptionRequiredIcon.setVisibility(VISIBLE);
                    isErr=true;
                }
                // The validation toast is tinted only when the toast has a view to tint; otherwise
                // it shows untinted.
                if(isErr)
                {
                    Toast toast = Toast.makeText(getContext(), "لطفا فیلد های اجباری را تکمیل نمایید", Toast.LENGTH_LONG);
                    View view=toast.getView();
                    // a text toast has no view when the app targets API 30 or higher: no tint then
                    if (view != null) {
                    view.getBackground().setColorFilter(getContext().getResources().getColor(R.color.Yellow), PorterDuff.Mode.SRC_IN);
                    TextView text = view.findViewById(android.R.id.message);
                    text.setTextColor(getContext().getResources().getColor(R.color.black));
                    }
                    toast.show();
                }
                // The progress dialog is stored in a static field so that ResponsePopup and the
                // error listener can dismiss it. Send stays disabled until one of them re-enables
                // it, so a second press cannot post again meanwhile.
                if(!isErr&&mode.equals("New"))
                {
                    //diakog
                    dialog = new ProgressDialog(getContext());
                    dialog.setMessage("در حال بارگذاری");
                    dialog.setCancelable(false);
                    dialog.show();
                    //disable button
                    btnSend.setEnabled(false);
                    //url
                    String url=activity_main.ticketUrl +UiHelper.actionParam +"new";
                    final Handler handler = new Handler();
                    // The request is sent one second after the dialog appears. Any exception in
                    // submitTKT is only printed, which leaves the dialog showing and Send
                    // disabled.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //send
                                submitTKT(getContext(), url,title1,des1,"");
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);
                }
                else
                if(!isErr&&mode.equals("Answer"))
                {
                    //diakog
                    dialog = new ProgressDialog(getContext());
                    dialog.setMessage("در حال بارگذاری");
                    dialog.setCancelable(false);
                    dialog.show();
                    btnSend.setEnabled(false);//disable button
                    //url
                    String url=activity_main.ticketUrl +UiHelper.actionParam +"answer";
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //send
                                submitTKT(getContext(), url,"",des1,idTiket);
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);
                }
                // Cleared here so the next click starts with no error carried over.
                isErr=false;
            }
        });
        ///////////////////////////////////////////////////////////////////////////////
        //show page
        //swip
        swShowTkt=rootView.findViewById(R.id.Swipe_ShowTiket);
        //back
        RelativeLayout backButton=rootView.findViewById(R.id.RelBackInbox_ShowTiket);
        RelativeLayout backButton13 = rootView.findViewById(R.id.RelTxtBackInbox_ShowTiket);
        //cardView
        cardViewShow=rootView.findViewById(R.id.RelNewMsg_ShowTiket);
        //send tiket frame
        finalTiketFrame=rootView.findViewById(R.id.FrmSendTiket_Tiket);
        //on click
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainLayout.setVisibility(VISIBLE);
                ansButton.setVisibility(VISIBLE);
                finalShowTiketFrame.setVisibility(GONE);
            }
        });
        backButton13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idTiket="";
                mainLayout.setVisibility(VISIBLE);
                ansButton.setVisibility(VISIBLE);
                finalShowTiketFrame.setVisibility(GONE);
            }
        });
        //set on click
        cardViewShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode="Answer";
                finalTiketFrame.setVisibility(VISIBLE);
                finalShowTiketFrame.setVisibility(GONE);
                titleLayout.setVisibility(GONE);
            }
        });
        //close tiket
        txtMsgCloseTiket=rootView.findViewById(R.id.TxtMsgCloseTiket_ShowTiket);
        //id tiket
        idTiket="";
        //list
        tiketItems =new ArrayList<>();
        //ended
        endtiket =false;
        //page
        tiketpage =0;
        //load index
        tiketloadingindex =0;
        //recyclerView
        recyclerShowTiket=rootView.findViewById(R.id.Recycler_ShowTiket);
        //adapter tiket
        recyclerShowTiket.setLayoutManager(new LinearLayoutManager(getContext()));//lin man
        tiketAdapter =new TicketListAdapter(tiketItems,getContext(),recyclerShowTiket);//adapter
        recyclerShowTiket.setAdapter(tiketAdapter);//set adapter
        //set load more
        tiketAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                tiketItems.add(null);
                tiketloadingindex =tiketItems.size()-1;
                tiketAdapter.notifyItemInserted(tiketloadingindex);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Loads the next page for whatever idTiket holds when the delay ends.
                            loadTiket(getContext(), idTiket);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });
        //swipe
        swShowTkt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                // reloadTiket also stops the swipe spinner itself.
                reloadTiket(getContext());
            }
        });
        //load tikets for a logged in user, else show support contact
        if (UserSession.loginState.equals("T"))
        {
            loadGlobal(getContext());
        }
        else
        {
            ansButton.setVisibility(GONE);
            mainLayout.setVisibility(GONE);
            loadFrame.setVisibility(GONE);
            finalShowTiketFrame.setVisibility(GONE);
            finalTiketFrame.setVisibility(GONE);
            telegramLayout.setVisibility(VISIBLE);
            supportText.setText(UserSession.supportLink);
        }
        contactsupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the support link with ACTION_VIEW, so whichever app handles that URI shows
                // it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(UserSession.supportLink));
                startActivity(browserIntent);
            }
        });
        //return
        return rootView;
    }
    //load tiket/////////////////////////////////////////////////////////////////////////////
    private static void loadTiket(final Context context, final String tiketId)
    {
        try
        {
            // Drops the null placeholder left by load-more before new rows are added. Index 0 is
            // skipped as "no placeholder", and any exception here is only printed.
            if (tiketloadingindex != 0) {
                tiketItems.remove(tiketloadingindex);
                tiketAdapter.notifyItemRemoved(tiketloadingindex);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Once a thread page has come back empty, calls still remove the placeholder but send no
        // request.
        if(!endtiket)
        {
            try {
                //increase index
                tiketpage++;
                //url
                String url = activity_main.ticketUrl + UiHelper.actionParam + "select_tiket&pageno=" + tiketpage;
                RequestQueue requestQueue = UiHelper.requestQueue(context);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        try {
                            // Volley's StringRequest decodes with ISO-8859-1 when the response
                            // names no charset. Re-encoding with ISO-8859-1 gives back the raw
                            // bytes, which are then decoded as UTF-8.
                            String response1 = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            JSONArray jsonArray = new JSONArray(response1);
                            int sizes = jsonArray.length();
                            // An empty array marks the thread as fully loaded. Any non-empty page
                            // clears the flag again.
                            if (sizes == 0)
                                endtiket = true;
                            else
                                endtiket = false;
                            for (int i = 0; i < sizes; i++) {
                                // Every object must carry all eight keys, because getString throws
                                // on a missing one. That lands in the catch below with the error
                                // toast, and the rows added before the failing object stay in the
                                // list.
                                JSONObject csp = jsonArray.getJSONObject(i);
                                String ids = csp.getString("id");
                                String user_names = csp.getString("user_name");
                                String tits = csp.getString("tit");
                                String dess = csp.getString("des");
                                String sals = csp.getString("sal");
                                String states = csp.getString("state");
                                String child_ids = csp.getString("child_id");
                                String stateOpens = csp.getString("StateOpen");
                                Ticket ticket = new Ticket(ids, user_names, tits, dess, sals, states, child_ids, stateOpens);
                                tiketItems.add(ticket);
                                tiketAdapter.notifyDataSetChanged();
                            }
                            // The thread frame is shown once the whole page parsed, or with the
                            // error toast when it did not.
                            finalShowTiketFrame.setVisibility(VISIBLE);
                            loadFrame.setVisibility(GONE);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Toast.makeText(context, context.getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                            finalShowTiketFrame.setVisibility(VISIBLE);
                            loadFrame.setVisibility(GONE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike loadGlobal, a failed thread request is not retried. The page is
                        // asked again by the next load.
                        tiketpage--;
                        Toast.makeText(context, context.getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        finalShowTiketFrame.setVisibility(VISIBLE);
                        loadFrame.setVisibility(GONE);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // The values are sent as POST form fields. The thread request adds "id",
                        // which the list request does not send.
                        params.put("user_name", UserSession.userName);
                        params.put("token", UserSession.token);
                        params.put("body", UserSession.requestBody);
                        params.put("id", tiketId);
                        params.put("ag", UserSession.hashmapUrl);
                        return params;
                    }
                };
                requestQueue.add(stringRequest);
                // Loading is cleared as soon as the request is queued, not when it answers, so the
                // adapter may report load-more again while this page is still in flight.
                tiketAdapter.setLoading(false);
                tiketAdapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    //open a tiket of the list, closed tikets can't be answered
    public static void openTiket(Context context, String id, String stateOpen)
    {
        // Resets the thread's paging state, its list and its recycler, then loads page 1 of the
        // given ticket. The list is hidden and the loading frame shown until loadTiket's callback
        // reveals the thread.
        mainLayout.setVisibility(GONE);
        ansButton.setVisibility(GONE);
        finalShowTiketFrame.setVisibility(GONE);
        loadFrame.setVisibility(VISIBLE);
        tiketItems.clear();
        endtiket =false;
        tiketloadingindex =0;
        tiketpage =0;
        recyclerShowTiket.removeAllViews();
        tiketAdapter.notifyDataSetChanged();
        idTiket=id;
        // A stateOpen of exactly "F" hides the answer card and shows the closed-ticket text. Any
        // other value allows answers.
        if(stateOpen.equals("F"))
        {
            cardViewShow.setVisibility(GONE);
            txtMsgCloseTiket.setVisibility(VISIBLE);
        }
        else
        {
            cardViewShow.setVisibility(VISIBLE);
            txtMsgCloseTiket.setVisibility(GONE);
        }
        loadTiket(context, id);
    }
    //handle pages
    private static void ShowingOldMessage(Context context)
    {
        //set text emply
        titleInput.setText("");
        // Both inputs are cleared on every return, so an unsent draft is dropped.
        descriptionInput.setText("");
        //set visibility
        if(!idTiket.equals(""))
        {
            finalTiketFrame.setVisibility(GONE);
            finalShowTiketFrame.setVisibility(VISIBLE);
            //reload items tiket
            reloadTiket(context);
        }
        else
        {
            finalTiketFrame.setVisibility(GONE);
            ansButton.setVisibility(VISIBLE);
            mainLayout.setVisibility(VISIBLE);
            //reload
            reloadGlobal(context);
        }
        //hide keyboard
        hideKeyboard(context);
    }
    //hide keyboard
    private static void hideKeyboard(Context context) {
        // The keyboard is hidden using mainLayout's window token, which works even while that
        // layout is GONE because it shares the fragment's window.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
    }
    //reload items///////////////////////////////////////////////////////////////////////////////////////////////
    private static void reloadGlobal(Context context)
    {
        //set visibility
        loadFrame.setVisibility(VISIBLE);
        // Shows the loading frame and starts over: page 0, so loadGlobal's increment requests
        // pageno=1. The index is 0, so no placeholder removal is tried on the cleared list.
        mainLayout.setVisibility(GONE);
        //reload items
        globalRecyclerView.removeAllViews();
        //clear items
        globalTicketItems.clear();
        //set '0' for page
        globalpage =0;
        //set false
        globalEnd =false;
        //set '0' for loading
        globalLoadingIndex =0;
        //notify
        globalAdapter.notifyDataSetChanged();
        //call load function
        loadGlobal(context);
    }
    //reload tiket
    private static void reloadTiket(Context context)
    {
        //swip
        swShowTkt.setRefreshing(false);
        //set visibility
        loadFrame.setVisibility(VISIBLE);
        // Same reset as reloadGlobal for the thread, keeping the current idTiket so the same
        // ticket is fetched again.
        finalShowTiketFrame.setVisibility(GONE);
        //clear items
        tiketItems.clear();
        //set else items
        tiketpage =0;
        endtiket =false;
        tiketloadingindex =0;
        //reset recycler
        recyclerShowTiket.removeAllViews();
        //notify
        tiketAdapter.notifyDataSetChanged();
        //call load
        loadTiket(context, idTiket);
    }
    //load items ///////////////////////////////////////////////////////////////////////////////////////////////
    private static void loadGlobal(final Context context)
    {
        // Removes the list placeholder exactly as loadTiket does for the thread.
        try
        {
            if (globalLoadingIndex != 0) {
                globalTicketItems.remove(globalLoadingIndex);
                globalAdapter.notifyItemRemoved(globalLoadingIndex);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // When the list has ended, no request is made. The list's visibility is left as it was, so
        // reloadGlobal resets globalEnd first.
        if(!globalEnd)
        {
            try {
                //increase index
                globalpage++;
                //url
                String url = activity_main.ticketUrl + UiHelper.actionParam + "all&pageno=" + globalpage;
                RequestQueue requestQueue = UiHelper.requestQueue(context);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any response, parsable or not, resets the retry count for later
                        // failures.
                        reloadTry=0;
                        try {
                            String response1 = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            Log.d("dfksjkflds", response1);
                            JSONArray jsonArray = new JSONArray(response1);
                            int sizes = jsonArray.length();
                            if (sizes == 0)
                                globalEnd = true;
                            else
                                globalEnd = false;
                            for (int i = 0; i < sizes; i++) {
                                JSONObject csp = jsonArray.getJSONObject(i);
                                String ids = csp.getString("id");
                                String user_names = csp.getString("user_name");
                                String tits = csp.getString("tit");
                                String dess = csp.getString("des");
                                String sals = csp.getString("sal");
                                String states = csp.getString("state");
                                String child_ids = csp.getString("child_id");
                                String stateOpens = csp.getString("StateOpen");
                                Ticket ticket = new Ticket(ids, user_names, tits, dess, sals, states, child_ids, stateOpens);
                                globalTicketItems.add(ticket);
                                globalAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Unlike loadTiket, a parse failure here shows no toast. The list is
                        // revealed with whatever rows were added before the failure.
                        mainLayout.setVisibility(VISIBLE);
                        loadFrame.setVisibility(GONE);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // reloadTry counts failures in a row across calls. It resets only on a
                        // response or in onCreateView. From 0 this allows three retries, four
                        // requests in all, before the error toast. The failed page is asked
                        // again by the retry or by the next load.
                        globalpage--;
                        // Example: starting from reloadTry 0, failures one to three each retry
                        // (count 1, 2, 3). The fourth failure finds 3, stops, and shows the list
                        // with the toast.
                        if(reloadTry<3)
                        {
                            reloadTry++;
                            loadGlobal(context);
                        }
                        else
                        {
                            mainLayout.setVisibility(VISIBLE);
                            loadFrame.setVisibility(GONE);
                            Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_name", UserSession.userName);
                        params.put("token", UserSession.token);
                        params.put("body", UserSession.requestBody);
                        // Sends no "id", unlike the thread request, so the page covers the user's
                        // tickets as a whole.
                        params.put("ag", UserSession.hashmapUrl);
                        return params;
                    }
                };
                requestQueue.add(stringRequest);
                // As in loadTiket, loading is cleared right after queueing rather than on
                // response.
                globalAdapter.setLoading(false);
                globalAdapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    //send tiket//////////////////////////////////////////////////////////////////////////////////////////
    public void submitTKT(final Context context, String url, final String tiket_title, final String tiket_desc, final String childid)
    {
        // A successful response goes to ResponsePopup, which dismisses the dialog and shows the
        // reply. The error listener re-enables Send, dismisses the same static dialog and shows
        // the error toast without leaving the form.
        RequestQueue requestQueue = UiHelper.requestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url,new ResponsePopup(context),new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                btnSend.setEnabled(true);
                dialog.dismiss();
                Toast.makeText(context,getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                // Title and child id are sent even when empty: a new ticket has no child id, and
                // an answer has no title.
                Map<String,String> params = new HashMap<>();
                params.put("user_name",UserSession.userName);
                params.put("tit",tiket_title);
                params.put("des",tiket_desc);
                params.put("child_id",childid);
                params.put("ag", UserSession.hashmapUrl);
                params.put("token", UserSession.token);
                params.put("body", UserSession.requestBody);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
    //response sub tkt
    static class  ResponsePopup implements Response.Listener<String>
    {
        /**
         * Kept so that the OK button can call ShowingOldMessage with it after the popup closes.
         */
        final Context context;
        ResponsePopup( Context context )
        {
            this.context=context;
        }
        @Override
        public void onResponse(String response)
        {
            //dismiss diaolog
            dialog.dismiss();
            // Send is re-enabled before the popup is built, so the form is usable again once it
            // closes.
            btnSend.setEnabled(true);//set button to true
            //inflate
            LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //view
            View layout=inflater.inflate(R.layout.popup_show_msg,null);
            //popup
            final PopupWindow popup=new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            //set focusable
            popup.setFocusable(true);
            //update
            popup.update();
            //items
            Button btnAccept=layout.findViewById(R.id.PopupShowMsg_BtnOk);
            // The popup layout's title and second text view. Only the title is filled, with the
            // server's reply.
            TextView txTitle=layout.findViewById(R.id.PopupShowMsg_TxtTitle);
            TextView des=layout.findViewById(R.id.PopupShowMsg_Txt2);
            // The response body, re-decoded from ISO-8859-1 to UTF-8 as in loadTiket, is shown as
            // the popup title with no parsing, and the second text line is hidden.
            txTitle.setText(new String(response.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            des.setVisibility(GONE);
            //set on click event
            btnAccept.setOnClickListener(new  PopupOkListener(ResponsePopup.this,popup));
            //show
            popup.showAtLocation(btnSend, Gravity.CENTER,0,0);
        }
        //handle on click event
        static class PopupOkListener implements View.OnClickListener
        {
            /**
             * The popup this listener closes. It is passed in because it is created per response.
             */
            final PopupWindow popup;
            final ResponsePopup outerClass;
            PopupOkListener(ResponsePopup outerClass,PopupWindow popup)
            {
                this.outerClass=outerClass;
                this.popup=popup;
            }
            /**
             * Returns first and then dismisses. In new-ticket mode idTiket is empty, so the list
             * is reloaded. In answer mode the thread is reloaded and shows the new answer.
             */
            @Override
            public void onClick(View v)
            {
                //go back
                ShowingOldMessage(outerClass.context);
                //dismiss
                popup.dismiss();
            }
        }
    }
}
