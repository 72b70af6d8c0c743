/*
 * Hosts the dashboard's main screen: a navigation drawer that lists demos read from a content
 * provider plus fixed actions, and three content panes of which at most one is visible for the
 * selected entry. When a refresh is needed, onResume calls fetchDemos, which rewrites the showcase
 * demo's placements after an app version change and then starts an async query; its result arrives
 * in onQueryComplete, which rebuilds the menu and reselects the saved position. mMenuItems is
 * state shared by the adapter, the click listener and selectItem, and setupMenuItems replaces it
 * wholesale. On Android 6.0 and later, location and camera permissions are requested at runtime
 * and the results are routed back through onRequestPermissionsResult by request code.
 */
package com.smartadserver.android.dashboard.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cedexis.androidradar.RadarSessionProperties;
import com.cedexis.androidradar.RadarSessionTask;
import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.fragment.ShowcaseListFragment;
import com.smartadserver.android.dashboard.model.DemoItem;
import com.smartadserver.android.dashboard.model.DemoModel;
import com.smartadserver.android.dashboard.model.PlacementItem;
import com.smartadserver.android.dashboard.model.PlacementModel;
import com.smartadserver.android.dashboard.provider.NotifyingAsyncQueryHandler;
import com.smartadserver.android.dashboard.utils.GooglePlayServicesHelper;
import com.smartadserver.android.dashboard.utils.SharedPreferencesManager;
import com.smartadserver.android.dashboard.utils.preview.CameraUtil;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.ArrayList;

/**
 * Receives async query results through onQueryComplete, with mQueryHandler delivering them to this
 * instance.
 */
public class MainActivity extends Activity implements NotifyingAsyncQueryHandler.AsyncQueryListener{




    /**
     * Delay in milliseconds between closing the drawer and running a setting item's action.
     */
    private static final int NAVDRAWER_ITEM_ACTION_DELAY = 350;
    /**
     * Sentinel meaning no location permission result has been recorded yet; it differs from both
     * PERMISSION_GRANTED (0) and PERMISSION_DENIED (-1).
     */
    private static int PERMISSION_NOT_INITIALIZED=-100;
    /**
     * Runtime permissions exist from API 23 (M); below that, permissions are granted at install
     * time, so no request code paths run.
     */
    private static final boolean NEW_PERMISSION_MODEL = Build.VERSION.SDK_INT>=Build.VERSION_CODES.M;
    /**
     * Position the selection falls back to when the saved position no longer matches the refreshed
     * menu.
     */
    private static final int DEFAULT_MENU_ITEM = 0;

    /**
     * -1 means nothing has been selected yet; it is saved and restored across recreation.
     */
    private int mCurrentItemPosition = -1;
    /**
     * Demo id of the selected showcase entry, or -1 for the other panes; after a refresh it is
     * compared with the entry now at the saved position to tell whether the list shifted.
     */
    private int mCurrentItemId = -1;
    /**
     * Set when onResume starts a demo refresh and cleared by the next selectItem, so the fallback
     * to the default item only applies to the first selection after a refresh.
     */
    private boolean mIsResuming = false;
    private static final String SAVED_INSTANCE_CURRENT_ITEM_POSITION = "com.smartadserver.android.dashboard.savedInstanceCurrentItemPosition";
    private static final String SAVED_INSTANCE_CURRENT_ITEM_ID = "com.smartadserver.android.dashboard.savedInstanceCurrentItemId";
    private static final String SAVED_INSTANCE_IS_ACTIVITY_OPENING_FINISHED = "com.smartadserver.android.dashboard.savedInstanceIsActivityOpeningFinished";

