/*
 * Runs the main and demo settings screens with a large landscape configuration, where a list and
 * its details share one screen. In each test a click on a list row must fill the details pane in
 * place, shown by no new activity having been started. The pane's placeholder hides while details
 * are shown. It shows again when the open demo is deleted.
 */
package com.smartadserver.android.dashboard.activity;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.model.DemoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.smartadserver.android.dashboard.activity.ShowcaseDemoTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class TabletLayoutTest {

    @Test
    public void tabletMainShowsPlacementDetailsBesideTheList() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ListView placements = activity.findViewById(R.id.gv_items);
        ViewGroup details = activity.findViewById(R.id.showcase_details_container);
        // With no user demos the showcase is selected, so its 15 placements fill the list and the
        // details pane shows only its placeholder.
        assertEquals(15, placements.getCount());
        assertEquals(View.VISIBLE, details.findViewById(R.id.fl_placeholder).getVisibility());

        placements.performItemClick(placements.getAdapter().getView(0, null, placements), 0, 0);
        settle();
        // No activity was started: the click replaces the content of the details pane instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After the click the pane holds a single child, and the placeholder inside it is hidden.
        assertEquals(1, details.getChildCount());
        assertEquals(View.GONE, details.findViewById(R.id.fl_placeholder).getVisibility());
        assertEquals("Image Banner", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void tabletDemoSettingsShowListAndDetailsSideBySide() {
        RuntimeEnvironment.getApplication().getContentResolver().insert(DemoModel.CONTENT_URI,
                DemoModel.getContentValues("Sports", 42, "http://a.example/", false));
        Activity activity = Robolectric.buildActivity(DemoSettingsListActivity.class).setup().get();
        settle();
        View placeholder = activity.findViewById(R.id.tv_demo_details_placeholder);
        assertEquals(View.VISIBLE, placeholder.getVisibility());

        // The demo list belongs to the fragment with id list, so its ListView is reached through
        // that fragment's view.
        ListView demos = activity.getFragmentManager().findFragmentById(R.id.list).getView().findViewById(R.id.lv_items);
        demos.performItemClick(demos.getAdapter().getView(0, null, demos), 0, 0);
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, placeholder.getVisibility());
        assertEquals("Sports", ((EditText) activity.findViewById(R.id.et_demo_name)).getText().toString());
        // The detail form is filled from the clicked demo, with the site id shown as text.
        assertEquals("42", ((EditText) activity.findViewById(R.id.et_demo_site_id)).getText().toString());
    }

    @Test
    public void tabletDeletingTheOpenDemoEmptiesTheDetailsPane() {
        RuntimeEnvironment.getApplication().getContentResolver().insert(DemoModel.CONTENT_URI,
                DemoModel.getContentValues("Sports", 42, "http://a.example/", false));
        Activity activity = Robolectric.buildActivity(DemoSettingsListActivity.class).setup().get();
        settle();
        ListView demos = activity.getFragmentManager().findFragmentById(R.id.list).getView().findViewById(R.id.lv_items);
        demos.performItemClick(demos.getAdapter().getView(0, null, demos), 0, 0);
        settle();

        // A newly rendered row is used only to reach its delete button; deleting the open demo
        // must empty the list and bring the placeholder back.
        demos.getAdapter().getView(0, null, demos).findViewById(R.id.btn_delete).performClick();
        settle();
        assertEquals(0, demos.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_demo_details_placeholder).getVisibility());
    }
}
