// Stand-in for the Fabric SDK bootstrap (not served by any registry): starts the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * A service started by {@link #with(Context, Kit...)}.
     */
    public interface Kit {
        void start(Context context);
    }

    /**
     * Starts each kit with the application context.
     */
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.start(context.getApplicationContext());
        }
    }
}
