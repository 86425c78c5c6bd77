/*
 * Hosts a two-page tab screen, a member list page and an inbox page, under a toolbar holding a
 * title, a search box and a logout icon. onCreate builds the views in init, wires the pager and
 * tabs, and jumps to the inbox page when the launch intent carries a push extra. onResume repeats
 * that check and clears the extras so the jump happens once. Search text is routed by fragmentPos,
 * which the tab listener keeps in step with the selected tab, to static search methods on the two
 * fragments. Logout blanks the stored token remotely, resets local preferences, stops the
 * FetchNewToken service and returns to login.
 */
package com.brivalin.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalin.R;
import com.brivalin.common.Constants;
import com.brivalin.common.Preferences;
import com.brivalin.common.SendPush;
import com.brivalin.common.Utils;
import com.brivalin.firebase.FetchNewToken;
import com.brivalin.fragment.Admin_InboxFragment;
import com.brivalin.fragment.MemberFragment;
import com.firebase.client.Firebase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Admin_MainActivity extends BaseActivity {

    /**
     * Shared across instances; onCreate resets it to 0, so the initial 1 only holds before the
     * first creation.
     */
    public static int notificationCount = 1;
    /**
     * True only between onStart and onStop, so other code can tell whether this screen is
     * currently visible.
     */
    public static boolean isRunning = false;
    /**
     * Index of the selected tab, 0 for members and 1 for the inbox; it decides which fragment
     * receives search text.
     */
    int fragmentPos = 0;
    private Firebase ref;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView tvToolbarTitle;
    private SearchView menu_search;
    private ImageView ivLogout;
    /**
     * Starting icons match page 0 being shown first: the member tab uses its selected form and the
     * chat tab its normal form.
     */
    private int[] tabIcons = {
            R.drawable.ic_tab_members_selected,
            R.drawable.ic_tab_chat_normal,
    };
    /**
     * Copied from Utils.isProvider in init; "1" hides the tab bar and changes how member search
     * shows and hides views.
     */
    String isProvider = "";

    @Override
    protected void onStart() {
        super.onStart();
        isRunning = true;
        Log.e("!@_@ ", isRunning + "-----run--------");
    }

    @Override
    protected void onStop() {
        super.onStop();
        isRunning = false;
        Log.e("!@_@ ", isRunning + "------run-------");
    }

    @Override
    public void onBackPressed() {

        try {
            Log.e("!_@@", "Back preassed......");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Back asks for confirmation instead of leaving at once; only the Yes button finishes the
        // activity, Cancel just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(getResources().getString(R.string.exit_app));

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                finish();
            }

        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main_admin);

            // The Android context must be set before the Firebase reference is built; ref is used
            // later by the logout handler.
            Firebase.setAndroidContext(this);
            ref = new Firebase(Constants.FIREBASE_URL);
            notificationCount = 0;

        // init must run before the pager setup and the listeners below, because it looks up
        // viewPager, tabLayout and menu_search.
        init();

        setupViewPager(viewPager);
        // setupWithViewPager creates one tab per adapter page, so the getTabAt(0) and getTabAt(1)
        // calls rely on exactly the two fragments added in setupViewPager.
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    fragmentPos = 0;
                    // Switching tabs collapses any open search so a query typed on one page does
                    // not carry over to the other.
                    closeSearchView();
                    tabLayout.getTabAt(0).setIcon(R.drawable.ic_tab_members_selected);
                    tvToolbarTitle.setText("Members");
                    menu_search.setVisibility(View.VISIBLE);
                    tvToolbarTitle.setVisibility(View.VISIBLE);
                } else if (tab.getPosition() == 1) {
                    // The chat branch leaves menu_search visibility as it was, unlike the member
                    // branch which sets it visible.
                    fragmentPos = 1;
                    closeSearchView();
                    tabLayout.getTabAt(1).setIcon(R.drawable.ic_tab_chat_selected);

                    tvToolbarTitle.setText("Chat");
                    tvToolbarTitle.setVisibility(View.VISIBLE);
                }
                // Keeps the pager on the page of the tapped tab.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Only the tab being left is reset to its normal icon here; onTabSelected sets the
                // selected icon of the new tab.
                if (tab.getPosition() == 0) {
                    tabLayout.getTabAt(0).setIcon(R.drawable.ic_tab_members_normal);
                } else if (tab.getPosition() == 1) {
                    tabLayout.getTabAt(1).setIcon(R.drawable.ic_tab_chat_normal);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Both checks open the inbox page when the activity was started from a push; any exception
        // from reading the extras is caught and logged so creation still completes.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                if (intent.hasExtra(SendPush._moveto)) {
                    if (intent.getStringExtra(SendPush._moveto).equals(SendPush._moveto_val)) {
                        viewPager.setCurrentItem(1);
                    }
                }
            }

            Bundle bd = getIntent().getExtras();
            if (bd != null) {
                if (bd.getString(Constants.Notification_value).equals(Constants.Notification_value_Admin)) {
                    viewPager.setCurrentItem(1);
                    // Clearing the extras stops onResume from matching the same notification
                    // again.
                    getIntent().replaceExtras((Bundle) null);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Opening the search field hides the title and the logout icon to make room;
        // closeSearchView shows them again.
        menu_search.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvToolbarTitle.setVisibility(View.GONE);
                ivLogout.setVisibility(View.GONE);
            }
        });
        menu_search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                closeSearchView();
                // Returning false lets SearchView carry out its default close behaviour after the
                // toolbar is restored.
                return false;
            }
        });
        menu_search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit is left to SearchView; filtering is done on each text change instead.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Example: on the member tab in provider mode, "" calls viewsHide(true), while
                // "ab" searches then calls viewsHide(false); outside provider mode every text,
                // even empty, is searched. On the inbox tab text is forwarded only while the
                // search box is expanded.
                if (fragmentPos == 0) {
                    if (isProvider.equals("1")) {
                        if (newText.length() == 0) {
                            MemberFragment.viewsHide(true);
                        } else {
                            MemberFragment.searchData(newText);
                            MemberFragment.viewsHide(false);
                        }
                    } else {
                        MemberFragment.searchData(newText);
                    }
                } else if (fragmentPos == 1 && (!menu_search.isIconified())) {
                    Admin_InboxFragment.searchData(newText);
                }
                // Returning true marks every change as handled by this listener.
                return true;
            }
        });
    }

    /**
     * Collapses the search field and restores the title and logout icon; the try keeps a failure
     * here from breaking tab switching.
     */
    private void closeSearchView() {
        try {
            menu_search.clearFocus();
            menu_search.onActionViewCollapsed();
            tvToolbarTitle.setVisibility(View.VISIBLE);
            ivLogout.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeats the push checks from onCreate and clears the extras after each match, so a later
        // resume does not jump to the inbox again.
        Intent intent = getIntent();

        if (intent!=null) {
            if (intent.hasExtra(SendPush._moveto)) {
                if (intent.getStringExtra(SendPush._moveto).equals(SendPush._moveto_val)) {
                    viewPager.setCurrentItem(1);
                    getIntent().replaceExtras((Bundle) null);
                }
            }
        }

        Bundle bd = getIntent().getExtras();
        if (bd!=null) {
            // Calling equals on the constant tolerates a missing key, since equals(null) returns
            // false.
            if (Constants.Notification_value_Admin.equals(bd.getString(Constants.Notification_value))) {
                viewPager.setCurrentItem(1);
                getIntent().replaceExtras((Bundle) null);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up the toolbar and pager views, applies the provider mode and installs the logout
     * handler.
     */
    private void init() {
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        menu_search = (SearchView) findViewById(R.id.menu_search);
        // Removing the width cap lets the expanded search field fill the toolbar.
        menu_search.setMaxWidth(Integer.MAX_VALUE);
        ivLogout = (ImageView) findViewById(R.id.ivLogout);

        tvToolbarTitle.setText("Members");

        // The value is read, then written back normalised, so any value other than "1" becomes
        // "0".
        isProvider = Utils.isProvider;
        if (isProvider.equals("1")) {
            // In provider mode the tab bar is hidden, so only the members page is reachable.
            tabLayout.setVisibility(View.GONE);
            MemberFragment.viewsHide(false);
            Utils.isProvider="1";
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            Utils.isProvider="0";
        }

        ivLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(Admin_MainActivity.this);
                // Of the two listeners passed, the first only cancels the dialog and the second
                // performs the logout.
                Utils.openLogOutDialog(Admin_MainActivity.this, dialog, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        }
                , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try
                            {
                                // Each logout step sits in its own try, so one failing step does
                                // not stop the rest and the user still reaches the login screen.
                                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                notificationManager.cancel(Constants.notifyID);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            try
                            {
                                // Writing an empty fcm_token to the admin record in the database
                                // detaches this device from push messages sent to that record.
                                HashMap<String, Object> hmData = new HashMap<>();
                                hmData.put("fcm_token", "");
                                ref.child(Constants.Firebase_RootName+"/").child(Constants.CloudUk_Admin_ID).updateChildren(hmData);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            try
                            {
                                // The device token survives the wipe: it is read first,
                                // preferences are cleared, then it is written back.
                                String FCM_Token = Preferences.getPrefFCMToken();
                                Preferences.ClearPrefData();
                                Preferences.setPrefFCMToken(FCM_Token);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            try
                            {
                                stopService(new Intent(Admin_MainActivity.this, FetchNewToken.class));
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            dialog.cancel();
                            // CLEAR_TOP removes activities above an existing LoginActivity in the
                            // task, and finish removes this screen as well.
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            // Resets provider mode so the next session starts as non-provider
                            // unless it is set again.
                            Utils.isProvider = "0";
                            finish();
                        }
                    }
                );
            }
        });
    }

    /**
     * The order pages are added fixes their indexes, 0 for members and 1 for the inbox, which
     * fragmentPos and the tab icons depend on.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MemberFragment());
        adapter.addFragment(new Admin_InboxFragment());
        viewPager.setAdapter(adapter);
    }

    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
    }

    /**
     * Pager adapter over a fixed list of fragments; getItem returns the stored instance for each
     * position rather than creating a new one.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are empty because the tabs show icons only.
            return "";
        }
    }
}
