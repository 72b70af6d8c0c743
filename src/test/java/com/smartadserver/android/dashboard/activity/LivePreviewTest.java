/*
 * Tests the live preview screens: LivePreviewActivity builds start and reset URLs from six form
 * fields and reports bad fields in alert dialogs, and LivePreviewShareActivity shows, copies and
 * sends both URLs. fill writes values into FIELDS by index, so FIELDS, VALID and the bad and
 * errors arrays must keep the same order. Started intents are read back with
 * getNextStartedActivity; turning on checkActivities makes intents that no app handles fail, which
 * is how the no-app paths are reached.
 */
package com.smartadserver.android.dashboard.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.fragment.LivePreviewFragment;
import com.smartadserver.android.library.util.SASUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.smartadserver.android.dashboard.AppStartTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LivePreviewTest {

    /**
     * Order: site id, page id, format id, targeting, insertion id, duration; index 5 is the
     * duration.
     */
    private static final int[] FIELDS = {R.id.site_id_edit, R.id.page_id_edit, R.id.format_id_edit, R.id.targeting_edit, R.id.insertion_id_edit, R.id.preview_duration_edit};
    /**
     * A duration of 90 is above the 60 minute cap, so the valid set also checks capping.
     */
    private static final String[] VALID = {"123", "456", "789", "sport", "42", "90"};

    /**
     * values must have at least FIELDS.length entries; extra entries are ignored.
     */
    private static void fill(Activity activity, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    /**
     * The screens report validation and launch errors in alert dialogs, so the latest dialog's
     * message is what the tests compare.
     */
    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void startResetAndShareBuildTheUrlsAndFieldsComeBack() throws Exception {
        ActivityController<LivePreviewActivity> controller = Robolectric.buildActivity(LivePreviewActivity.class).setup();
        Activity activity = controller.get();
        // every screen logs its page view and description when it resumes
        assertTrue(logs("FlurryAgent").toString().contains("onPageView, logEvent Live Preview"));

        fill(activity, VALID);
        activity.findViewById(R.id.start_preview_button).performClick();
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, start.getAction());
        // the duration is capped at 60 minutes and given in seconds
        String signature = SASUtil.getSHA256Hash("123456789sport423600PARTNER_KEY_PLACEHOLDER");
        // The site id goes into the scheme, sas123, and the other fields into the query.
        String prefix = "sas123://preview?pid=456&fid=789&t=sport&iid=42&s=" + signature + "&d=3600&e=";
        assertTrue(start.getDataString(), start.getDataString().startsWith(prefix) && start.getDataString().endsWith("&v=1"));
        long expiry = Long.parseLong(start.getData().getQueryParameter("e"));
        // The expiry e is in Unix seconds, ten days ahead: now / 1000 + 864000, with 60 s of
        // slack.
        assertTrue(Math.abs(expiry - (System.currentTimeMillis() / 1000 + 10 * 24 * 3600)) < 60);

        activity.findViewById(R.id.reset_live_preview_button).performClick();
        // The reset URL carries only the site's scheme and the version.
        assertEquals("sas123://previewresetall?v=1", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.share_preview_url_button).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(LivePreviewShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra(LivePreviewFragment.START_PREVIEW_URL).startsWith(prefix));
        assertEquals("sas123://previewresetall?v=1", share.getStringExtra(LivePreviewFragment.RESET_PREVIEW_URL));

        // Destroying the screen and building a new one shows the fields are restored from storage,
        // not kept by the activity instance; the duration comes back as 60, the capped value.
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(LivePreviewActivity.class).setup().get();
        for (int i = 0; i < FIELDS.length; i++) {
            assertEquals(i == 5 ? "60" : VALID[i], ((EditText) activity.findViewById(FIELDS[i])).getText().toString());
        }

        // nothing can open the URL
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.start_preview_button).performClick();
        assertEquals(activity.getString(R.string.live_preview_app_not_installed_error, "123"), dialogMessage());
    }

    @Test
    public void eachInvalidFieldGivesItsOwnError() {
        Activity activity = Robolectric.buildActivity(LivePreviewActivity.class).setup().get();
        // Bad values: a negative site id, an empty page id, a non-numeric format id, an empty
        // insertion id and a zero duration; targeting has none.
        String[] bad = {"-1", "", "x", "", "", "0"};
        String[] errors = {"Invalid site id. Must be a positive integer", "Invalid page id", "Invalid format id. Must be a positive integer",
                null, "Invalid insertion id. Must be a positive integer", "Invalid duration. Must be a strictly positive integer"};
        for (int i = 0; i < FIELDS.length; i++) {
            if (errors[i] == null) {
                continue; // the targeting may be empty
            }
            // Each round starts from a copy of the valid set so only one field is wrong and the
            // dialog must show that field's message.
            String[] values = VALID.clone();
            values[i] = bad[i];
            fill(activity, values);
            activity.findViewById(R.id.start_preview_button).performClick();
            assertEquals(errors[i], dialogMessage());
        }
        // Reset checks the site id with its own message: "abc" is not an integer at all, unlike
        // the negative value above.
        fill(activity, "abc", "456", "789", "", "42", "5");
        activity.findViewById(R.id.reset_live_preview_button).performClick();
        assertEquals("Invalid site id. Must be a valid integer", dialogMessage());
    }

    @Test
    public void shareShowsCopiesAndSendsBothUrls() {
        String start = "sas1://preview?pid=2&v=1";
        String reset = "sas1://previewresetall?v=1";
        // Every value is passed as a string extra; the email subject uses the insertion and site
        // ids, and the SMS body uses them all.
        Intent intent = new Intent().putExtra(LivePreviewFragment.START_PREVIEW_URL, start).putExtra(LivePreviewFragment.RESET_PREVIEW_URL, reset)
                .putExtra(LivePreviewFragment.INSERTION_ID, "9").putExtra(LivePreviewFragment.SITE_ID, "1").putExtra(LivePreviewFragment.PAGE_ID, "2")
                .putExtra(LivePreviewFragment.FORMAT_ID, "3").putExtra(LivePreviewFragment.TARGET, "t").putExtra(LivePreviewFragment.DURATION, "5");
        Activity activity = Robolectric.buildActivity(LivePreviewShareActivity.class, intent).setup().get();
        assertEquals(start, ((TextView) activity.findViewById(R.id.start_preview_url_label)).getText().toString());
        assertEquals(reset, ((TextView) activity.findViewById(R.id.stop_preview_url_label)).getText().toString());

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        activity.findViewById(R.id.start_url_copy_button).performClick();
        assertEquals(start, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.stop_url_copy_button).performClick();
        assertEquals(reset, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // One resolve info is enough to make an intent resolvable; it is registered for mailto
        // first and for smsto later.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.example";
        mailApp.activityInfo.name = "mail.example.Compose";
        // Registering a handler for mailto lets the email intent resolve once checkActivities is
        // turned on below.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        activity.findViewById(R.id.share_by_email_button).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:", email.getDataString());
        assertEquals(activity.getString(R.string.live_preview_email_subject, "9", "1"), email.getStringExtra(Intent.EXTRA_SUBJECT));
        Spanned html = (Spanned) email.getCharSequenceExtra(Intent.EXTRA_TEXT);
        URLSpan[] links = html.getSpans(0, html.length(), URLSpan.class);
        // The email body is HTML, so both URLs arrive as link spans, the start URL first.
        assertEquals(2, links.length);
        assertEquals(start, links[0].getURL());
        assertEquals(reset, links[1].getURL());

        // no app takes SMS here: nothing is started
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.share_by_sms_button).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), mailApp);
        activity.findViewById(R.id.share_by_sms_button).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:", sms.getDataString());
        // The plain SMS template is filled with start URL, insertion, site, page, format, target,
        // duration and reset URL, in that order.
        assertEquals(activity.getString(R.string.live_preview_email_template_plain, start, "9", "1", "2", "3", "t", "5", reset), sms.getStringExtra("sms_body"));
    }
}
