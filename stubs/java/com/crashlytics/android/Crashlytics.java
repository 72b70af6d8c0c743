// Stand-in for the Crashlytics crash reporting kit (not served by any registry): records each
// uncaught exception to a file in the app's files dir, then hands it on to the previous handler.
package com.crashlytics.android;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import io.fabric.sdk.android.Fabric;

public class Crashlytics implements Fabric.Kit {

    /**
     * Directory (in the app's files dir) holding one file per recorded crash.
     */
    public static final String CRASH_DIR = "crashes";

    private static volatile Context sContext;

    private static Thread.UncaughtExceptionHandler sPreviousHandler;

    private static boolean sInstalled;

    private static final Thread.UncaughtExceptionHandler HANDLER = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            record(thread, throwable);
            if (sPreviousHandler != null) {
                sPreviousHandler.uncaughtException(thread, throwable);
            } else {
                // what the JVM does when no handler is set
                System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                throwable.printStackTrace();
            }
        }
    };

    @Override
    public void start(Context context) {
        synchronized (Crashlytics.class) {
            sContext = context;
            // installed once: a later start only points the reports at the new context
            if (!sInstalled) {
                sInstalled = true;
                sPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(HANDLER);
            }
        }
    }

    private static void record(Thread thread, Throwable throwable) {
        File dir = new File(sContext.getFilesDir(), CRASH_DIR);
        dir.mkdirs();
        File file = new File(dir, "crash-" + System.currentTimeMillis() + ".txt");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println("Thread: " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            // nothing more can be done while the process is going down
        }
    }
}
