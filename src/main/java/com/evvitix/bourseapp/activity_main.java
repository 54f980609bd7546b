/*
 * Hosts the app's main screen: a bottom navigation bar whose tabs and a right-side drawer's
 * entries switch fragments inside one container, R.id.main_container. Each fragment is built once
 * per onCreate, added on its first visit (a matching "Added" flag records this) and afterwards
 * only hidden or shown. currentFragment tracks the visible tab, and previousFragment tracks a
 * drawer screen laid over that tab, which the toolbar back button closes through restoreToolbar.
 * Views, fragments and flags are static so other screens can call openLogin, openSubscription,
 * refreshTabFragments and the rest, which only works after onCreate has bound them. Session values
 * and endpoint URLs go into the saved-state Bundle and are read back on recreation.
 */
package com.evvitix.bourseapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.evvitix.bourseapp.Extention.RequestSigner;
import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UrlBuilder;
import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.Learn.activity_learn_list;
import com.evvitix.bourseapp.Messanger.activity_messanger;
import com.evvitix.bourseapp.Others.activity_buy_tahlil;
import com.evvitix.bourseapp.Others.activity_currency;
import com.evvitix.bourseapp.Others.activity_last_post;
import com.evvitix.bourseapp.Others.activity_pardazesh;
import com.evvitix.bourseapp.Others.activity_show_namad;
import com.evvitix.bourseapp.buyaccount.BuyAccountFragment;
import com.evvitix.bourseapp.buyaccount.HashtagFragment;
import com.evvitix.bourseapp.buyaccount.TicketFragment;
import com.evvitix.bourseapp.buyaccount.RegisterFragment;
import com.evvitix.bourseapp.buyaccount.NewsFragment;
import com.evvitix.bourseapp.buyaccount.LoginFragment;
import com.evvitix.bourseapp.buyaccount.InboxFragment;
import com.evvitix.bourseapp.buyaccount.HeatmapFragment;
import com.evvitix.bourseapp.buyaccount.MoreQuestionsFragment;
import com.evvitix.bourseapp.fragments.MarketFragment;
import com.evvitix.bourseapp.fragments.StockListFragment;
import com.evvitix.bourseapp.fragments.TagListFragment;
import com.evvitix.bourseapp.fragments.StockChartFragment;
import com.evvitix.bourseapp.fragments.StockFilterFragment;

/**
 * Exactly one tab fragment is visible at a time, and at most one drawer screen is visible on top
 * of it; every handler below keeps that pairing by hiding one fragment before showing or adding
 * the next.
 */
public class activity_main extends AppCompatActivity {

    /**
     * menuButtonLayout and backButtonLayout are always toggled in opposite directions; a visible
     * back button is the signal, checked by every drawer handler, that a drawer screen is
     * currently laid over the tab.
     */
    public static RelativeLayout menuButtonLayout, backButtonLayout,inboxBadgeMenu ;
    /**
     * Static so the static open and refresh methods can commit transactions; it is null until
     * onCreate assigns it, and every static method here depends on that.
     */
    public static FragmentManager fragmentManager;
    public static TextView toolbarTitle,accountNameText,accountTimeText;
    /**
     * The drawer's account entries; updateAccountMenu shows either login and register or exit and
     * buy, depending on the login state.
     */
    private static RelativeLayout buyMenuItem,registerMenuItem,loginMenuItem,exitMenuItem;
    public static BottomNavigationView bottomNavigation;
    private static DrawerLayout drawerLayout;
    private static FrameLayout rightDrawer;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at zero,
     * so the first press can only warn.
     */
    private long lastBackPressTime;
    private SharedPreferences prefs;
    /**
     * One instance per screen, replaced on each onCreate; the tag strings passed to add() differ
     * per screen, for example "1" for the stock list and "11" for support.
     */
    public static Fragment namadFragment, stockListFragment, hashtagFragment,chartFragment,hashtagPostsFragment;
    public static Fragment filterFragment,subscriptionFragment,registerFragment;
    public static Fragment loginFragment,currentFragment,messageFragment;
    public static Fragment mapFragment,previousFragment,supportFragment;
    public static Fragment newsFragment,faqFragment;
    /**
     * Title to put back when a drawer screen closes; it is captured just before a drawer screen
     * sets its own title, and openShowNamad captures it too.
     */
    public static String previousTitle;
    public static String selectedHashtag;
    /**
     * Each flag is true once its fragment has been added to the container, and chooses between
     * add() on the first visit and show() afterwards; the flags must be reset whenever the
     * fragments are recreated, or a fresh instance would be shown without ever being added.
     */
    public static boolean namadAdded,stockListAdded,hashtagAdded,chartAdded,filterAdded,subscriptionAdded,registerAdded,loginAdded,messageBoxAdded
            ,hashtagPostsAdded,mapAdded,supportAdded,faqAdded,newsAdded;
    private String prefsName;
    SharedPreferences msgPrefs;

    //keys for saved state and preferences
    private String publicMsgKey = "MyPublicMsg";
    /**
     * Each key from here to the URL keys is read in onCreate and written in onSaveInstanceState
     * under the same name; changing it on one side only makes that value come back as null after
     * recreation.
     */
    private String agConfigKey = "ag_Config";
    private String tosalConfigKey = "tosal_Config";
    private String nameConfigKey = "name_Config";
    private String accountStateKey = "stete_account_Config";
    private String msgPublicIdKey = "MsgPublicId_Config";
    private String filtersKey = "En_Filters";
    private String heatMapKey = "En_HeatMap";
    private String instagramKey = "En_Instagram";
    private String telegramKey = "En_Telegram";
    private String loginStateKey = "LoginState";
    private String secretKey = "Au47ds54fc2z3q";
    private String userNameConfigKey = "user_name_Config";
    private String tokenConfigKey = "token_Config";
    private String msgRolesKey = "MsgRols";
    private String telegramAdminIdKey = "TlgAdminId";
    private String tahlilSignalKey = "En_TahlilSignal";

