/*
 * Hosts four bottom-navigation tabs, each a fragment in main_container_Mess, kept alive by hiding
 * and showing rather than replacing. Static fields hold the four fragments, the visible one, the
 * fragment manager and per-tab added flags. onCreate resets all of them, clears restored fragments
 * and adds the profile fragment. The item listener hides currentFragment, then adds the target on
 * its first visit or shows it afterwards, and updates the toolbar title. currentFragment must
 * always be the fragment on screen, because every switch hides it.
 */
package com.evvitix.bourseapp.Messanger;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.evvitix.bourseapp.R;

public class activity_messanger extends AppCompatActivity {
    private TextView titleText;
    /**
     * Static, so these outlive any single activity instance; onCreate reassigns every one of them.
     */
    public static Fragment profileFragment;
    public static Fragment sendPostFragment;
    public static Fragment searchFragment;
    public static Fragment hashtagFragment;
    public static Fragment currentFragment;
    public static FragmentManager fragmentManager;
    /**
     * Set to true once a tab's fragment has been added to the container, and reset only in
     * onCreate. A false flag makes the next visit add the fragment instead of showing it.
     */
    public static boolean frag1Added;
    public static boolean frag2Added;
    public static boolean frag3Added;
    public static boolean frag4Added;
    public static BottomNavigationView bottomNavigation;

    /**
     * Any view's window token works here. It is called on every tab switch, so a keyboard opened
     * in one tab does not stay over the next.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(bottomNavigation.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messanger);
        titleText = findViewById(R.id.TxtTitle_ToolBarMess);

        profileFragment = new ProfileFragment();
        sendPostFragment = new SendPostFragment();
        searchFragment = new SearchFragment();
        hashtagFragment = new HashtagFragment();
        // Matches the profile fragment added below, so the first switch hides the right fragment.
        currentFragment = profileFragment;

        // Set ahead of the commit at 642, which is harmless because the listener cannot run until
        // onCreate returns.
        frag1Added = true;
        frag2Added = false;
        frag3Added = false;
        frag4Added = false;

        fragmentManager = getSupportFragmentManager();
        // A recreated activity gets its old fragments back from the manager. They go, since the
        // ones above are made anew and the flags describe only those.
        for (Fragment restored : fragmentManager.getFragments())
            fragmentManager.beginTransaction().remove(restored).commitNow();

        bottomNavigation = findViewById(R.id.bottom_navigation_Mess);
        bottomNavigation.inflateMenu(R.menu.bottom_menu_mess);
        // Nor does the bar get its old tab back: it starts on frag1 with the fragments.
        bottomNavigation.setSaveEnabled(false);
        // Called before the item listener is attached, so it only highlights the tab and runs none
        // of the switch logic.
        bottomNavigation.setSelectedItemId(R.id.frag1);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.main_container_Mess, profileFragment, "1");
        // commit is asynchronous; the profile fragment is attached on a later pass of the main
        // loop.
        fragmentTransaction.commit();

        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.frag1:
                        // On the first visit, currentFragment goes to hide() in one transaction and
                        // the target is placed with its tag in another. Later visits pass
                        // currentFragment to hide() and the target to show() in a single transaction.
                        if (!frag1Added) {
                            FragmentTransaction ft1 = fragmentManager.beginTransaction();
                            ft1.hide(currentFragment);
                            ft1.commit();

                            FragmentTransaction ft2 = fragmentManager.beginTransaction();
                            ft2.add(R.id.main_container_Mess, profileFragment, "1");
                            ft2.commit();

                            frag1Added = true;
                        } else {
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.hide(currentFragment);
                            fragmentTransaction.show(profileFragment);
                            fragmentTransaction.commit();
                        }
                        // Updated after the transactions are queued, so the next switch hides this
                        // fragment.
                        currentFragment = profileFragment;
                        hideKeyboard();
                        titleText.setText("پروفایل");

                        return true;
                    case R.id.frag2:
                        if (!frag2Added) {
                            FragmentTransaction ft1 = fragmentManager.beginTransaction();
                            ft1.hide(currentFragment);
                            ft1.commit();

                            FragmentTransaction ft2 = fragmentManager.beginTransaction();
                            ft2.add(R.id.main_container_Mess, sendPostFragment, "2");
                            ft2.commit();

                            frag2Added = true;
                        } else {
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.hide(currentFragment);
                            fragmentTransaction.show(sendPostFragment);
                            fragmentTransaction.commit();
                        }
                        // The same ordering as the profile case: the hide is queued against the
                        // previous fragment before currentFragment moves to this one.
                        currentFragment = sendPostFragment;
                        hideKeyboard();
                        titleText.setText("ارسال پست");
                        return true;
                    case R.id.frag3:
                        if (!frag3Added) {
                            FragmentTransaction ft1 = fragmentManager.beginTransaction();
                            ft1.hide(currentFragment);
                            ft1.commit();

                            FragmentTransaction ft2 = fragmentManager.beginTransaction();
                            ft2.add(R.id.main_container_Mess, searchFragment, "3");
                            ft2.commit();

                            frag3Added = true;
                        } else {
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.hide(currentFragment);
                            fragmentTransaction.show(searchFragment);
                            fragmentTransaction.commit();
                        }
                        currentFragment = searchFragment;
                        hideKeyboard();
                        titleText.setText("جستجئ");
                        return true;
                    case R.id.frag4:
                        if (!frag4Added) {
                            FragmentTransaction ft1 = fragmentManager.beginTransaction();
                            ft1.hide(currentFragment);
                            ft1.commit();

                            FragmentTransaction ft2 = fragmentManager.beginTransaction();
                            ft2.add(R.id.main_container_Mess, hashtagFragment, "4");
                            ft2.commit();

                            frag4Added = true;
                        } else {
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.hide(currentFragment);
                            fragmentTransaction.show(hashtagFragment);
                            fragmentTransaction.commit();
                        }
                        currentFragment = hashtagFragment;
                        hideKeyboard();
                        titleText.setText("بازار نمونه");
                        return true;
                }

                // An unknown item id returns false, so the bar does not move its selection.
                return false;
            }
        });

        // With no reselection listener, the bar would call the selection listener again on
        // reselection. This empty one makes reselecting the current tab do nothing.
        bottomNavigation.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(MenuItem item) {
            }
        });
    }
}
