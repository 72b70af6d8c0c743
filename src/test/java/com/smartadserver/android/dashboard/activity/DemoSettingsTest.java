/*
 * Exercises the demo settings screens against the app's content provider: the demo list, the demo
 * editor with its placement list, and the placement editor. Each editor test seeds rows through
 * DemoModel, PlacementModel or the content resolver, opens the screen with the item as an intent
 * extra, edits its fields, then finishes and pauses it, and reads the stored rows back through
 * fresh queries. addDeleteAndUndo covers adding, deleting and undoing on both list screens. settle
 * and placementNames come from ShowcaseDemoTest and are used here to let pending work finish and
 * to list a demo's placements.
 */
package com.smartadserver.android.dashboard.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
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
import org.robolectric.shadows.ShadowToast;

import static com.smartadserver.android.dashboard.activity.ShowcaseDemoTest.placementNames;
import static com.smartadserver.android.dashboard.activity.ShowcaseDemoTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DemoSettingsTest {
    /**
     * Application context used for every model query and content resolver call in these tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh row view from the adapter and clicks the button inside it, so only the
     * adapter's own listener runs; settle then lets the resulting list and database work finish.
     */
    private static void clickRow(ListView list, int position, int buttonId) {
        list.getAdapter().getView(position, null, list).findViewById(buttonId).performClick();
        settle();
    }

    /**
     * From the empty list: adds a row from the menu, deletes it (the undo bar tells "1 … deleted"),
     * then brings it back with Undo.
     */
    private static void addDeleteAndUndo(Activity activity, ListView list, int addItemId) {
        // Precondition: the list is empty, shown by the visible placeholder, so the row added next
        // is the one at position 0.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_items_placeholder).getVisibility());
        shadowOf(activity).clickMenuItem(addItemId);
        settle();
        assertEquals(1, list.getCount());
        clickRow(list, 0, R.id.btn_delete);
        assertEquals(0, list.getCount());
        // The undo bar status begins with the number of rows deleted, so a single deletion must
        // read "1 … deleted".
        assertTrue(status(activity).matches("1 .*deleted.*"));
        activity.findViewById(R.id.bt_undo_toast_cancel).performClick();
        settle();
        assertEquals(1, list.getCount());
    }

    private static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_undo_toast_status)).getText().toString();
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String getText(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Finishing and then pausing is how the screen is left; the tests read stored values right
     * after this, so they rely on the screen having saved by the time it pauses.
     */
    private static void finish(ActivityController<?> controller) {
        controller.get().finish();
        controller.pause();
    }

    /**
     * Runs a new query on each call, so values written by a screen that has just finished are
     * seen.
     */
    private DemoItem demo(int position) {
        return DemoModel.getAllDemos(context, false).get(position);
    }

    /**
     * Returns only the first placement of the demo; the result of moveToFirst is not checked, so
     * the demo must have at least one placement.
     */
    private PlacementItem placement(int demoId) {
        Cursor c = context.getContentResolver().query(PlacementModel.uriFromDemoId(demoId), PlacementModel.CONTENT_PROJECTION, null, null, null);
        c.moveToFirst();
        PlacementItem item = PlacementItem.fromCursor(c);
        c.close();
        return item;
    }

    @Test
    public void demoListAddsDeletesWithUndoPurgesAndOpensADemo() {
        ActivityController<DemoSettingsListActivity> controller = Robolectric.buildActivity(DemoSettingsListActivity.class).setup();
        Activity activity = controller.get();
        settle();
        ListView list = activity.findViewById(R.id.lv_items);
        addDeleteAndUndo(activity, list, R.id.add);
        int demoId = demo(0).getId();
        // Gives the demo a placement so the purge below can be shown to remove placements together
        // with their demo.
        PlacementModel.insertDefault(context, demoId);

        clickRow(list, 0, R.id.btn_delete);
        // Pausing while the deletion is still undoable commits it: the demo is gone for both
        // getAllDemos flags and its placement row is gone as well.
        controller.pause();
        assertEquals(0, DemoModel.getAllDemos(context, true).size());
        assertEquals(0, DemoModel.getAllDemos(context, false).size());
        Cursor placements = context.getContentResolver().query(PlacementModel.ALL_PLACEMENTS, null, null, null, null);
        assertEquals(0, placements.getCount());
        placements.close();

        // After resuming, a newly added demo lands at row 0, and clicking it must open the detail
        // screen with that same demo's id as its extra.
        controller.resume();
        shadowOf(activity).clickMenuItem(R.id.add);
        settle();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DemoSettingsDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(demo(0).getId(), ((DemoItem) opened.getParcelableExtra(DemoSettingsDetailsActivity.INTENT_EXTRA_DEMO_ITEM)).getId());
    }

    @Test
    public void demoDetailsSaveValidFieldsAndManagePlacements() {
        // Seeds one default demo; the rest of the test works on demo(0).
        DemoModel.insertDefault(context);
        Intent intent = new Intent(context, DemoSettingsDetailsActivity.class)
                .putExtra(DemoSettingsDetailsActivity.INTENT_EXTRA_DEMO_ITEM, demo(0));

        ActivityController<DemoSettingsDetailsActivity> controller = Robolectric.buildActivity(DemoSettingsDetailsActivity.class, intent).setup();
        Activity activity = controller.get();
        settle();
        ListView list = activity.findViewById(R.id.lv_items);
        // The placement is added through the menu of the detail screen, so
        // placement(demo(0).getId()) later finds the row that the click opens.
        addDeleteAndUndo(activity, list, R.id.add_placement);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DemoSettingsPlacementActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(placement(demo(0).getId()).getId(),
                ((PlacementItem) opened.getParcelableExtra(DemoSettingsPlacementActivity.INTENT_EXTRA_PLACEMENT_ITEM)).getId());

        // An empty name, then a site id that is not a number: nothing is saved.
        String[][] invalid = {{"", "12"}, {"Sports", "12a"}};
        // Each invalid pair rebuilds the screen from the same intent; finishing must show the
        // invalid-demo toast and leave the stored demo as seeded, with a name that is not valid
        // and site id 0.
        for (String[] fields : invalid) {
            controller = Robolectric.buildActivity(DemoSettingsDetailsActivity.class, intent).setup();
            setText(controller.get(), R.id.et_demo_name, fields[0]);
            setText(controller.get(), R.id.et_demo_site_id, fields[1]);
            finish(controller);
            assertEquals(context.getString(R.string.demo_settings_details_toast_invalid_demo), ShadowToast.getTextOfLatestToast());
            assertFalse(demo(0).isNameValid());
            assertEquals(0, demo(0).getSiteId());
        }

        // Clears earlier toasts so that assertNull below shows the valid save raised none.
        ShadowToast.reset();
        controller = Robolectric.buildActivity(DemoSettingsDetailsActivity.class, intent).setup();
        setText(controller.get(), R.id.et_demo_name, "Sports");
        setText(controller.get(), R.id.et_demo_site_id, "42");
        finish(controller);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("Sports", demo(0).getName(context));
        assertEquals(42, demo(0).getSiteId());
        // Saving the demo's own fields leaves the placement added earlier in place.
        assertEquals(1, placementNames(demo(0).getId()).size());
    }

    @Test
    public void placementEditorShowsAndSavesThePlacement() {
        // Inserts a demo and a native ad placement directly, so the editor opens on known values
        // rather than defaults.
        context.getContentResolver().insert(DemoModel.CONTENT_URI, DemoModel.getContentValues("D", 1, "http://a.example/", false));
        int demoId = demo(0).getId();
        context.getContentResolver().insert(PlacementModel.uriFromDemoId(demoId), PlacementModel.getContentValues("Top", "100", 200, "tgt", PlacementItem.TYPE_NATIVE_AD));
        Intent intent = new Intent(context, DemoSettingsPlacementActivity.class)
                .putExtra(DemoSettingsPlacementActivity.INTENT_EXTRA_PLACEMENT_ITEM, placement(demoId));

        ActivityController<DemoSettingsPlacementActivity> controller = Robolectric.buildActivity(DemoSettingsPlacementActivity.class, intent).setup();
        Activity activity = controller.get();
        settle();
        assertEquals("Top", getText(activity, R.id.et_placement_name));
        assertEquals("100", getText(activity, R.id.et_placement_page_id));
        assertEquals("200", getText(activity, R.id.et_placement_format_id));
        assertEquals("tgt", getText(activity, R.id.et_placement_target));
        Spinner type = activity.findViewById(R.id.sp_placement_type);
        // The spinner position equals the type constant, as
        // setSelection(PlacementItem.TYPE_BANNER) below also assumes, so position 3 is the stored
        // native ad type.
        assertEquals(3, type.getSelectedItemPosition());

        setText(activity, R.id.et_placement_name, "Bottom");
        setText(activity, R.id.et_placement_page_id, "101");
        setText(activity, R.id.et_placement_format_id, "201");
        setText(activity, R.id.et_placement_target, "t2");
        type.setSelection(PlacementItem.TYPE_BANNER);
        finish(controller);
        PlacementItem saved = placement(demoId);
        assertEquals("Bottom", saved.getName(context));
        assertEquals("101", saved.getPageId(context));
        // The page id is kept as text and the format id as a number: "101" comes back as a string,
        // 201 as an int.
        assertEquals(201, saved.getFormatId());
        assertEquals("t2", saved.getTarget());
        assertEquals(PlacementItem.TYPE_BANNER, saved.getType());
        // Saving keeps the placement attached to the demo it was created under.
        assertEquals(demoId, saved.getDemo());

        // An empty page id, then a format id that is not a number: nothing is saved.
        String[][] invalid = {{"", "201"}, {"101", "x"}};
        // The intent still carries the item read before the edits, yet the stored name must stay
        // "Bottom", which shows each invalid attempt wrote nothing.
        for (String[] fields : invalid) {
            controller = Robolectric.buildActivity(DemoSettingsPlacementActivity.class, intent).setup();
            settle();
            setText(controller.get(), R.id.et_placement_name, "Other");
            setText(controller.get(), R.id.et_placement_page_id, fields[0]);
            setText(controller.get(), R.id.et_placement_format_id, fields[1]);
            finish(controller);
            assertEquals(context.getString(R.string.demo_settings_placement_toast_invalid_placement), ShadowToast.getTextOfLatestToast());
            assertEquals("Bottom", placement(demoId).getName(context));
        }
    }
}
