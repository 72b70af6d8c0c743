/*
 * Base for details fragments that show one placement of one demo. Subclasses receive the pair
 * through setItem. logEvent packs a placement's identifying values into a string map and logs it
 * as the single event "Preview > Preview with Ids".
 */
package com.smartadserver.android.dashboard.fragment.utils;

import com.smartadserver.android.dashboard.model.DemoItem;
import com.smartadserver.android.dashboard.model.PlacementItem;
import com.smartadserver.android.dashboard.utils.AnalyticsHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractShowcaseDetailsFragment extends AbstractCommonFragment {
    public abstract void setItem(DemoItem demoItem, PlacementItem placementItem);

    protected void logEvent(String demoItemString, String placementItemString, String placementTypeString, int formatId, String pageId, String eventParameterTarget) {
        Map<String, String> eventParameters = new HashMap<String, String>();

        eventParameters.put("showcase", demoItemString);
        eventParameters.put("placement", placementItemString);
        eventParameters.put("format", placementTypeString);

        // formatId is stored as its decimal string; the other values go into the HashMap as given,
        // nulls included.
        eventParameters.put("formatId", String.valueOf(formatId));
        eventParameters.put("pageId", pageId);
        eventParameters.put("target", eventParameterTarget);

        AnalyticsHelper.getInstance().logEvent("Preview > Preview with Ids", eventParameters);
    }
}
