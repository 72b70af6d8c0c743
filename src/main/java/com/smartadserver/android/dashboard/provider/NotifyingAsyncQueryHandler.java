package com.smartadserver.android.dashboard.provider;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Runs content provider queries on a worker thread and hands each result cursor to the listener
 * on the thread that created this handler.
 */
public class NotifyingAsyncQueryHandler extends AsyncQueryHandler {

    /**
     * Receives the cursor of a completed query. The listener owns the cursor and closes it.
     */
    public interface AsyncQueryListener {
        void onQueryComplete(int token, Object cookie, Cursor cursor);
    }

    private final AsyncQueryListener mListener;

    public NotifyingAsyncQueryHandler(ContentResolver resolver, AsyncQueryListener listener) {
        super(resolver);
        mListener = listener;
    }

    /**
     * Starts a query with token 0 and no cookie.
     */
    public void startQuery(Uri uri, String[] projection, String selection, String[] selectionArgs,
                           String orderBy) {
        startQuery(0, null, uri, projection, selection, selectionArgs, orderBy);
    }

    /**
     * Posts the result to this handler's looper, so the listener gets it later even where the
     * query itself answers at once.
     */
    @Override
    protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onQueryComplete(token, cookie, cursor);
            }
        });
    }
}