    /**
     * Stays false while the drawer is auto-opened on a first launch; the first selection then sets
     * it instead of closing the drawer, and only once it is true does opening the drawer count as
     * the user having used it.
     */
    private boolean mIsActivityOpeningFinished = false;
    /**
     * True at start so the first onResume loads demos; the demo settings action sets it again so
     * returning from that screen reloads the list.
     */
    private boolean mDemoRefreshNeeded = true;


    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    private ArrayList<MenuItemInfo> mMenuItems;
    private NotifyingAsyncQueryHandler mQueryHandler;
    private View mLayoutShowcase;
    private View mLayoutAdvertisers;
    private View mLayoutPlacements;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: views must be bound before the drawer is set up, and the drawer
        // adapter must exist before restoreInstanceState calls selectItem.
        super.onCreate(savedInstanceState);

        if (!NEW_PERMISSION_MODEL){
            // Before API 23 the location permission is already held, so the helper is initialised
            // immediately; on newer versions onResume or the permission callback does it.
            GooglePlayServicesHelper.getInstance(getApplicationContext());
        }

        // Configured once, ahead of inflating the layout, so ad views created afterwards use this
        // base URL.
        SASAdView.setBaseUrl("http://adserver.example");

        setContentView(R.layout.activity_main);

        // mDrawerTitle keeps the activity's original title for display while the drawer is open;
        // mTitle later tracks the selected item via setTitle.
        mTitle = mDrawerTitle = getTitle();
        mMenuItems = new ArrayList<MenuItemInfo>();

        mQueryHandler = new NotifyingAsyncQueryHandler(getContentResolver(), this);

        bindViews();
        setupNavigationDrawer();
        // With no cursor yet, the menu holds only the setting items until the demo query
        // completes.
        setupMenuItems(null);

        restoreInstanceState(savedInstanceState);