    /**
     * Keys for the endpoint URL fields; they pair with the URL assignments in onSaveInstanceState
     * and in the restore block of onCreate.
     */
    private String userField1Key = "uf1";

    private String userField4Key = "uf4";
    private String userField5Key = "uf5";
    /**
     * Selection fields that openShowNamad fills before starting the detail activity; ticketUrl
     * shares this declaration but holds an endpoint URL from UrlBuilder.
     */
    public static String selectedNamadId,selectedIsin,ticketUrl;
    private String userField6Key = "uf6";
    private String userFieldCodeKey = "ufc1";

    private String userField4pKey = "uf4p";
    private String userField5pKey = "uf5p";
    private String userField6pKey = "uf6p";
    private String userField7pKey = "uf7p";
    private String userField8pKey = "uf8p";
    private String userField9pKey = "uf9p";
    private String userField10pKey = "uf10p";
    private String userField11pKey = "uf11p";
    private String userField12pKey = "uf12p";
    private String userField13pKey = "uf13p";
    private String userField14pKey = "uf14p";
    private String userField15pKey = "uf15p";
    private String userField16pKey = "uf16p";
    private String userField17pKey = "uf17p";
    private String userField18pKey = "uf18p";

    /**
     * Endpoint URLs, public and static so other screens read them from here; onCreate fills every
     * one of them from UrlBuilder.
     */
    public static String chartSahmUrl;
    public static String usersUrl;
    public static String selectedCompany,selectedAsset,namadUrl,marketUrl;
    public static String codalUrl,chartShakhesUrl,otherUrl,favesUrl,hashnamadUrl,hashtagUrl,filterUrl,historyUrl;
    public static String indicatorUrl,sahmnegarUrl,newsUrl,messangerUrl,pardazeshUrl,kharidForushUrl,signalUrl;
    public static String selectedNamad;
    /**
     * Toolbar badge, shown and hidden together with the drawer's inbox badge by updateMsgBadge.
     */
    public static RelativeLayout toolbarNumberBadge;
    /**
     * Order matters here: saved values are restored first, then views are bound, fragments created
     * and flags reset, stale fragments removed, the navigation bar set up, the first tab added,
     * and listeners attached last, so no listener can fire before its fields exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefsName = "MyPrefers";

        // Runs only on recreation. getString returns null for a missing key, which the null checks
        // further down turn into "F". Every URL restored in this block, and hashmapUrl, is
        // assigned again later in onCreate, so from this block only the UserSession values
        // survive.
        if (savedInstanceState!=null){
            UserSession.hashmapUrl = savedInstanceState.getString(agConfigKey);
            UserSession.subscriptionEnd = savedInstanceState.getString(tosalConfigKey);
            UserSession.accountName = savedInstanceState.getString(nameConfigKey);
            UserSession.accountState = savedInstanceState.getString(accountStateKey);
            UserSession.msgPublicId = savedInstanceState.getString(msgPublicIdKey);
            UserSession.filtersEnabled = savedInstanceState.getString(filtersKey);
            UserSession.heatMapEnabled = savedInstanceState.getString(heatMapKey);
            UserSession.instagramLink = savedInstanceState.getString(instagramKey);
            UserSession.telegramLink = savedInstanceState.getString(telegramKey);
            UserSession.loginState = savedInstanceState.getString(loginStateKey);
            UserSession.secret = savedInstanceState.getString(secretKey);
            UserSession.userName = savedInstanceState.getString(userNameConfigKey);
            UserSession.token = savedInstanceState.getString(tokenConfigKey);
            UserSession.msgRules = savedInstanceState.getString(msgRolesKey);
            UserSession.telegramAdminId = savedInstanceState.getString(telegramAdminIdKey);
            UserSession.tahlilSignalEnabled = savedInstanceState.getString(tahlilSignalKey);

            usersUrl = savedInstanceState.getString(userField1Key);
            namadUrl = savedInstanceState.getString(userField4Key);
            marketUrl = savedInstanceState.getString(userField5Key);
            ticketUrl = savedInstanceState.getString(userField6Key);
            chartSahmUrl = savedInstanceState.getString(userFieldCodeKey);

            codalUrl = savedInstanceState.getString(userField4pKey);
            chartShakhesUrl = savedInstanceState.getString(userField5pKey);
            otherUrl = savedInstanceState.getString(userField6pKey);
            favesUrl = savedInstanceState.getString(userField7pKey);
            hashnamadUrl = savedInstanceState.getString(userField8pKey);
            hashtagUrl = savedInstanceState.getString(userField9pKey);
            filterUrl = savedInstanceState.getString(userField10pKey);
            historyUrl = savedInstanceState.getString(userField11pKey);
            indicatorUrl = savedInstanceState.getString(userField12pKey);
            sahmnegarUrl = savedInstanceState.getString(userField13pKey);
            newsUrl = savedInstanceState.getString(userField14pKey);
            messangerUrl = savedInstanceState.getString(userField15pKey);
            pardazeshUrl = savedInstanceState.getString(userField16pKey);
            kharidForushUrl = savedInstanceState.getString(userField17pKey);
            signalUrl = savedInstanceState.getString(userField18pKey);
        }

        // Views are bound before anything calls restoreToolbar, updateAccountMenu or the open
        // methods, since those dereference these fields directly.
        menuButtonLayout = (RelativeLayout)findViewById(R.id.RelIcMenu_ToolBar);
        backButtonLayout = (RelativeLayout)findViewById(R.id.RelIcBack_ToolBar);
        toolbarTitle = (TextView)findViewById(R.id.TxtTitle_ToolBar);

        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        rightDrawer  = (FrameLayout)findViewById(R.id.right_drawer);
        buyMenuItem = findViewById(R.id.DrMenu_RelBuyAcc);
        registerMenuItem = findViewById(R.id.DrMenu_RelRegister);
        RelativeLayout inboxMenu = findViewById(R.id.DrMenu_RelInbox);
        RelativeLayout heatMapMenu = findViewById(R.id.DrMenu_RelHeatmap);
        RelativeLayout supportMenu = findViewById(R.id.DrMenu_RelSupport);
        RelativeLayout shareMenu = findViewById(R.id.DrMenu_RelShare);
        RelativeLayout questionMenu = findViewById(R.id.DrMenu_RelMoreQuestion);
        RelativeLayout newsMenu = findViewById(R.id.DrMenu_RelNews);
        RelativeLayout messangerMenu = findViewById(R.id.DrMenu_RelMessanger);
        RelativeLayout learnMenu = findViewById(R.id.DrMenu_RelLearnBourse);
        RelativeLayout lastPostMenu = findViewById(R.id.DrMenu_RelLastPost);
        RelativeLayout arzMenu = findViewById(R.id.DrMenu_RelArz);
        RelativeLayout pardazeshMenu = findViewById(R.id.DrMenu_RelPardazesh);
        RelativeLayout tahlilSignalMenu = findViewById(R.id.DrMenu_RelReqTahlil);

        inboxBadgeMenu = (RelativeLayout) findViewById(R.id.DrMenu_RelTxtNumberRelInbox);
        toolbarNumberBadge = (RelativeLayout)findViewById(R.id.RelTxtNumber_ToolBar);

        ImageView instaMenu = findViewById(R.id.DrMenu_ImgInsta);
        ImageView telegramMenu = findViewById(R.id.DrMenu_ImgTelegram);
        TextView networkTitle = findViewById(R.id.DrMenu_TxtNetwork);
        loginMenuItem = (RelativeLayout) findViewById(R.id.DrMenu_RelLogin);
        exitMenuItem = (RelativeLayout) findViewById(R.id.DrMenu_RelExitAcc);

        accountTimeText = findViewById(R.id.DrMenu_TxtTimeAcc);
        accountNameText = findViewById(R.id.DrMenu_TxtName);

        // updateAccountMenu calls equals on loginState, so it runs only when a state exists; with
        // a null state the drawer keeps the visibility set in the layout.
        if (UserSession.loginState !=null)
            updateAccountMenu();

        // Safe to call with null or empty session values: updateAccountTexts then leaves the
        // layout's default texts in place.
        updateAccountTexts();

        // Rebuilt on every onCreate from UserSession.appBaseUrl plus a string resource, replacing
        // any value restored from the Bundle.
        UserSession.hashmapUrl = UserSession.appBaseUrl+ getApplicationContext().getResources().getString(R.string.Hashmap);

        // Empty strings rather than null, so readers can call string methods on these before any
        // stock has been chosen.
        selectedIsin="";
        selectedCompany="";
        selectedAsset="";
        selectedNamad="";
        previousTitle = "";
        //Fragmnet های منوی اصلی
        namadFragment = new MarketFragment();
        stockListFragment= new StockListFragment();
        hashtagFragment = new TagListFragment();
        chartFragment = new StockChartFragment();
        filterFragment = new StockFilterFragment();
        subscriptionFragment = new BuyAccountFragment();
        registerFragment = new RegisterFragment();
        loginFragment = new LoginFragment();

        messageFragment = new InboxFragment();
        hashtagPostsFragment = new HashtagFragment();
        mapFragment = new HeatmapFragment();
        supportFragment = new TicketFragment();
        faqFragment = new MoreQuestionsFragment();
        newsFragment = new NewsFragment();

        // The stock list is the starting tab, and a null previousFragment means no drawer screen
        // is open.
        currentFragment = stockListFragment;
        previousFragment = null;

        // All flags start false except the stock list's, matching the fresh fragments above.
        namadAdded = false;
        // This must match the manual transaction that adds stockListFragment below. If it were
        // false, the first tap on frag1 would pass stockListFragment to the container again under
        // tag "1".
        stockListAdded=true;
        hashtagAdded=false;
        chartAdded=false;
        filterAdded=false;
        subscriptionAdded=false;
        mapAdded = false;
        hashtagPostsAdded=false;
        loginAdded=false;
        registerAdded = false;
        messageBoxAdded = false;
        supportAdded = false;
        faqAdded= false;
        newsAdded = false;

        // The manager is fetched before the cleanup loop below, which removes each restored
        // fragment with commitNow so the removal has finished before new fragments are added.
        fragmentManager = getSupportFragmentManager();
        // A recreated activity gets its old screens back from the manager. They go, since the
        // screens above are made anew and the flags describe only those.
        for (Fragment restored : fragmentManager.getFragments())
            fragmentManager.beginTransaction().remove(restored).commitNow();

        // Items are inflated in code, so the visibility changes below act on this freshly inflated
        // menu.
        bottomNavigation = (BottomNavigationView)findViewById(R.id.bottom_navigation);
        bottomNavigation.inflateMenu(R.menu.bottom_menu);
        // Nor does it get its old tab back: it starts on frag1 with the screens.
        bottomNavigation.setSaveEnabled(false);
        // The item is selected before the listener is attached below, so no callback runs for it.
        // That is why stockListFragment is put into the container by hand.
        bottomNavigation.setSelectedItemId(R.id.frag1);
        // A missing value counts as "F", so the equals calls below never run on null.
        if (UserSession.heatMapEnabled ==null)
            UserSession.heatMapEnabled = "F";

        // Only "F" and "T" change the heat map entry; any other value leaves it as the layout set
        // it.
        if (UserSession.heatMapEnabled.equals("F")){
            heatMapMenu.setVisibility(View.GONE);
        }else if (UserSession.heatMapEnabled.equals("T")){
            heatMapMenu.setVisibility(View.VISIBLE);
        }

        // Same null default as for the heat map, applied before the frag4 check below.
        if (UserSession.filtersEnabled ==null)
            UserSession.filtersEnabled = "F";

        // "F" hides frag4 and "T" shows it. Any other value leaves the item as inflated from
        // R.menu.bottom_menu.
        if (UserSession.filtersEnabled.equals("F")){
            bottomNavigation.getMenu().findItem(R.id.frag4).setVisible(false);
        }else if (UserSession.filtersEnabled.equals("T")){
            bottomNavigation.getMenu().findItem(R.id.frag4).setVisible(true);
        }

        // The base address comes from the wsb string resource, and each getter yields one
        // endpoint; these assignments override whatever the Bundle restored.
        UrlBuilder urlBuilder = new UrlBuilder(getResources().getString(R.string.wsb));
        usersUrl = urlBuilder.getUsersUrl();
        namadUrl = urlBuilder.getNamadUrl();
        marketUrl = urlBuilder.getMarketUrl();
        ticketUrl = urlBuilder.getTiketUrl();
        chartSahmUrl = urlBuilder.getChartSahmUrl();

        codalUrl = urlBuilder.getCodalUrl();
        chartShakhesUrl = urlBuilder.getChartShakhesUrl();
        otherUrl = urlBuilder.getOtherUrl();
        favesUrl = urlBuilder.getFavesUrl();
        hashnamadUrl = urlBuilder.getHashnamadUrl();
        hashtagUrl = urlBuilder.getHashtagUrl();
        filterUrl = urlBuilder.getFilterUrl();
        historyUrl = urlBuilder.getHistoryUrl();
        indicatorUrl = urlBuilder.getIndicatorUrl();
        sahmnegarUrl = urlBuilder.getSahmnegarUrl();
        newsUrl = urlBuilder.getNewsUrl();
        messangerUrl = urlBuilder.getMessangerUrl();
        pardazeshUrl = urlBuilder.getPardazeshUrl();
        kharidForushUrl = urlBuilder.getKharidForushUrl();
        signalUrl = urlBuilder.getSignalUrl();

        // Runs once per onCreate with the app version resource and the session secret, after the
        // secret may have been restored from the Bundle above.
        new RequestSigner().buildSignedRequest(getResources().getString(R.string.appversion), UserSession.secret);
        // Matches the first tab, since stockListFragment is the fragment added just below.
        toolbarTitle.setText("نمادها");
        // Added under tag "1", the same tag the frag1 case would use, which is why stockListAdded
        // starts as true.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.main_container, stockListFragment, "1");
        ft.commit();

        // Every case follows one pattern: hide currentFragment, add the tab's fragment on the
        // first visit or show it afterwards, make it the current one, then close any drawer screen
        // and set the tab's title. Returning true marks the item as selected; an id not handled
        // here returns false and the selection does not move.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.frag0:
                    // First visit: hiding and adding are two separate commits, and the manager
                    // runs them in the order they were committed.
                    if (!namadAdded) {
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.hide(currentFragment);
                        ft.commit();
                        FragmentTransaction ft2 = fragmentManager.beginTransaction();
                        ft2.add(R.id.main_container, namadFragment,"0");
                        ft2.commit();
                        namadAdded = true;
                    } else {
                        FragmentTransaction ft3 = fragmentManager.beginTransaction();
                        ft3.hide(currentFragment);
                            ft3.show(namadFragment);
                        ft3.commit();
                    }
                    // currentFragment must be updated before restoreToolbar, which shows it and
                    // hides any open drawer screen. restoreToolbar also puts previousTitle in the
                    // toolbar, so the tab's own title has to be set after that call or the
                    // drawer's stored title would stay.
                    currentFragment = namadFragment;
                    restoreToolbar();
                    hideKeyboard();
                    toolbarTitle.setText("نماد های دنبال شده");
                    return true;

                case R.id.frag1:

                        // stockListAdded starts as true, so unless it is reset this case always
                        // takes the show branch.
                        if (!stockListAdded) {
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            ft.hide(currentFragment);
                            ft.commit();
                            FragmentTransaction ft2 = fragmentManager.beginTransaction();
                            ft2.add(R.id.main_container, stockListFragment, "1");
                            ft2.commit();
                            stockListAdded = true;
                        } else {
                            FragmentTransaction ft3 = fragmentManager.beginTransaction();
                            ft3.hide(currentFragment);
                            ft3.show(stockListFragment);
                            ft3.commit();
                        }
                        currentFragment = stockListFragment;
                        restoreToolbar();
                        hideKeyboard();
                    toolbarTitle.setText("نمادها");
                        return true;
                    // Hashtag tab, tag "2"; same pattern as above.
                    case R.id.frag2:
                        if (!hashtagAdded) {
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            ft.hide(currentFragment);
                            ft.commit();
                            FragmentTransaction ft2 = fragmentManager.beginTransaction();
                            ft2.add(R.id.main_container, hashtagFragment, "2");
                            ft2.commit();
                            hashtagAdded = true;
                        } else {
                            FragmentTransaction ft3 = fragmentManager.beginTransaction();
                            ft3.hide(currentFragment);
                            ft3.show(hashtagFragment);
                            ft3.commit();
                        }
                        currentFragment = hashtagFragment;
                        restoreToolbar();
                        hideKeyboard();
                        toolbarTitle.setText("هشتگ بورس");
                        return true;
                    // Chart tab, tag "3"; same pattern.
                    case R.id.frag3:
                        if (!chartAdded) {
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            ft.hide(currentFragment);
                            ft.commit();
                            FragmentTransaction ft2 = fragmentManager.beginTransaction();
                            ft2.add(R.id.main_container, chartFragment, "3");
                            ft2.commit();
                            chartAdded = true;
                        } else {
                            FragmentTransaction ft3 = fragmentManager.beginTransaction();
                            ft3.hide(currentFragment);
                            ft3.show(chartFragment);
                            ft3.commit();
                        }
                        currentFragment = chartFragment;
                        restoreToolbar();
                        hideKeyboard();
                        toolbarTitle.setText("شاخص");
                        return true;

                    // Filter tab, tag "4"; it can only be chosen while filtersEnabled has left the
                    // item visible.
                    case R.id.frag4:
                        if (!filterAdded) {
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            ft.hide(currentFragment);
                            ft.commit();
                            FragmentTransaction ft2 = fragmentManager.beginTransaction();
                            ft2.add(R.id.main_container, filterFragment, "4");
                            ft2.commit();
                            filterAdded = true;
                        } else {
                            FragmentTransaction ft3 = fragmentManager.beginTransaction();
                            ft3.hide(currentFragment);
                            ft3.show(filterFragment);
                            ft3.commit();
                        }
                        currentFragment = filterFragment;
                        restoreToolbar();
                        hideKeyboard();
                        toolbarTitle.setText("فیلتر");
                        return true;
                }
                // Reached only for an item id with no case above.
                return false;
            }
        });

        // An empty reselection listener makes a tap on the tab already selected do nothing; with
        // this listener set, BottomNavigationView calls it instead of the selection listener for a
        // repeat tap, so the tab is not hidden and shown again.
        bottomNavigation.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(MenuItem item) {

            }
        });

        //رویداد منوی همبرگری در toolbar
        menuButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                drawerLayout.openDrawer(rightDrawer);
            }
        });

        //رویداد منوی برگشت در toolbar
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreToolbar();
            }
        });

        //رویداد خرید اکانت در منوی کناری
        buyMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubscription();
            }
        });

        // Delegates to the static openRegister.
        registerMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegister();
            }
        });

        //رویداد اشتراک گذاری نرم افزار در منوی کناری
        shareMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    String sAux = "\n"+getResources().getString(R.string.ShareMsg)+"\n\n";
                    sendIntent.putExtra(Intent.EXTRA_TEXT, sAux + getResources().getString(R.string.ShareLink)+"\n\n");
                    startActivity(Intent.createChooser(sendIntent, "انتخاب کنید"));
                }catch (Exception e){

                }

            }
        });

        // Support screen, tag "11". Drawer screens are laid over the tab rather than replacing it:
        // currentFragment keeps pointing at the tab, and previousFragment records the screen on
        // top.
        supportMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            // A drawer screen already showing is closed first, as back would, so it does not
            // stay under this one and back comes to the tab with its title.
            if (backButtonLayout.getVisibility() == View.VISIBLE) restoreToolbar();
            // Hides the tab without changing currentFragment, so restoreToolbar can show that same
            // tab again later.
            if (currentFragment!=null) {
                FragmentTransaction ft3 = fragmentManager.beginTransaction();
                ft3.hide(currentFragment);
                ft3.commit();
            }

            // First open adds the fragment; later opens hide whatever previousFragment holds and
            // show support.
            if (!supportAdded) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(R.id.main_container, supportFragment, "11");

                ft.commit();

                supportAdded = true;
            } else {
                FragmentTransaction ft2 = fragmentManager.beginTransaction();
                // previousFragment is non-null here because this branch runs only after this
                // handler has already set it.
                ft2.hide(previousFragment);
                ft2.show(supportFragment);
                ft2.commit();
            }
            // Recorded so the back button and the tab listener know which screen to hide.
            previousFragment = supportFragment;
                hideKeyboard();
                // Read after the restoreToolbar step at the top, so it holds the tab's title
                // rather than the title of a drawer screen that was open; for example, with news
                // open, restoreToolbar first puts the tab title back and that title is what gets
                // stored.
                previousTitle = toolbarTitle.getText().toString();
                toolbarTitle.setText("پشتیبانی");
                drawerLayout.closeDrawer(rightDrawer);
                backButtonLayout.setVisibility(View.VISIBLE);
                menuButtonLayout.setVisibility(View.GONE);
        }
        });

        // Frequently asked questions, tag "12"; same drawer-screen pattern as support.
        questionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (backButtonLayout.getVisibility() == View.VISIBLE) restoreToolbar();
                if (currentFragment!=null) {
                    FragmentTransaction ft3 = fragmentManager.beginTransaction();
                    ft3.hide(currentFragment);
                    ft3.commit();
                }

                if (!faqAdded) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.add(R.id.main_container, faqFragment, "12");

                    ft.commit();

                    faqAdded = true;
                } else {
                    FragmentTransaction ft2 = fragmentManager.beginTransaction();
                    ft2.hide(previousFragment);
                    ft2.show(faqFragment);
                    ft2.commit();
                }

                previousFragment = faqFragment;
                hideKeyboard();
                previousTitle = toolbarTitle.getText().toString();
                toolbarTitle.setText("سوالات متداول");
                drawerLayout.closeDrawer(rightDrawer);
                backButtonLayout.setVisibility(View.VISIBLE);
                menuButtonLayout.setVisibility(View.GONE);
            }
        });

        // Opens a separate activity; no fragment, title or button state changes here.
        messangerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =new Intent(activity_main.this, activity_messanger.class);
                startActivity(i);
        }
        });

        // Learning list in its own activity.
        learnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =new Intent(activity_main.this, activity_learn_list.class);
                startActivity(i);
            }
        });

        // Gated twice: a user who is not logged in gets the login message, and a logged-in user
        // without an active account gets the buy message, each shown in a popup anchored at this
        // entry. loginState and accountState are compared against "T" with equals, so both must be
        // set by this point.
        lastPostMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSession.loginState.equals("T")) {
                    if (UserSession.accountState.equals("T")) {
                        Intent i = new Intent(activity_main.this, activity_last_post.class);
                        startActivity(i);
                    } else {
                        String msg =getResources().getString(R.string.MsgBuyAlet);
                        UiHelper.showMessagePopup(getApplicationContext(), lastPostMenu, msg );
                    }
                } else {
                    String msg =getResources().getString(R.string.MsgLoginAlet);
                    UiHelper.showMessagePopup(getApplicationContext(), lastPostMenu, msg );
                }
        }
        });

        // Currency screen in its own activity.
        arzMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =new Intent(activity_main.this, activity_currency.class);
                startActivity(i);

            }
        });

        // Opens the activity_pardazesh screen.
        pardazeshMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =new Intent(activity_main.this, activity_pardazesh.class);
                startActivity(i);

            }
        });
        // Unlike the heat map check, any value other than "T" hides this entry, with null first
        // turned into "F".
        if (UserSession.tahlilSignalEnabled ==null)
            UserSession.tahlilSignalEnabled = "F";
        if (UserSession.tahlilSignalEnabled.equals("T")){
            tahlilSignalMenu.setVisibility(View.VISIBLE);
        } else
            tahlilSignalMenu.setVisibility(View.GONE);
        // The listener is attached even while the entry is hidden; a view that is GONE gets no
        // taps.
        tahlilSignalMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity_main.this, activity_buy_tahlil.class);
                startActivity(i);
            }
        });

        // News, tag "13". Unlike the other drawer screens, a repeat open first calls
        // NewsFragment.refresh with the application context and then shows it.
        newsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (backButtonLayout.getVisibility() == View.VISIBLE) restoreToolbar();
                if (currentFragment!=null) {
                    FragmentTransaction ft3 = fragmentManager.beginTransaction();
                    ft3.hide(currentFragment);
                    ft3.commit();
                }

                if (!newsAdded) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.add(R.id.main_container, newsFragment, "13");
                    ft.commit();

                    newsAdded = true;
                } else {
                    NewsFragment.refresh(getApplicationContext());

                    FragmentTransaction ft2 = fragmentManager.beginTransaction();
                    ft2.hide(previousFragment);
                    ft2.show(newsFragment);
                    ft2.commit();
                }

                previousFragment = newsFragment;
                hideKeyboard();
                previousTitle = toolbarTitle.getText().toString();
                toolbarTitle.setText("اخبار بورسی");
                drawerLayout.closeDrawer(rightDrawer);
                backButtonLayout.setVisibility(View.VISIBLE);
                menuButtonLayout.setVisibility(View.GONE);
            }
        });

        // Heat map, tag "10"; same pattern, reachable only when heatMapEnabled is "T".
        heatMapMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (backButtonLayout.getVisibility() == View.VISIBLE) restoreToolbar();
                if (currentFragment!=null) {
                    FragmentTransaction ft3 = fragmentManager.beginTransaction();
                    ft3.hide(currentFragment);
                    ft3.commit();
                }

                if (!mapAdded) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.add(R.id.main_container, mapFragment, "10");

                    ft.commit();

                    mapAdded = true;
                } else {
                    FragmentTransaction ft2 = fragmentManager.beginTransaction();
                    ft2.hide(previousFragment);
                    ft2.show(mapFragment);
                    ft2.commit();
                }

                previousFragment = mapFragment;
                hideKeyboard();
                previousTitle = toolbarTitle.getText().toString();
                toolbarTitle.setText("نقشه بازار");
                drawerLayout.closeDrawer(rightDrawer);
                backButtonLayout.setVisibility(View.VISIBLE);
                menuButtonLayout.setVisibility(View.GONE);
            }
        });

        // Inbox, tag "6"; same pattern as support.
        inboxMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backButtonLayout.getVisibility() == View.VISIBLE) restoreToolbar();
                if (currentFragment!=null) {
                    FragmentTransaction ft3 = fragmentManager.beginTransaction();
                    ft3.hide(currentFragment);
                    ft3.commit();
                }

                if (!messageBoxAdded) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.add(R.id.main_container, messageFragment, "6");
                    ft.commit();

                    messageBoxAdded = true;
                } else {
                    FragmentTransaction ft2 = fragmentManager.beginTransaction();
                    ft2.hide(previousFragment);
                    ft2.show(messageFragment);
                    ft2.commit();
                }

                previousFragment = messageFragment;
                hideKeyboard();
                previousTitle = toolbarTitle.getText().toString();
                toolbarTitle.setText("صندوق پیام ها");
                drawerLayout.closeDrawer(rightDrawer);
                backButtonLayout.setVisibility(View.VISIBLE);
                menuButtonLayout.setVisibility(View.GONE);
            }
        });

        // Delegates to the static openLogin.
        loginMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLogin();
            }
        });

        // Opened here, before the exit listener and the first-run check use it; prefsName was set
        // at the start of onCreate.
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        // Logout: resets the session to logged-out values, puts the drawer texts back to their
        // defaults, swaps the account entries, clears the stored username and "t" entries, and
        // rebuilds the fragments whose content depends on the user.
        exitMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserSession.loginState = "F";
                UserSession.accountName = "";
                UserSession.token = "";
                UserSession.subscriptionEnd = "";
                UserSession.userName = "";
                UserSession.accountState = "F";
                accountNameText.setText(getResources().getString(R.string.NoSignup));
                accountTimeText.setText(getResources().getString(R.string.NoAccount));
                // Runs after loginState is "F", so it takes the logged-out branch; that branch
                // does not touch the texts, which is why they were set directly above.
                updateAccountMenu();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("username", "");
                editor.putString("t", "");

                // apply() queues the write to disk and returns immediately.
                editor.apply();
                refreshTabFragments();
            }
        });

        // Hands the stored link to whatever app handles ACTION_VIEW for it.
        instaMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(UserSession.instagramLink));
                startActivity(intent);
            }
        });

        telegramMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(UserSession.telegramLink));
                startActivity(intent);
            }
        });

        // Runs once at startup, after inboxBadgeMenu and toolbarNumberBadge have been bound.
        updateMsgBadge();

        //کنترل لینک شبکه های اجتماعی
        if (UserSession.instagramLink !=null){
            if (UserSession.instagramLink.length()>5){
                instaMenu.setVisibility(View.VISIBLE);
            }else {
                instaMenu.setVisibility(View.GONE);
            }
        }

        if (UserSession.telegramLink !=null){
            if (UserSession.telegramLink.length()>5){
                telegramMenu.setVisibility(View.VISIBLE);
            }else {
                telegramMenu.setVisibility(View.GONE);
            }
        }

        // The section title is hidden only when both links are empty strings, and is checked only
        // when both are non-null.
        if (UserSession.instagramLink !=null && UserSession.telegramLink !=null)
        networkTitle.setVisibility(UserSession.telegramLink.equals("") && UserSession.instagramLink.equals("")?View.GONE:View.VISIBLE);

        // Shown only while the preferences lack the "avalinejra" entry. new Handler() binds to
        // this thread's looper, so after a delay of 3500 ms the popup runs on the UI thread,
        // anchored at the toolbar title, and receives the rules text and prefs. Any exception is
        // printed rather than crashing the activity.
        if (!prefs.contains("avalinejra")) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        UiHelper.showRulesPopup(activity_main.this, toolbarTitle,UserSession.msgRules,prefs);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 3500);
        }
    }

    /**
     * Shows both badges unless a message id is stored and equals UserSession.msgPublicId. For
     * example, a stored "42" with a session id of "42" hides them, a session id of "43" shows
     * them, and no stored id shows them too.
     */
    private void updateMsgBadge(){
        msgPrefs = getSharedPreferences(publicMsgKey, MODE_PRIVATE);
        boolean newMessage = true;

        if (msgPrefs.contains("msgid")){
            // The null default is never returned, because contains was checked just above.
            String msgId = msgPrefs.getString("msgid", null);
            Log.d("ffffhffff","msgid_sh : " + msgId);
            newMessage = !UserSession.msgPublicId.equals(msgId);
        }
        inboxBadgeMenu.setVisibility(newMessage?View.VISIBLE:View.GONE);
        toolbarNumberBadge.setVisibility(newMessage?View.VISIBLE:View.GONE);
    }

