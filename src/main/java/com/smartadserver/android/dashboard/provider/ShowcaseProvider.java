package com.smartadserver.android.dashboard.provider;

import android.net.Uri;

import com.smartadserver.android.dashboard.model.DemoModel;
import com.smartadserver.android.dashboard.model.PlacementModel;

import edu.mit.mobile.android.content.ForeignKeyDBHelper;
import edu.mit.mobile.android.content.ProviderUtils;
import edu.mit.mobile.android.content.QuerystringWrapper;
import edu.mit.mobile.android.content.SimpleContentProvider;

/**
 * The provider which handles creating the database and serving requests.
 *
 */
public class ShowcaseProvider extends SimpleContentProvider {
    /**
     * The authority is the unique name for this content provider.
     */
    public static final String AUTHORITY = "com.smartadserver.android.dashboard.provider.showcaseprovider";

    /**
     * Passed to SimpleContentProvider as the database version. Raise it when a model's columns
     * change.
     */
    private static final int DB_VERSION = 1;

    public static final String SEARCH_PATH = null;
    public static final Uri SEARCH = ProviderUtils.toContentUri(AUTHORITY, getSearchPath(SEARCH_PATH));

    /**
     * Setup the content paths.
     */
    public ShowcaseProvider() {
        super(AUTHORITY, DB_VERSION);

        // Create the helpers for the content paths below

        final ShowcaseDBHelper demoHelper = new ShowcaseDBHelper(DemoModel.class);
        final QuerystringWrapper demos = new QuerystringWrapper(demoHelper);

        // Placements are children of demos, linked through the PlacementModel.DEMO column.
        final ForeignKeyDBHelper placements = new ForeignKeyDBHelper(DemoModel.class, PlacementModel.class, PlacementModel.DEMO);

        // Associate the paths to their respective DBHelpers.

        addDirAndItemUri(demos, "demo");
        // Serves "demo/<id>/placement" and "demo/<id>/placement/<id>", the shapes built by
        // PlacementModel's uri methods.
        addChildDirAndItemUri(placements, "demo", PlacementModel.PATH);

        // Same helper on "demo/_all/placement", so placements of every demo can be queried or
        // purged together.
        addDirAndItemUri(placements, PlacementModel.PATH_ALL_PLACEMENTS);
    }
}
