/*
 * Checks the showcase demo that the main screen writes into the content provider, the drawer built
 * from stored demos, and the placement list of the selected demo. The static helpers are also used
 * by the other screen tests. settle drains posted work so query answers reach the screens,
 * placementNames reads live placement names straight from the provider, and text renders one
 * adapter row to read a label. Each test writes rows through the models or the resolver, builds
 * MainActivity, settles, and then checks provider contents or views.
 */
package com.smartadserver.android.dashboard.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.model.DemoItem;
import com.smartadserver.android.dashboard.model.DemoModel;
import com.smartadserver.android.dashboard.model.PlacementItem;
import com.smartadserver.android.dashboard.model.PlacementModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowcaseDemoTest {

    /** Runs what the screens posted to the main thread, query answers included. */
    static void settle() {
        // idle only runs tasks already due at the current clock time, so work posted with a delay
        // is not run here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Names of the placements of a demo that are not deleted, in row order. */
    static List<String> placementNames(int demoId) {
        // Filtering on is_deleted being 0 skips rows marked deleted; no sort order is passed, so
        // rows come in the provider's default order.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(PlacementModel.ALL_PLACEMENTS,
                new String[]{PlacementModel.NAME}, "demo = ? AND is_deleted = ?", new String[]{String.valueOf(demoId), "0"}, null);
        List<String> names = new ArrayList<String>();
        while (c.moveToNext()) {
            // Column 0 is NAME, the only projected column.
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    /** Text of the view id in the row at position of list. */
    static String text(ListView list, int position, int id) {
        // Asks the adapter for a new row view with nothing to recycle, so the text comes from the
        // adapter's binding rather than from what is on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void showcaseIsSeededOnceAndRewrittenForANewVersion() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // The first launch must have seeded exactly one demo, the showcase, with site id 57477 and
        // 15 placements beginning with Image Banner.
        ArrayList<DemoItem> demos = DemoModel.getAllDemos(context, false);
        assertEquals(1, demos.size());
        DemoItem showcase = demos.get(0);
        assertTrue(showcase.isShowcase());
        assertEquals(57477, showcase.getSiteId());
        List<String> names = placementNames(showcase.getId());
        assertEquals(15, names.size());
        assertEquals("Image Banner", names.get(0));

        // This update makes the first placement name "Renamed"; a second launch with the same app
        // version must keep it, showing that the seeding did not run again.
        PlacementModel.updateById(context, showcase.getId(), 1, "Renamed", "1", 1, "", 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        names = placementNames(showcase.getId());
        assertEquals(15, names.size());
        assertEquals("Renamed", names.get(0));
        // Only the first name changed; the second is still the seeded one.
        assertEquals("Image Interstitial", names.get(1));

        // Another demo's placements are left alone by the rewrite.
        context.getContentResolver().insert(DemoModel.CONTENT_URI, DemoModel.getContentValues("Other", 1, "http://a.example/", false));
        // Index 1 relies on the new demo being listed after the showcase.
        int otherId = DemoModel.getAllDemos(context, false).get(1).getId();
        PlacementModel.insertDefault(context, otherId);
        // Raising the package version code to 2 makes the next launch rewrite the showcase: both
        // demos remain, the other demo keeps its single default placement, and the showcase list
        // is back to the seeded names.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertEquals(2, DemoModel.getAllDemos(context, false).size());
        assertEquals(1, placementNames(otherId).size());
        names = placementNames(showcase.getId());
        assertEquals(15, names.size());
        assertEquals("Image Banner", names.get(0));
    }

    @Test
    public void drawerListsLiveDemosThenSettingsAndADemoListsItsPlacements() {
        Context context = RuntimeEnvironment.getApplication();
        context.getContentResolver().insert(DemoModel.CONTENT_URI, DemoModel.getContentValues("Empty", 1, "http://a.example/", false));
        context.getContentResolver().insert(DemoModel.CONTENT_URI, DemoModel.getContentValues("Gone", 2, "http://a.example/", false));
        // The second user demo is deleted, so only Empty should appear in the drawer, ahead of the
        // showcase and the settings entry.
        DemoModel.deleteById(context, DemoModel.getAllDemos(context, false).get(1).getId());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        assertEquals("Empty", text(drawer, 0, R.id.tv_title));
        assertEquals("Showcase", text(drawer, 1, R.id.tv_title));
        assertEquals(activity.getString(R.string.showcase_menu_demo_settings), text(drawer, 2, R.id.tv_title));
        assertEquals(activity.getString(R.string.showcase_menu_about_smartadserver),
                text(drawer, drawer.getCount() - 1, R.id.tv_title));

        // The first demo is selected at launch: it has no placements.
        ListView placements = activity.findViewById(R.id.gv_items);
        View placeholder = activity.findViewById(R.id.gv_items_placeholder);
        assertEquals(0, placements.getCount());
        assertEquals(View.VISIBLE, placeholder.getVisibility());

        // Clicks drawer row 1, the showcase, using a newly rendered row view; settle then delivers
        // the placements query.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        settle();
        assertEquals(15, placements.getCount());
        assertEquals(View.GONE, placeholder.getVisibility());
        assertEquals("Image Banner", text(placements, 0, R.id.tv_title));
        assertEquals(activity.getString(R.string.showcase_list_tv_item_integration_type,
                activity.getString(R.string.demo_settings_placement_sp_value_banner)), text(placements, 0, R.id.tv_type));
        assertEquals(activity.getString(R.string.showcase_list_tv_item_integration_type,
                activity.getString(R.string.demo_settings_placement_sp_value_interstitial)), text(placements, 1, R.id.tv_type));
        // Row 14 is the last of 15, and its type label must resolve to a real string rather than
        // containing the word null.
        assertFalse(text(placements, 14, R.id.tv_type).contains("null"));
    }

    @Test
    public void recreatedMainScreenListsTheDemosAndKeepsTheSelectedOne() {
        Context context = RuntimeEnvironment.getApplication();
        context.getContentResolver().insert(DemoModel.CONTENT_URI, DemoModel.getContentValues("First", 1, "http://a.example/", false));
        context.getContentResolver().insert(DemoModel.CONTENT_URI, DemoModel.getContentValues("Mine", 2, "http://a.example/", false));
        int mineId = DemoModel.getAllDemos(context, false).get(1).getId();
        // Mine gets a single interstitial placement, so once it is selected the placement list
        // should show only Top.
        context.getContentResolver().insert(PlacementModel.uriFromDemoId(mineId), PlacementModel.getContentValues("Top", "100", 200, "", PlacementItem.TYPE_INTERSTITIAL));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        ListView drawer = controller.get().findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        settle();

        // recreate builds a new activity from saved state, and the selection must come back, as
        // shown by the action bar title, the visible content and the placement list.
        controller.recreate();
        settle();
        MainActivity activity = controller.get();
        drawer = activity.findViewById(R.id.left_drawer);
        // User demos are listed before the showcase, so First is row 0, Mine row 1 and Showcase
        // row 2.
        assertEquals("Mine", text(drawer, 1, R.id.tv_title));
        assertEquals("Showcase", text(drawer, 2, R.id.tv_title));
        assertEquals("Mine", activity.getActionBar().getTitle().toString());
        ListView placements = activity.findViewById(R.id.gv_items);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_showcase_content).getVisibility());
        assertEquals("Top", text(placements, 0, R.id.tv_title));

        // the user leaves before the answers come: those of the screen that is gone are dropped
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state);
        // No assertions follow: the screen built from the saved state is destroyed before settle
        // delivers the queued answers, and the test fails only if that delivery throws.
        Robolectric.buildActivity(MainActivity.class).create(state).destroy();
        settle();
    }
}