    /**
     * Any view's window token identifies this window; bottomNavigation is used because it is
     * always attached, and flags 0 means no special hiding rule.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(bottomNavigation.getWindowToken(), 0);
    }

    /**
     * Shows the tab, hides the drawer screen, swaps the buttons back and restores previousTitle.
     * commitAllowingStateLoss lets other screens call this after this activity's state has been
     * saved without an exception. previousFragment is left as it is, so a later call hides it
     * again.
     */
    public static void restoreToolbar(){
        if (currentFragment!=null) {
            FragmentTransaction ft3 = fragmentManager.beginTransaction();
            ft3.show(currentFragment);
            ft3.commitAllowingStateLoss();
        }

        if (previousFragment!=null) {
            FragmentTransaction ft3 = fragmentManager.beginTransaction();
            ft3.hide(previousFragment);
            ft3.commitAllowingStateLoss();

        }

        // Once the back button is hidden, the open methods no longer treat a drawer screen as
        // open.
        backButtonLayout.setVisibility(View.GONE);
        menuButtonLayout.setVisibility(View.VISIBLE);
        toolbarTitle.setText(previousTitle);
    }

    /**
     * Exits only on a second press within 2000 ms. For example, a press at 10000 shows the toast
     * and stores that time; a press at 11500 passes 12000 > 11500 and exits; a press at 12500
     * would only show the toast again. An open drawer is closed first, and the press still counts.
     */
    @Override
    public void onBackPressed() {

        if (drawerLayout.isDrawerOpen(rightDrawer)){
            drawerLayout.closeDrawer(rightDrawer);
        }

        if (this.lastBackPressTime + 2000L > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        }else{
            Toast.makeText(getBaseContext(), "به منظور خروج دوباره کلیک کنید", Toast.LENGTH_SHORT).show();
            this.lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Subscription screen, tag "5". It uses commitAllowingStateLoss throughout so other screens
     * can call it at any time. The show-only branch depends on the restoreToolbar step at the top
     * having already hidden any drawer screen that was open.
     */
    public static void openSubscription(){
        if (backButtonLayout.getVisibility() == View.VISIBLE) restoreToolbar();
        if (currentFragment!=null) {
            FragmentTransaction ft3 = fragmentManager.beginTransaction();
            ft3.hide(currentFragment);
            ft3.commitAllowingStateLoss();
        }

        if (!subscriptionAdded) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.main_container, subscriptionFragment, "5");
            ft.commitAllowingStateLoss();

            subscriptionAdded = true;
        } else {
            FragmentTransaction ft2 = fragmentManager.beginTransaction();
            ft2.show(subscriptionFragment);
            ft2.commitAllowingStateLoss();
        }

        Log.d("fdksjdsfk","run2");
        // Recorded as the drawer screen so the back button hides it.
        previousFragment = subscriptionFragment;
        previousTitle = toolbarTitle.getText().toString();
        toolbarTitle.setText("اشتراک");
        drawerLayout.closeDrawer(rightDrawer);
        backButtonLayout.setVisibility(View.VISIBLE);
        menuButtonLayout.setVisibility(View.GONE);

        Log.d("fdksjdsfk","run3");
    }