        // The drawer is shown automatically until the user has opened it once while opening was
        // finished, which is recorded in onDrawerOpened.
        if (!SharedPreferencesManager.getHasUserUsedNavigationDrawer(this)) {
            mDrawerLayout.openDrawer(mDrawerList);
        } else {
            mIsActivityOpeningFinished = true;
        }
    }

    /**
     * Holds the last recorded location permission result, or the sentinel until the first request
     * returns or onResume syncs it.
     */
    private int locationPermission = PERMISSION_NOT_INITIALIZED;

    // Explains why the location is needed, then requests the permission
    private void showLocationRequestPermissionRationaleDialog(){
        // Any dismissal through the button sends the actual system permission request.
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        // Setting Dialog Title
        alertDialog.setTitle("Access device location");

        // Setting Dialog Message
        alertDialog.setMessage("This application requires the device's location to support geo targeting of ads");

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Dismiss", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog,
                                final int which) {
                // The result comes back in onRequestPermissionsResult under
                // LOCATION_PERMISSION_CODE.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_CODE);
            }
        });

        alertDialog.show();
    }
    private void showCameraRequestPermissionRationaleDialog(){
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        // Setting Dialog Title
        alertDialog.setTitle("Access device camera");

        // Setting Dialog Message
        alertDialog.setMessage("This application needs access to the device's camera to provide QR code scanning feature");

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Dismiss", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog,
                                final int which) {
                // The result is handled in onRequestPermissionsResult, which opens the preview
                // only if the camera was granted.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
            }
        });

        alertDialog.show();
    }

    /**
     * Request codes distinguish the two permission flows in onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION_CODE = 1;
    private static final int LOCATION_PERMISSION_CODE = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if (requestCode==LOCATION_PERMISSION_CODE) {
            // Storing the result stops onResume from asking again during this activity instance.
            // An empty result array (a request interrupted) is treated as a denial.
            locationPermission = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
            // The helper is only initialised on a grant; a denial is just stored so the user is
            // not asked again in this instance.
            if (locationPermission==PackageManager.PERMISSION_GRANTED) {
                GooglePlayServicesHelper.getInstance(getApplicationContext());
            }
        } else if (requestCode==CAMERA_PERMISSION_CODE){
            // An empty result array counts as a refusal here too.
            if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                Intent intent = new Intent(this, PreviewActivity.class);
                startActivity(intent);
            } else {
                showCameraAccessNotGrantedMessage();
            }
        }
    }

    /**
     * Shown after a camera refusal; the button only closes the dialog.
     */
    private void showCameraAccessNotGrantedMessage(){
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        // Setting Dialog Title
        alertDialog.setTitle("Quick preview unavailable");

        // Setting Dialog Message
        alertDialog.setMessage("To use the quick preview feature, please allow access to the camera from the application settings panel");

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Dismiss", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog,
                                final int which) {
            }
        });

        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mIsResuming is raised before the query starts so that onQueryComplete's selectItem can
        // detect a demo that moved or vanished.
        if (mDemoRefreshNeeded) {
            mIsResuming = true;
            mDemoRefreshNeeded = false;
            fetchDemos();
        }

        // cedexis tracking
        handleCedexisTracking();

        // Location permission sync on API 23 and later; see the cases below.
        if (NEW_PERMISSION_MODEL){
            int currentPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            // Asks only while no result is recorded, e.g. first resume with stored -100 and
            // current -1 (denied) asks; once a result is stored, later resumes skip the request.
            if (locationPermission==PERMISSION_NOT_INITIALIZED && currentPermission!=PackageManager.PERMISSION_GRANTED){
                // The system reports true here after an earlier refusal, so the explanation dialog
                // is shown before asking again.
                if (shouldShowRequestPermissionRationale( Manifest.permission.ACCESS_FINE_LOCATION)){
                    showLocationRequestPermissionRationaleDialog();
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_CODE);
                }
            } else if (currentPermission!=locationPermission){
                locationPermission = currentPermission;
                GooglePlayServicesHelper.getInstance(getApplicationContext());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three values are exactly what restoreInstanceState reads back.
        outState.putInt(SAVED_INSTANCE_CURRENT_ITEM_POSITION, mCurrentItemPosition);
        outState.putInt(SAVED_INSTANCE_CURRENT_ITEM_ID, mCurrentItemId);
        outState.putBoolean(SAVED_INSTANCE_IS_ACTIVITY_OPENING_FINISHED, mIsActivityOpeningFinished);
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The saved position is restored even though the menu at this point holds only
            // settings; onQueryComplete reselects it after demos load.
            mCurrentItemPosition = savedInstanceState.getInt(SAVED_INSTANCE_CURRENT_ITEM_POSITION);
            mCurrentItemId = savedInstanceState.getInt(SAVED_INSTANCE_CURRENT_ITEM_ID);
            mIsActivityOpeningFinished = savedInstanceState.getBoolean(SAVED_INSTANCE_IS_ACTIVITY_OPENING_FINISHED);

            // -1 means nothing was selected before recreation, so the default item is chosen
            // instead.
            if (mCurrentItemPosition != -1) {
                selectItem(mCurrentItemPosition);
            } else {
                selectItem(DEFAULT_MENU_ITEM);
            }
        }
    }

    private void bindViews() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mLayoutShowcase = findViewById(R.id.ll_showcase_content);
        mLayoutAdvertisers = findViewById(R.id.fl_advertisers_content);
        mLayoutPlacements = findViewById(R.id.fl_placements_content);
    }

    /**
     * Starts a radar measurement session at most once per configured interval, persisting the time
     * of the last call in shared preferences.
     */
    private void handleCedexisTracking() {
        // In seconds, so the stored date fits in 32 bits; the refresh interval is in seconds too.
        int currentTime = (int)(System.currentTimeMillis() / 1000);
        // With a hypothetical interval of 3600 and a last call stored at 1000, a current time of
        // 5000 gives 4000 > 3600, so a new session starts; a first run reads whatever default the
        // preferences return.
        if (currentTime - SharedPreferencesManager.getCedexisRadarLastCallDate(this) > getResources().getInteger(R.integer.CEDEXIS_RADAR_REFRESH_INTERVAL)){
            // The date is stored before the session starts, so a failed session still waits a full
            // interval before the next attempt.
            SharedPreferencesManager.setCedexisRadarLastCallDate(this, currentTime);
            RadarSessionTask radarSession = new RadarSessionTask(this);
            radarSession.execute(new RadarSessionProperties(getResources().getInteger(R.integer.CEDEXIS_RADAR_ZONE_ID), getResources().getInteger(R.integer.CEDEXIS_RADAR_CUSTOMER_ID)));
        }
    }



    /**
     * The adapter is created once; later list changes only replace mMenuItems and notify it.
     */
    private void setupNavigationDrawer() {
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        mDrawerList.setAdapter(new MenuItemAdapter(this));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
                R.string.drawer_open, R.string.drawer_close)  {
            // Restores the selected item's title when the drawer closes and rebuilds the options
            // menu.
            public void onDrawerClosed(View view) {
                getActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                // The automatic opening in onCreate is not counted as use until opening has
                // finished.
                if (mIsActivityOpeningFinished) {
                    SharedPreferencesManager.setHasUserUsedNavigationDrawer(MainActivity.this, true);
                }

                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };
        // Both fields refer to the same toggle; the lifecycle overrides below go through
        // mDrawerToggle.
        mDrawerToggle = mActionBarDrawerToggle;
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Builds the full menu in display order: demo entries from the cursor, then demo settings,
     * quick preview (only with a back camera), live preview and about.
     */
    private void setupMenuItems(Cursor demosCursor) {
        // A new list is assigned rather than cleared; the adapter and click listener read the
        // field on every call, so they see the replacement.
        mMenuItems = new ArrayList<MenuItemInfo>();

        // A null cursor yields a settings-only menu, as used in onCreate before the query returns.
        if (demosCursor != null) {
            // add demo items
            while(demosCursor.moveToNext()) {
                DemoItem item = DemoItem.fromCursor(demosCursor);
                // Demo entries have no action, which is how the click listener tells them apart
                // from settings; the showcase icon is stored but only setting rows draw icons.
                mMenuItems.add(createMenuEntry(item.getName(MainActivity.this), MenuItemInfo.CATEGORY_SHOWCASE, item.isShowcase() ? R.drawable.iv_drawer_showcase : MenuItemInfo.ICON_EMPTY, item));
            }
        }

        // add setting items
        mMenuItems.add(createMenuSetting(getString(R.string.showcase_menu_demo_settings), new Runnable() {
            public void run() {
                Intent intent = new Intent(MainActivity.this, DemoSettingsListActivity.class);
                startActivity(intent);
                // Flagged so the next onResume reloads demos after returning from the settings
                // screen.
                mDemoRefreshNeeded = true;
            }
        }, R.drawable.ic_demo_settings));

        if (CameraUtil.hasBackFacingCamera()) {
            mMenuItems.add(createMenuSetting(getString(R.string.showcase_menu_quick_preview), new Runnable() {
                public void run() {
                    // Before API 23 the camera is already held, so the preview opens directly.
                    boolean makePreview = true;

                    if (NEW_PERMISSION_MODEL){
                        makePreview = (checkSelfPermission(Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED);
                        // When denied, the preview is not opened here; onRequestPermissionsResult
                        // opens it if the request is granted.
                        if (!makePreview){
                            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)){
                                showCameraRequestPermissionRationaleDialog();
                            } else {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
                            }
                        }
                    }

                    if (makePreview) {
                        Intent intent = new Intent(MainActivity.this, PreviewActivity.class);
                        startActivity(intent);
                    }
                }
            }, R.drawable.ic_quick_preview));
        }

        mMenuItems.add(createMenuSetting(getString(R.string.showcase_menu_live_preview), new Runnable() {
            public void run() {
                Intent intent = new Intent(MainActivity.this, LivePreviewActivity.class);
                startActivity(intent);
            }
        }, R.drawable.ic_live_preview));

        mMenuItems.add(createMenuSetting(getString(R.string.showcase_menu_about_smartadserver), new Runnable() {
            public void run() {
                Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        }, R.drawable.ic_about_smart));

        ((BaseAdapter)mDrawerList.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Runs on the main thread before the async query; the showcase rewrite uses synchronous
     * content resolver calls.
     */
    private void fetchDemos() {
        // A version change, including a first launch, resets the showcase demo's placements;
        // applicationVersionCode returns 0 if the package lookup fails.
        if (SharedPreferencesManager.getLastLaunchVersion(this) != applicationVersionCode()) {
            updateShowcaseDemoInDatabase();
            SharedPreferencesManager.setLastLaunchVersion(this, applicationVersionCode());
        }

        // Only rows not marked deleted are listed; the cursor arrives in onQueryComplete.
        mQueryHandler.startQuery(DemoModel.CONTENT_URI, DemoModel.CONTENT_PROJECTION, "is_deleted = ?", new String[]{"0"}, null);
    }

    /**
     * Ensures one showcase demo exists and replaces its placements with the fixed set below.
     */
    private void updateShowcaseDemoInDatabase() {
        int showcaseDemoId = -1;

        ArrayList<DemoItem> demos = DemoModel.getAllDemos(this, false);

        // Only the first demo flagged as showcase is used.
        for (DemoItem demo : demos) {
            if (demo.isShowcase()) {
                showcaseDemoId = demo.getId();
                break;
            }
        }

        Uri showcaseUri;
        // With no showcase demo, a new one is inserted and the returned Uri addresses it;
        // otherwise its existing placements are deleted first so the inserts below do not
        // duplicate them.
        if (showcaseDemoId == -1) {
            showcaseUri = getContentResolver().insert(DemoModel.CONTENT_URI, DemoModel.getContentValues("Showcase",57477,"http://showcase.example/", true));
        } else {
            showcaseUri = DemoModel.uriFromDemoId(showcaseDemoId);
            getContentResolver().delete(PlacementModel.uriFromDemoId(showcaseDemoId), null, null);
        }

        // Placements are inserted under the showcase demo's Uri in the order listed here.
        getContentResolver().insert(DemoModel.PLACEMENTS.getUri(showcaseUri),PlacementModel.getContentValues("Image Banner","(image_banner)", 15140,"", PlacementItem.TYPE_BANNER));
        getContentResolver().insert(DemoModel.PLACEMENTS.getUri(showcaseUri), PlacementModel.getContentValues("Image Interstitial", "(image_interstitial)", 12167, "", PlacementItem.TYPE_INTERSTITIAL));
        getContentResolver().insert(DemoModel.PLACEMENTS.getUri(showcaseUri), PlacementModel.getContentValues("Expand banner + accelerometer", "188761", 25090, "expand1", PlacementItem.TYPE_BANNER));
        getContentResolver().insert(DemoModel.PLACEMENTS.getUri(showcaseUri), PlacementModel.getContentValues("Expand banner + shake", "188761", 25090, "expand2", PlacementItem.TYPE_BANNER));
        getContentResolver().insert(DemoModel.PLACEMENTS.getUri(showcaseUri), PlacementModel.getContentValues("Third party expand banner", "188761", 25090, "expand3", PlacementItem.TYPE_BANNER));
        getContentResolver().insert(DemoModel.PLACEMENTS.getUri(showcaseUri), PlacementModel.getContentValues("Top video manual play", "188746", 12202, "videotop", PlacementItem.TYPE_INTERSTITIAL));
        getContentResolver().insert(DemoModel.PLACEMENTS.getUri(showcaseUri), PlacementModel.getContentValues("Middle video autoplay", "188746", 12202, "videomiddle", PlacementItem.TYPE_INTERSTITIAL));
        getContentResolver().insert(DemoModel.PLACEMENTS.getUri(showcaseUri), PlacementModel.getContentValues("Bottom video autoplay", "188746", 12202, "videobottom", PlacementItem.TYPE_INTERSTITIAL));
        getContentResolver().insert(DemoModel.PLACEMENTS.getUri(showcaseUri), PlacementModel.getContentValues("Falling flowers", "188761", 12167, "transparentcover1", PlacementItem.TYPE_INTERSTITIAL_WITHOUT_LOADER));
        getContentResolver().insert(DemoModel.PLACEMENTS.getUri(showcaseUri), PlacementModel.getContentValues("Steal ball + accelerometer", "188761", 12167, "transparentcover2", PlacementItem.TYPE_INTERSTITIAL_WITHOUT_LOADER));
        getContentResolver().insert(DemoModel.PLACEMENTS.getUri(showcaseUri), PlacementModel.getContentValues("Falling snow", "188761", 12167, "transparentcover3", PlacementItem.TYPE_INTERSTITIAL_WITHOUT_LOADER));
        getContentResolver().insert(DemoModel.PLACEMENTS.getUri(showcaseUri), PlacementModel.getContentValues("Unfold", "188761", 12167, "unfold", PlacementItem.TYPE_INTERSTITIAL_WITHOUT_LOADER));
        getContentResolver().insert(DemoModel.PLACEMENTS.getUri(showcaseUri), PlacementModel.getContentValues("Parallax Banner", "(parallax_banner)", 15140,"", PlacementItem.TYPE_BANNER_IN_LISTVIEW));
        getContentResolver().insert(DemoModel.PLACEMENTS.getUri(showcaseUri), PlacementModel.getContentValues("Video read", "(video-read-banner)", 15140,"", PlacementItem.TYPE_BANNER_IN_LISTVIEW));
        getContentResolver().insert(DemoModel.PLACEMENTS.getUri(showcaseUri),PlacementModel.getContentValues("Native Ad","586114", 15140,"", PlacementItem.TYPE_NATIVE_AD));
    }

    // --------- Start MenuItem related code --------- //

    private MenuItemInfo createMenuSetting(String title, Runnable action, int iconId) {
        // Setting items carry an action and the unknown category, so selecting one shows no
        // content pane.
        return createMenuItem(MenuItemInfo.TYPE_SETTING, title, action, iconId);
    }

    private MenuItemInfo createMenuEntry(String title, int category, int iconId, DemoItem demoItem) {
        // Entries get a null action; the demo item is attached afterwards because the shared
        // builder has no slot for it.
        MenuItemInfo menuItemInfo = createMenuItem(MenuItemInfo.TYPE_ENTRY, title, category, iconId, null);
        menuItemInfo.demoItem = demoItem;
        return menuItemInfo;
    }

    private MenuItemInfo createMenuItem(int type, String title, Runnable action, int iconId) {
        return createMenuItem(type, title, MenuItemInfo.CATEGORY_UNKNOWN, iconId, action);
    }

    private MenuItemInfo createMenuItem(int type, String title, int category, int iconId, Runnable action) {
        MenuItemInfo item = new MenuItemInfo();
        item.type = type;
        item.title = title;
        item.category = category;
        item.iconId = iconId;
        item.action = action;
        return item;
    }

    // --------- Stop MenuItem related code --------- //

    // --------- Start Android methods override code --------- //

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after onCreate and any state restore so the drawer indicator matches whether the
        // drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forwarded so the toggle can update its indicator for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /* Called when a particular item from the overflow menu is selected. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns true,  then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // --------- Stop Android methods override code --------- //

    // --------- Start AsyncQueryListener methods override code --------- //

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // The menu is rebuilt from the cursor before it is closed, since every row is read into a
        // DemoItem during the rebuild.
        setupMenuItems(cursor);

        cursor.close();

        ((MenuItemAdapter)mDrawerList.getAdapter()).notifyDataSetChanged();
        // Reselects the saved position against the refreshed list; on a first launch it is -1,
        // which is out of range and, because mIsResuming is set, falls back to item 0.
        selectItem(mCurrentItemPosition);
        invalidateOptionsMenu();
    }

    // --------- Stop AsyncQueryListener methods override code --------- //

    // --------- Start Click Listener related code --------- //

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Positions index mMenuItems directly since the list has no extra header rows.
            final MenuItemInfo item = mMenuItems.get(position);
            if (item.action == null) { // entry
                selectItem(position);
            } else { // setting item
                mDrawerLayout.closeDrawer(mDrawerList);

                // The action runs 350 ms later on the main thread, after the drawer close has been
                // requested.
                new Handler().postDelayed(item.action, NAVDRAWER_ITEM_ACTION_DELAY);
            }
        }
    }

    // --------- Stop Click Listener related code --------- //

    private void selectItem(int position) {
        // The position is recorded before validation, so an out-of-range value is still stored
        // until a fallback replaces it.
        mCurrentItemPosition = position;

        // All panes are hidden first, so an item whose category matches no case leaves none
        // visible.
        mLayoutShowcase.setVisibility(View.GONE);
        mLayoutAdvertisers.setVisibility(View.GONE);
        mLayoutPlacements.setVisibility(View.GONE);

        if (menuItemsAreReady() && position >= 0 && position < mMenuItems.size()) {
            MenuItemInfo item = mMenuItems.get(position);

            // Recursion here goes at most one level: mIsResuming is cleared first, so the nested
            // call cannot take this branch again.
            if (isItemMissingAfterResume(item)) {
                mIsResuming = false;
                selectItem(DEFAULT_MENU_ITEM);
            } else {

                mIsResuming = false;
                mDrawerList.setItemChecked(position, true);
                setTitle(item.title);
                // On an auto-opened first launch the drawer stays open for the first selection,
                // which only marks opening as finished.
                if (mIsActivityOpeningFinished) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                } else {
                    mIsActivityOpeningFinished = true;
                }

                switch (item.category) {
                    case MenuItemInfo.CATEGORY_SHOWCASE:
                        mLayoutShowcase.setVisibility(View.VISIBLE);
                        ShowcaseListFragment fragment = (ShowcaseListFragment)getFragmentManager().findFragmentById(R.id.showcase_list);

                        if (fragment != null) {
                            fragment.setDemoItem(item.demoItem);
                        }

                        // Showcase entries always carry a demo item, so its id can be read without
                        // a null check.
                        mCurrentItemId = item.demoItem.getId();
                        break;
                    case MenuItemInfo.CATEGORY_ADVERTISERS:
                        mLayoutAdvertisers.setVisibility(View.VISIBLE);
                        mCurrentItemId = -1;
                        break;
                    case MenuItemInfo.CATEGORY_INSERTIONS:
                        mLayoutPlacements.setVisibility(View.VISIBLE);
                        mCurrentItemId = -1;
                        break;
                }
            }
        } else if (mIsResuming) {
            mIsResuming = false;
            selectItem(DEFAULT_MENU_ITEM);
        }
    }

    /**
     * Returns 0 when the package lookup fails, which still differs from a stored version and
     * triggers a rewrite.
     */
    private int applicationVersionCode() {
        int versionCode;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            versionCode = 0;
        }

        return versionCode;
    }

    /**
     * The list always holds at least the setting items once setupMenuItems has run.
     */
    private boolean menuItemsAreReady() {
        return mMenuItems.size() > 0;
    }

    /**
     * True only during a refresh when a showcase demo was selected and the entry now at that
     * position has no demo or a different id, e.g. saved id 7 while the position now holds id 9.
     */
    private boolean isItemMissingAfterResume(MenuItemInfo item) {
        return mIsResuming && mCurrentItemId != -1 && (item.demoItem == null || item.demoItem.getId() != mCurrentItemId);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stored so onDrawerClosed can restore it after the drawer title was shown.
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    /**
     * Plain holder for one drawer row; type picks the row layout, category picks the content pane,
     * and a non-null action marks a setting row.
     */
    class MenuItemInfo {
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_ENTRY = 1;
        public static final int TYPE_SETTING = 2;

        public static final int CATEGORY_UNKNOWN = 0;
        public static final int CATEGORY_SHOWCASE = 1;
        public static final int CATEGORY_ADVERTISERS = 2;
        public static final int CATEGORY_INSERTIONS = 3;
        public static final int CATEGORY_SETTING = 4;

        /**
         * -1 marks no icon; setting rows then hide the icon view.
         */
        public static final int ICON_EMPTY = -1;

        public int type;
        public int category;
        public String title;
        public Runnable action;
        public int iconId = ICON_EMPTY;
        public DemoItem demoItem;
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip lookups; divider and icon
     * stay null for layouts that lack them.
     */
    class MenuItemHolder {
        public TextView title;
        public ImageView icon;
        public View divider;
    }

    /**
     * Reads mMenuItems on each call, so it always reflects the latest list set by setupMenuItems.
     */
    class MenuItemAdapter extends BaseAdapter {
        private static final int ITEM_ID_SECTION_HEADER = 0;
        private static final int ITEM_ID_ITEM = 1;
        private static final int ITEM_ID_SETTING = 2;
        /**
         * Number of row layouts; recycled views are only handed back for rows of the same view
         * type.
         */
        private static final int ITEM_ID_COUNT = 3;

        private final Context mContext;
        private final LayoutInflater mInflater;

        public MenuItemAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returned because header rows are not selectable; isEnabled decides per row.
            return false;
        }

        @Override
        public int getCount() {
            return mMenuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row's view type, so ids repeat across rows.
            return getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return ITEM_ID_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // Headers map to 0, entries to 1, and any other type to the setting layout (2).
            return
                    ((MenuItemInfo)getItem(position)).type == MenuItemInfo.TYPE_HEADER ? ITEM_ID_SECTION_HEADER : (
                            ((MenuItemInfo)getItem(position)).type == MenuItemInfo.TYPE_ENTRY ? ITEM_ID_ITEM : ITEM_ID_SETTING);
        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) != ITEM_ID_SECTION_HEADER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            int itemViewType = getItemViewType(position);
            MenuItemInfo item = (MenuItemInfo)getItem(position);
            MenuItemHolder holder;

            // New rows inflate the layout for their view type; recycled rows reuse the holder in
            // the tag, which matches because the list only recycles within a view type.
            if (view == null) {
                holder = new MenuItemHolder();

                if (itemViewType == ITEM_ID_SECTION_HEADER) {
                    view = mInflater.inflate(R.layout.item_drawer_header, null);
                    holder.title = (TextView)view.findViewById(R.id.tv_title);
                    view.setTag(holder);
                } else if (itemViewType == ITEM_ID_ITEM) {
                    view = mInflater.inflate(R.layout.item_drawer_entry, null);
                    holder.title = (TextView)view.findViewById(R.id.tv_title);
                    holder.divider = view.findViewById(R.id.v_divider);
                    view.setTag(holder);
                } else if (itemViewType == ITEM_ID_SETTING) {
                    view = mInflater.inflate(R.layout.item_drawer_setting_entry, null);
                    holder.title = (TextView)view.findViewById(R.id.tv_title);
                    holder.divider = view.findViewById(R.id.v_divider);
                    holder.icon = (ImageView)view.findViewById(R.id.iv_icon);
                    view.setTag(holder);
                }
            } else {
                holder = (MenuItemHolder)view.getTag();
            }

            holder.title.setText(item.title);

            if (itemViewType == ITEM_ID_SETTING) {
                // INVISIBLE keeps the icon's space so setting titles stay aligned.
                if (item.iconId != MenuItemInfo.ICON_EMPTY) {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageDrawable(getResources().getDrawable(item.iconId));
                } else {
                    holder.icon.setVisibility(View.INVISIBLE);
                }
            }

            // Among demo entries, only the last one before a non-entry row shows its divider; e.g.
            // entries at 0–2 followed by settings show it on position 2 only. An entry at the end
            // of the list hides it.
            if (holder.divider != null && itemViewType == ITEM_ID_ITEM) {
                if (position + 1 < mMenuItems.size() && getItemViewType(position + 1) != ITEM_ID_ITEM) {
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    holder.divider.setVisibility(View.GONE);
                }
            } else if (holder.divider != null) {
                holder.divider.setVisibility(View.VISIBLE);
            }

            // The selected demo entry is bold; other entries are reset to light because recycled
            // views may carry the bold style.
            if (itemViewType == ITEM_ID_ITEM && mCurrentItemPosition == position) {
                holder.title.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
            } else if (itemViewType == ITEM_ID_ITEM) {
                holder.title.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            }

            return view;
        }
    }
}
