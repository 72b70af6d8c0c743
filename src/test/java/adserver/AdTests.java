package adserver;

import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.smartadserver.android.dashboard.adapter.BannerListViewHolder;
import com.smartadserver.android.dashboard.model.DemoItem;
import com.smartadserver.android.dashboard.model.PlacementItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the ad screens: waiting for work that ends on the main thread after background
 * work (HTTP calls to the ad server stand-in, tasks), reading the creative shown, making showcase
 * placements.
 */
public final class AdTests {

    private AdTests() {
    }

    /**
     * Runs the main looper until condition holds, failing after 10 seconds.
     */
    public static void until(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /**
     * @return the creative last loaded in the first WebView under view, or null.
     */
    public static String creative(View view) {
        WebView webView = find(view, WebView.class);
        ShadowWebView.LoadDataWithBaseURL data = webView != null ? shadowOf(webView).getLastLoadDataWithBaseURL() : null;
        return data != null ? data.data : null;
    }

    /**
     * @return the holder of the row at position of list, once that row is a banner showing its creative.
     */
    public static BannerListViewHolder bannerRow(final RecyclerView list, final int position) {
        until("banner at row " + position, () -> list.findViewHolderForAdapterPosition(position) instanceof BannerListViewHolder
                && creative(((BannerListViewHolder) list.findViewHolderForAdapterPosition(position)).banner) != null);
        return (BannerListViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /**
     * @return the first view of that type in the tree under view (view included), or null.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * @return an intent opening activity on a placement of the showcase demo (site 57477), with the
     * extras that the showcase screens read.
     */
    public static Intent placementIntent(Class<?> activity, String name, String pageId, int formatId, int type) {
        MatrixCursor demo = new MatrixCursor(new String[]{"_id", "name", "site_id", "base_url", "is_showcase", "is_deleted"});
        demo.addRow(new Object[]{1, "Showcase", 57477, "http://showcase.example/", "1", "0"});
        demo.moveToFirst();
        MatrixCursor placement = new MatrixCursor(new String[]{"_id", "name", "page_id", "format_id", "target", "type", "demo", "is_deleted"});
        placement.addRow(new Object[]{1, name, pageId, formatId, "", type, 1, "0"});
        placement.moveToFirst();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity)
                .putExtra("com.smartadserver.android.dashboard.intentExtraDemoItem", DemoItem.fromCursor(demo))
                .putExtra("com.smartadserver.android.dashboard.intentExtraPlacementItem", PlacementItem.fromCursor(placement));
        demo.close();
        placement.close();
        return intent;
    }
}