    /**
     * Login screen, tag "9"; same structure as openSubscription, with a show-only repeat branch.
     */
    public static void openLogin(){

        if (backButtonLayout.getVisibility() == View.VISIBLE) restoreToolbar();
        if (currentFragment!=null) {
            FragmentTransaction ft3 = fragmentManager.beginTransaction();

            ft3.hide(currentFragment);
            ft3.commitAllowingStateLoss();
        }

        if (!loginAdded) {
            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.add(R.id.main_container, loginFragment, "9");
            ft.commitAllowingStateLoss();

            loginAdded = true;
        } else {
            FragmentTransaction ft2 = fragmentManager.beginTransaction();

            ft2.show(loginFragment);
            ft2.commitAllowingStateLoss();
        }

        // previousTitle is taken here, after any drawer screen was closed above, so back returns
        // to the tab's title.
        previousFragment = loginFragment;
        previousTitle = toolbarTitle.getText().toString();
        toolbarTitle.setText("ورود به حساب کاربری");
        drawerLayout.closeDrawer(rightDrawer);
        backButtonLayout.setVisibility(View.VISIBLE);
        menuButtonLayout.setVisibility(View.GONE);
    }

    /**
     * Register screen, tag "8"; same structure as openLogin.
     */
    public static void openRegister(){
        if (backButtonLayout.getVisibility() == View.VISIBLE) restoreToolbar();
        if (currentFragment!=null) {
            FragmentTransaction ft3 = fragmentManager.beginTransaction();
            ft3.hide(currentFragment);
            ft3.commitAllowingStateLoss();
        }

        if (!registerAdded) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.main_container, registerFragment, "8");
            ft.commitAllowingStateLoss();

