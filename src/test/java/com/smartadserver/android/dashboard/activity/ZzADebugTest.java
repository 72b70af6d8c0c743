package com.smartadserver.android.dashboard.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.smartadserver.android.dashboard.activity.ShowcaseDemoTest.settle;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class ZzADebugTest {
    static void dump(View v, String ind) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println("DBG " + ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
    @Test
    public void dumpSettings() {
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(com.smartadserver.android.dashboard.model.DemoModel.CONTENT_URI,
                com.smartadserver.android.dashboard.model.DemoModel.getContentValues("Sports", 42, "http://a.example/", false));
        Activity a = Robolectric.buildActivity(DemoSettingsListActivity.class).setup().get();
        settle();
        android.widget.ListView demos = a.getFragmentManager().findFragmentById(com.smartadserver.android.dashboard.R.id.list).getView().findViewById(com.smartadserver.android.dashboard.R.id.lv_items);
        System.out.println("DBG count=" + demos.getCount());
        demos.performItemClick(demos.getAdapter().getView(0, null, demos), 0, 0);
        settle();
        dump(a.getWindow().getDecorView(), "");
    }
    public void dumpMain() {
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        System.out.println("DBG isTablet=" + a.getResources().getBoolean(com.smartadserver.android.dashboard.R.bool.isTablet) + " " + a.getResources().getConfiguration());
        dump(a.getWindow().getDecorView(), "");
    }
}
