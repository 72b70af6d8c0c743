package zzdebug;

import android.app.Activity;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import adserver.AdServer;
import adserver.AdTests;

@RunWith(RobolectricTestRunner.class)
public class DebugDTest {
    @Test
    public void debug() throws Exception {
        ShadowLog.stream = System.out;
        AdServer.start();
        System.out.println("proxy " + System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort"));
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final SASBannerView b = new SASBannerView(a);
        a.setContentView(b);
        final Object[] res = new Object[1];
        b.loadAd(1, "x", 15140, true, "", new SASAdView.AdResponseHandler() {
            public void adLoadingCompleted(SASAdElement e) { res[0] = e; System.out.println("OK " + e.getHtml()); }
            public void adLoadingFailed(Exception e) { res[0] = e; e.printStackTrace(System.out); }
        });
        try { AdTests.until("x", () -> res[0] != null); } finally { System.out.println(AdServer.start().requests()); for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) if (t.getKey().getName().startsWith("SAS")) { System.out.println(t.getKey()); for (StackTraceElement el : t.getValue()) System.out.println("  " + el); } }
    }
}
