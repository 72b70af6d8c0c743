/*
 * Checks the quick preview path from the main drawer entry, through the camera permission and the
 * scan request, to the screen each scan result leads to. The drawer offers the entry only when a
 * back camera is registered. The scan helper starts PreviewActivity and takes the scan intent it
 * launched for a result. It then answers that intent with a built result, so each test sees the
 * activity reacting to that answer. A scanned URL with a sastype query parameter opens the display
 * preview directly, while a plain URL keeps the screen open until a format is chosen in the
 * spinner and the preview button is pressed.
 */
package com.smartadserver.android.dashboard.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.smartadserver.android.dashboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

import static com.smartadserver.android.dashboard.AppStartTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuickPreviewTest {

    private static final String URL = "http://demo.example/creative.html";

    /**
     * Reads the title of each drawer row and returns the position of the quick preview entry, or
     * -1 when no row has it, so the test can assert both absence and presence.
     */
    private static int quickPreviewPosition(MainActivity activity) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (activity.getString(R.string.showcase_menu_quick_preview).equals(ShowcaseDemoTest.text(drawer, i, R.id.tv_title))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void drawerOffersQuickPreviewOnlyWithBackCameraAndADenialShowsUnavailable() {
        // With no camera info registered, the drawer must not offer quick preview.
        assertEquals(-1, quickPreviewPosition(Robolectric.buildActivity(MainActivity.class).setup().get()));

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is registered as back facing, and a fresh MainActivity is built afterwards so
        // that its drawer is built with the camera present.
        ShadowCamera.addCameraInfo(0, back);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int position = quickPreviewPosition(activity);
        assertTrue(position >= 0);

        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, position, 0);
        // Advancing the clock by 400 ms runs tasks the click posted with a delay before the
        // permission request is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // The denial is delivered directly, as the framework would after the user refuses, and the
        // unavailable dialog must be the latest alert.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Quick preview unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** Opens the quick preview and answers its scan with the given result. */
    private static Activity scan(int resultCode, String contents) {
        // The activity launches its scan for a result during setup, so the request is already
        // recorded when it is read on the next line.
        Activity activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        assertEquals(activity.getString(R.string.zxing_prompt), scan.intent.getStringExtra("PROMPT_MESSAGE"));
        // Builds the reply a scanner sends, with the text under SCAN_RESULT and the format under
        // SCAN_RESULT_FORMAT; receiveResult hands it to the activity as the result of that scan
        // request.
        Intent result = new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(activity).receiveResult(scan.intent, resultCode, result);
        return activity;
    }

    @Test
    public void scannedSasTypePicksTheFormatAndOpensThePreview() {
        // Each pair maps the sastype value in the scanned URL to the placement type expected in
        // the launched preview: sastype 1 gives type 0, sastype 2 gives type 1.
        int[][] typeToPlacement = {{1, 0}, {2, 1}};
        for (int[] pair : typeToPlacement) {
            String url = URL + "?sastype=" + pair[0];
            Activity activity = scan(Activity.RESULT_OK, url);
            assertEquals(url, ((TextView) activity.findViewById(R.id.tv_url)).getText().toString());
            BitmapDrawable qrCode = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_qrcode)).getDrawable();
            // The QR bitmap width must equal the dimension value multiplied by display density and
            // truncated to int, for example 150.0 at density 1.5 gives 225.
            assertEquals((int) (activity.getResources().getDimension(R.dimen.preview_qrcode_size) * activity.getResources().getDisplayMetrics().density), qrCode.getBitmap().getWidth());
            Intent preview = shadowOf(activity).getNextStartedActivity();
            assertEquals(PreviewDisplayActivity.class.getName(), preview.getComponent().getClassName());
            assertEquals(pair[1], preview.getIntExtra(PreviewDisplayActivity.INTENT_EXTRA_PLACEMENT_TYPE, -1));
            assertEquals(url, preview.getStringExtra(PreviewDisplayActivity.INTENT_EXTRA_CREATIVE_URL));
            // A sastype result both launches the preview and finishes the scan screen.
            assertTrue(activity.isFinishing());
        }

        // the preview load logs its parameters
        Intent banner = new Intent().putExtra(PreviewDisplayActivity.INTENT_EXTRA_PLACEMENT_TYPE, 0).putExtra(PreviewDisplayActivity.INTENT_EXTRA_CREATIVE_URL, URL);
        // The preview is driven through pause, stop and destroy so that what it logs across its
        // lifecycle is captured before the log is read.
        Robolectric.buildActivity(PreviewDisplayActivity.class, banner).setup().pause().stop().destroy();
        // The collected log is passed to assertTrue as the message, so a failing check prints the
        // whole log.
        String logged = logs("FlurryAgent").toString();
        assertTrue(logged, logged.contains("logEvent Preview > Preview with URL") && logged.contains("format=0") && logged.contains("url=" + URL));
        assertTrue(logged, logged.contains("onPageView, logEvent PreviewDisplay"));
    }

    @Test
    public void emptyOrCancelledScanClosesAndThePreviewButtonOpensTheChosenFormat() {
        // An empty scan result and a cancelled scan both just finish the screen.
        assertTrue(scan(Activity.RESULT_OK, "").isFinishing());
        assertTrue(scan(Activity.RESULT_CANCELED, null).isFinishing());

        // Spinner position to expected target: positions 0 and 1 open the display preview, 2 the
        // list preview, and 3, marked null, sends an ACTION_VIEW intent on the URL itself.
        String[] targets = {PreviewDisplayActivity.class.getName(), PreviewDisplayActivity.class.getName(), PreviewListDisplayActivity.class.getName(), null};
        for (int format = 0; format < targets.length; format++) {
            Activity activity = scan(Activity.RESULT_OK, URL);
            // A plain URL without sastype must leave the screen open so a format can be picked.
            assertFalse(activity.isFinishing());
            ((Spinner) activity.findViewById(R.id.sp_format)).setSelection(format);
            activity.findViewById(R.id.bt_preview).performClick();
            Intent preview = shadowOf(activity).getNextStartedActivity();
            if (targets[format] == null) {
                assertEquals(Intent.ACTION_VIEW, preview.getAction());
                assertEquals(URL, preview.getDataString());
            } else {
                assertEquals(targets[format], preview.getComponent().getClassName());
                assertEquals(URL, preview.getStringExtra(PreviewDisplayActivity.INTENT_EXTRA_CREATIVE_URL));
                // Only the first two positions carry a placement type, and it equals the spinner
                // position.
                if (format < 2) {
                    assertEquals(format, preview.getIntExtra(PreviewDisplayActivity.INTENT_EXTRA_PLACEMENT_TYPE, -1));
                }
            }
            assertTrue(activity.isFinishing());
        }
    }
}