            registerAdded = true;
        } else {
            FragmentTransaction ft2 = fragmentManager.beginTransaction();
            ft2.show(registerFragment);
            ft2.commitAllowingStateLoss();
        }

        // Recorded so restoreToolbar and later drawer screens can hide it.
        previousFragment = registerFragment;
        previousTitle = toolbarTitle.getText().toString();
        toolbarTitle.setText("ثبت نام");
        drawerLayout.closeDrawer(rightDrawer);
        backButtonLayout.setVisibility(View.VISIBLE);
        menuButtonLayout.setVisibility(View.GONE);
    }

    /**
     * Called after logout. Detaching and then attaching destroys a fragment's view and builds it
     * again, so the followed-symbols, hashtag and support screens redraw for the new user; the
     * login and register screens reset through their own static methods instead. Each step runs
     * only if that fragment was ever added, and fragments not listed here keep their current
     * views.
     */
    public static void refreshTabFragments(){
        if (namadAdded) {
            // Two commits, so the detach has been queued before the attach that recreates the
            // view.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.detach(namadFragment);
            ft.commit();
            FragmentTransaction ft2 = fragmentManager.beginTransaction();
            ft2.attach(namadFragment);
            ft2.commit();
        }

        if (hashtagAdded) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.detach(hashtagFragment);
            ft.commit();
            FragmentTransaction ft2 = fragmentManager.beginTransaction();
            ft2.attach(hashtagFragment);
            ft2.commit();
        }

        if (supportAdded) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.detach(supportFragment);
            ft.commit();
            FragmentTransaction ft2 = fragmentManager.beginTransaction();
            ft2.attach(supportFragment);
            ft2.commit();
        }

        if (loginAdded) {
            LoginFragment.resetLoginView();
        }

        if (registerAdded) {
            RegisterFragment.resetForm();
        }
    }

    /**
     * Expects a non-null loginState. "T" shows exit and buy and refreshes the account texts; any
     * other value shows login and register instead.
     */
    public static void updateAccountMenu(){
        if (UserSession.loginState.equals("T")){
            loginMenuItem.setVisibility(View.GONE);
            registerMenuItem.setVisibility(View.GONE);
            exitMenuItem.setVisibility(View.VISIBLE);
            buyMenuItem.setVisibility(View.VISIBLE);
            updateAccountTexts();
        }else {
            loginMenuItem.setVisibility(View.VISIBLE);
            registerMenuItem.setVisibility(View.VISIBLE);
            exitMenuItem.setVisibility(View.GONE);
            buyMenuItem.setVisibility(View.GONE);
        }
    }

    /**
     * Each text changes only for a non-null, non-empty value. For example, accountName "X" with
     * userName "y" gives "X (y)", and a subscriptionEnd value is shown after the fixed label.
     */
    public static void updateAccountTexts(){
        if (UserSession.subscriptionEnd!=null){
            if (!UserSession.subscriptionEnd.equals("")){
                String accountState = "اتمام اشتراک : "+ UserSession.subscriptionEnd;
                accountTimeText.setText(accountState);
            }
        }

        if (UserSession.accountName!=null){
            if (!UserSession.accountName.equals("")){
                String accountName = UserSession.accountName + " ("+UserSession.userName+")";
                accountNameText.setText(accountName);
            }
        }
    }

    /**
     * Stores the chosen symbol's id, ISIN, company, asset and symbol in the static fields before
     * starting the detail activity, which reads them from there. The passed context starts the
     * activity, so a fragment or another activity can call this.
     */
    public static void openShowNamad(Context mContext,String id,String isin ,String company,String asset,String namad){
        selectedNamadId = id;
        selectedCompany = company;
        selectedIsin = isin;
        selectedAsset = asset;
        selectedNamad = namad;
        previousTitle = toolbarTitle.getText().toString();
        Intent i = new Intent(mContext, activity_show_namad.class);
        mContext.startActivity(i);
    }

    /**
     * Writes every key that onCreate reads back when it is given a non-null Bundle; the pairs have
     * to stay in step with the restore block, and a key left out here comes back as null.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(agConfigKey,UserSession.hashmapUrl);
        outState.putString(tosalConfigKey,UserSession.subscriptionEnd);
        outState.putString(nameConfigKey,UserSession.accountName);
        outState.putString(accountStateKey,UserSession.accountState);
        outState.putString(msgPublicIdKey,UserSession.msgPublicId);
        outState.putString(filtersKey,UserSession.filtersEnabled);
        outState.putString(heatMapKey,UserSession.heatMapEnabled);
        outState.putString(instagramKey,UserSession.instagramLink);
        outState.putString(telegramKey,UserSession.telegramLink);
        outState.putString(loginStateKey,UserSession.loginState);
        outState.putString(secretKey,UserSession.secret);
        outState.putString(userNameConfigKey,UserSession.userName);
        outState.putString(tokenConfigKey,UserSession.token);
        outState.putString(msgRolesKey,UserSession.msgRules);
        outState.putString(telegramAdminIdKey,UserSession.telegramAdminId);
        outState.putString(tahlilSignalKey,UserSession.tahlilSignalEnabled);

        outState.putString(userField1Key,usersUrl);
        outState.putString(userField4Key,namadUrl);
        outState.putString(userField5Key,marketUrl);
        outState.putString(userField6Key,ticketUrl);
        outState.putString(userFieldCodeKey,chartSahmUrl);

        outState.putString(userField4pKey,codalUrl);
        outState.putString(userField5pKey,chartShakhesUrl);
        outState.putString(userField6pKey,otherUrl);
        outState.putString(userField7pKey,favesUrl);
        outState.putString(userField8pKey,hashnamadUrl);
        outState.putString(userField9pKey,hashtagUrl);
        outState.putString(userField10pKey,filterUrl);
        outState.putString(userField11pKey,historyUrl);
        outState.putString(userField12pKey,indicatorUrl);
        outState.putString(userField13pKey,sahmnegarUrl);
        outState.putString(userField14pKey,newsUrl);
        outState.putString(userField15pKey,messangerUrl);
        outState.putString(userField16pKey,pardazeshUrl);
        outState.putString(userField17pKey,kharidForushUrl);
        outState.putString(userField18pKey,signalUrl);
    }
}
