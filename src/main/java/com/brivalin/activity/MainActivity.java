/*
 * Main screen after login: a navigation drawer whose menu rows either swap a fragment into the
 * content area or start another activity, with a profile header at the top. On creation it sets up
 * the toolbar, writes the stored FCM token to Firebase under the user's id, then builds the drawer
 * and shows the map. On resume it goes to the splash screen if no user id is stored; otherwise it
 * refreshes the header and switches to Documents when the launch intent carries a push or
 * notification extra. Logout blanks those Firebase entries, clears preferences except the FCM
 * token, and restarts at login in a new task.
 */
package com.brivalin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brivalin.R;
import com.brivalin.adapter.NavigationAdapter;
import com.brivalin.common.Constants;
import com.brivalin.common.Preferences;
import com.brivalin.common.SendPush;
import com.brivalin.common.Utils;
import com.brivalin.firebase.FetchNewToken;
import com.brivalin.fragment.MapFragment;
import com.brivalin.fragment.NewDocumentFragment;
import com.brivalin.fragment.User_InboxFragment;
import com.brivalin.model.NavDrawerItemModel;
import com.firebase.client.Firebase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity implements
        View.OnClickListener {

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mTitle;
    private String[] navMenuTitles;
    private TypedArray navMenuIcons;
    /**
     * Static so the static setSideBarHeaderData can reach it; it stays null until initDrawer
     * inflates it, so that method must not run before initDrawer.
     */
    public static ViewGroup header;
    private ArrayList<NavDrawerItemModel> navDrawerItems;
    private NavigationAdapter adapter;
    public static int notificationCount = 1;
    private ImageView ivEditPic;

    private int oldPos = -1;

    private IntentFilter mIntentFilter;
    private Firebase ref;
    private Toolbar toolbar;
    private TextView tvtitle;

    /**
     * Fills the drawer header from Preferences. Each field has its own try, so one failure still
     * lets the others be set. The same thumbnail URL is loaded into both the round avatar and the
     * cover image, with Glide's disk cache. The subscription line is fixed text, not read from
     * preferences.
     */
    public static void setSideBarHeaderData(Activity context) {

        CircleImageView img = (CircleImageView) header.findViewById(R.id.imgProfilePic);
        ImageView ivCoverPic = (ImageView) header.findViewById(R.id.ivCoverPic);
        TextView txtProfileName = (TextView) header.findViewById(R.id.txtProfileName);
        TextView txtProfileEmail = (TextView) header.findViewById(R.id.txtProfileEmail);
        TextView txtSubscribe = (TextView) header.findViewById(R.id.txtSubscribe);

        /*setting Profile Pic*/
        try {
            Glide.with(context).load(Preferences.getPREF_User_Image_thumb()).diskCacheStrategy(DiskCacheStrategy.ALL).into(img);
            Glide.with(context).load(Preferences.getPREF_User_Image_thumb()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivCoverPic);
        } catch (Exception e) {
            e.printStackTrace();
        }
        /*setting Name*/
        try {
            txtProfileName.setText(Preferences.getPREF_First_Name() + " " + Preferences.getPREF_Lsst_Name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        /*setting Email Address*/
        try {
            txtProfileEmail.setText(Preferences.getPREF_Email());
        } catch (Exception e) {
            e.printStackTrace();
        }
        /*setting Subscription Details*/
        try {
            txtSubscribe.setText("Status : Subscribed");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Multiplies by the system display density and truncates toward zero; e.g. 280 dp is 560 px at
     * density 2.0 and 420 px at density 1.5.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before initDrawer, which uses the support action bar and the title view that
        // this call looks up.
        setActionBar();

        Firebase.setAndroidContext(this);
        ref = new Firebase(Constants.FIREBASE_URL);
        // The token is written in two places: under the user's node at the root path, and as a
        // userId-to-token entry in the group channel's PushTobeSend map. If the first write
        // throws, the outer catch skips the second; the nested try lets a failure of the second
        // alone be ignored.
        try {
            HashMap<String, Object> hmData = new HashMap<String, Object>();
            hmData.put("fcm_token", Preferences.getPrefFCMToken());
            ref.child(Constants.Firebase_RootName + "/").child(Preferences.getPREF_User_Id()).updateChildren(hmData);
            try {
                HashMap<String, Object> hmData2 = new HashMap<String, Object>();
                hmData2.put(Preferences.getPREF_User_Id(), Preferences.getPrefFCMToken());
                ref.child(Constants.Firebase_Channel + Constants.Firebase_GROUP_Channel + "/").child("PushTobeSend").updateChildren(hmData2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        notificationCount = 0;
        // Looked up before initDrawer, because initDrawer calls DisplayView(0), which sets this
        // view's visibility.
        ivEditPic = (ImageView) findViewById(R.id.ivEditPic);
        initDrawer();
        ivEditPic.setOnClickListener(this);
    }

    /**
     * Installs the toolbar as the support action bar and swaps the Up arrow for the menu icon, so
     * the home button works as the drawer opener; titles go to the toolbar's own tvtitle view. On
     * API 21+ the icon is resolved against the current theme.
     */
    public void setActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvtitle = (TextView) toolbar.findViewById(R.id.tvtitle);

        Drawable upArrow;
        if (Build.VERSION.SDK_INT >= 21) {
            upArrow = getResources().getDrawable(R.drawable.ic_menu, getTheme());
        } else {
            upArrow = getResources().getDrawable(R.drawable.ic_menu);
        }
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Opens the drawer from the left; the item is still passed on to the superclass,
                // and its result is returned.
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Titles and icons come from two parallel resource arrays matched by index, so they must keep
     * the same order; a missing icon yields -1.
     */
    private void initDrawer() {
        mTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items_customer);
        navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons_customer);

        LayoutInflater inflater = getLayoutInflater();
        header = (ViewGroup) inflater.inflate(R.layout.row_drawer_header, mDrawerList, false);
        RelativeLayout rlHeaderMain = (RelativeLayout) header.findViewById(R.id.rlHeaderMain);
        try {
            // Height is the width divided by 1.3, truncated; at density 2.0 the header is 560 by
            // 430 px (560 / 1.3 = 430.77).
            int _w = MainActivity.dpToPx(280);
            int _h = (int) (_w / 1.3);
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(_w, _h);
            rlHeaderMain.setLayoutParams(parms);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // As a non-selectable header it takes list position 0, so each menu row's list position is
        // its menu index plus one.
        mDrawerList.addHeaderView(header, null, false);
        setSideBarHeaderData(MainActivity.this);

        navDrawerItems = new ArrayList<NavDrawerItemModel>();
        // adding nav drawer items to array
        for (int i = 0; i < navMenuTitles.length; i++) {
            navDrawerItems.add(new NavDrawerItemModel(navMenuTitles[i], navMenuIcons
                    .getResourceId(i, -1)));
        }
        // Recycle the typed array
        navMenuIcons.recycle();

        adapter = new NavigationAdapter(getApplicationContext(), navDrawerItems);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout,
                R.string.app_name,
                R.string.app_name) {
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        // This title is replaced at once by DisplayView(0), which sets "Home".
        setTitleForAction(mTitle.toString());

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // 0 for Map View, 3 for Document Upload
        DisplayView(0);
        // The adapter's highlight is kept in step by hand here and in the click listener, since
        // DisplayView does not update it.
        adapter.setSelection(0);
    }

    // Slide menu item click listener
    public class SlideMenuClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // display view for selected nav drawer item; position 0 is the header
            DisplayView(position - 1);
            adapter.setSelection(position - 1);
        }
    }

    public void setTitleForAction(String h) {
        tvtitle.setText(h);
    }

    //0 for Map View, 3 for Document Upload
    private void DisplayView(int position) {
        getSupportActionBar().show();

        // update the main content by replacing fragments
        Fragment fragment = null;
        // Hidden first for every choice; only the Documents case shows it again.
        ivEditPic.setVisibility(View.GONE);
        // Indexes 0, 3 and 4 replace the content fragment; 1, 2 and 5 start another activity and
        // leave the current fragment in place; 6 asks to log out; any other value changes only the
        // list check and closes the drawer.
        switch (position) {
            case 0:
                tvtitle.setText("Home");
                fragment = new MapFragment();
                break;
            case 1:
                startActivity(new Intent(getApplicationContext(), EditProfileActivity.class));
                break;
            case 2:
                startActivity(new Intent(getApplicationContext(), ServicesView.class));
                break;
            case 3:
                tvtitle.setText("Documents");
                ivEditPic.setVisibility(View.VISIBLE);
                fragment = new NewDocumentFragment();
                break;
            case 4:
                tvtitle.setText("Messages");
                fragment = new User_InboxFragment();
                break;
            case 5:
                startActivity(new Intent(getApplicationContext(), ChangePasswordActivity.class));
                break;
            case 6:
                openLogOutDialog();
                break;
        }
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container_body, fragment).commit();
        }
        // update selected item, then close the drawer
        mDrawerList.setItemChecked(position + 1, true);
        // The +1 turns the menu index back into a list position past the header; e.g. index 3
        // checks list row 4. The drawer is closed whatever was chosen.
        mDrawerList.setSelection(position + 1);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * The cancel listener only dismisses the dialog; the confirm listener logs out. Both are
     * handed to Utils.openLogOutDialog, which receives the dialog.
     */
    private void openLogOutDialog() {


        final Dialog dialog = new Dialog(this);
        View.OnClickListener LastClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        };

        View.OnClickListener OkClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each logout step has its own try, so a failure in one still lets the rest run
                // and the user reaches the login screen.
                try {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(Constants.notifyID);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    stopService(new Intent(MainActivity.this, FetchNewToken.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // These Firebase entries are found through the stored user id, so they must be
                // blanked before the preferences are cleared and the id is emptied below.
                try {
                    HashMap<String, Object> hmData2 = new HashMap<String, Object>();
                    hmData2.put(Preferences.getPREF_User_Id(), "");
                    ref.child(Constants.Firebase_Channel + Constants.Firebase_GROUP_Channel + "/").child("PushTobeSend").updateChildren(hmData2);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    HashMap<String, Object> hmData = new HashMap<String, Object>();
                    hmData.put("fcm_token", "");
                    ref.child(Constants.Firebase_RootName + "/").child(Preferences.getPREF_User_Id()).updateChildren(hmData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // keep the FCM token across the preference wipe
                    String FCM_Token = Preferences.getPrefFCMToken();
                    Preferences.ClearPrefData();
                    Preferences.setPrefFCMToken(FCM_Token);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty user id is what onResume treats as logged out.
                Preferences.setPREF_User_Id("");
                dialog.cancel();
                // NEW_TASK with CLEAR_TASK removes this activity and anything beneath it, so Back
                // from login does not return here.
                startActivity(new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
        };
        Utils.openLogOutDialog(MainActivity.this, dialog, LastClick, OkClick);
    }

    @Override
    public void onClick(View v) {

        // Only visible on the Documents screen. A new NewDocumentFragment bound to this activity
        // is created, not the one on screen, and its image-change handler runs with baseContext.
        if (v == ivEditPic) {
            NewDocumentFragment newdocumentFragment = new NewDocumentFragment(MainActivity.this);
            newdocumentFragment.changeImageClick(baseContext);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Preferences.getPREF_User_Id().equals("")) { // no logged-in user: go back to the splash screen
            startActivity(new Intent(this, SplashActivity.class));
        } else {
            // Refreshing on each resume shows profile values saved while another screen was in
            // front.
            setSideBarHeaderData(MainActivity.this);
            try {
                Intent intent = getIntent();
                // The extra is removed once it has switched to Documents, so later resumes keep
                // the screen the user is on.
                if (intent != null && intent.hasExtra(SendPush._moveto) && intent.getStringExtra(SendPush._moveto).equals(SendPush._moveto_val)) {
                    DisplayView(3);
                    getIntent().removeExtra(SendPush._moveto);
                }
                // Second route to Documents: the launch extras hold the
                // Constants.Notification_value key with the user value. Both checks share one try,
                // so if the key is absent, getString returns null, equals throws, and the block
                // ends without switching views.
                Bundle extras = getIntent().getExtras();
                if (extras != null
                        && extras.getString(Constants.Notification_value).equals(Constants.Notification_value_User)) {
                    DisplayView(3);
                    getIntent().removeExtra(Constants.Notification_value);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("!_@_@ MAinACty>>", "" + requestCode + " " + resultCode + " " + data);

        // Each activity result goes to every attached NewDocumentFragment; other fragments get
        // nothing from here, and a null list entry fails the instanceof test.
        List<Fragment> listFragment = getSupportFragmentManager().getFragments();
        for (Fragment fragment : listFragment) {

            if (fragment instanceof NewDocumentFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always asks first and never calls super.onBackPressed, so it never pops fragments;
        // only Yes finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(getResources().getString(R.string.exit_app));
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
