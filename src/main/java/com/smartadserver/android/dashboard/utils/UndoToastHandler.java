package com.smartadserver.android.dashboard.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.model.UniqueItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Class handling the Undo Toast in the showcase application
 *
 */
public class UndoToastHandler {

    /**
     * Listener to notify the undo toast events to the fragment using this one
     */
    private WeakReference<UndoToastHandlerListener> mListenerReference;

    /**
     * The temporary stored items to be discarded
     */
    private ArrayList<UniqueItem> mDeletedItems;

    /**
     * The LinearLayout containing the undo toast
     */
    private LinearLayout mLinearLayoutUndoToast;

    /**
     * The TextView containing the status of the toast
     */
    private TextView mTextViewUndoToastStatus;

    /**
     * Constructor with a Listener, used to notified relevant undo events to the caller fragment
     *
     * @param fragmentListener Listener of undo events
     */
    public UndoToastHandler(UndoToastHandlerListener fragmentListener) {
        // Weak reference so a destroyed fragment can be collected. Every use goes through
        // getUndoToastHandlerListener and checks for null.
        mListenerReference = new WeakReference<>(fragmentListener);
    }

    /**
     * Bind UndoToast's controls
     *
     * @param view The view to retrieve the subviews of the Undo Toast
     */
    public void bindUndoToastViews(View view) {

        // Must run before deleteItem, discardDeletedItemsForever or a cancel, because
        // updateUndoToast uses these views directly.
        mLinearLayoutUndoToast = (LinearLayout) view.findViewById(R.id.ll_undo_toast);
        mTextViewUndoToastStatus = (TextView) view.findViewById(R.id.tv_undo_toast_status);

        final Button buttonUndoToastCancel = (Button) view.findViewById(R.id.bt_undo_toast_cancel);
        buttonUndoToastCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // retrieve the deleted item(s) from the cache
                restoreDeletedItems();
                // The listener hears of the cancel only after every item has been reported
                // restored and the list emptied.
                UndoToastHandlerListener listener = getUndoToastHandlerListener();
                if (listener != null) {
                    listener.onCancelButtonClicked(UndoToastHandler.this);
                }
            }
        });
    }

    /**
     * Trigger final deletion of all items marked to be deleted
     */
    public void discardDeletedItemsForever() {
        UndoToastHandlerListener listener = getUndoToastHandlerListener();
        if (listener != null) {
            // The listener gets the live list, which may be null if nothing was ever deleted. It
            // is cleared right after, so the listener must copy any items it keeps.
            listener.onPurgeAllItems(this, mDeletedItems);
        }

        if (mDeletedItems != null) {
            mDeletedItems.clear();
        }

        updateUndoToast();
    }

    /**
     * Delete the selected items and eventually displays an Undo Toast.
     * The user will be able to undo the deletion if he pressed the cancel button
     *
     * @param deletedItem the UniqueItem corresponding to the deleted item
     */
    public void deleteItem(UniqueItem deletedItem) {
        // Stored before the listener is told, so the count passed to updateStatusText already
        // includes this item.
        storeDeletedItem(deletedItem);
        UndoToastHandlerListener listener = getUndoToastHandlerListener();
        if (listener != null) {
            listener.onItemDeleted(this, deletedItem);
        }

        updateUndoToast();
    }


    /**
     * Set the status of the UndoToast
     *
     * @param status The new status to be displayed
     */
    private void setUndoToastStatus(String status) {
        mTextViewUndoToastStatus.setText(status);
    }

    /**
     * Stored a deleted item into cache
     *
     * @param item The item to be stored
     */
    private void storeDeletedItem(UniqueItem item) {
        if (mDeletedItems == null) {
            mDeletedItems = new ArrayList<UniqueItem>();
        }

        mDeletedItems.add(item);
    }

    /**
     * Return the number of items to be deleted
     *
     * @return the number of items to be deleted
     */
    private int numberOfItemsToDelete() {
        return (mDeletedItems == null) ? 0 : mDeletedItems.size();
    }

    /**
     * Restore the deleted items
     */
    private void restoreDeletedItems() {

        // notify the listener of each restored item
        if (mDeletedItems != null) {
            // Items are reported one by one, in the order they were deleted.
            for (UniqueItem deletedItem : mDeletedItems) {
                UndoToastHandlerListener listener = getUndoToastHandlerListener();
                if (listener != null) {
                    listener.onItemRestored(this, deletedItem);
                }
            }

            // Cleared only after all notifications, then the toast is hidden because the count is
            // now 0.
            mDeletedItems.clear();
            updateUndoToast();
        }
    }

    /**
     * Show/hide the undo toast
     *
     * @param visible true to make it visible, false otherwise
     */
    private void setUndoToastVisible(boolean visible) {

        boolean isViewGone = (mLinearLayoutUndoToast.getVisibility() == View.GONE);
        // Acts only when the current state differs from the requested one, so repeated calls do
        // not restart the fade.
        if (isViewGone != !visible) {
            if (visible) {
                // undo toast is hidden, make it visible
                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                alphaAnimation.setDuration(Constant.UNDO_TOAST_FADE_ANIMATION_DURATION);
                // The view becomes visible at once and fades in over
                // UNDO_TOAST_FADE_ANIMATION_DURATION, 400 ms.
                mLinearLayoutUndoToast.setAnimation(alphaAnimation);
                mLinearLayoutUndoToast.setVisibility(View.VISIBLE);
            } else {
                // undo toast is visible, make it hidden
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setDuration(Constant.UNDO_TOAST_FADE_ANIMATION_DURATION);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The view stays VISIBLE during the 400 ms fade-out and becomes GONE only
                        // when it ends.
                        mLinearLayoutUndoToast.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mLinearLayoutUndoToast.setAnimation(alphaAnimation);
            }
        }
    }

    /**
     * Show or hide the UndoToast depending on the number of items to delete to update the status of the UndoToast
     */
    private void updateUndoToast() {

        if (numberOfItemsToDelete() == 0) {
            // no more items to delete
            setUndoToastVisible(false);
        }
        else {
            // there are items to delete
            setUndoToastVisible(true);
            UndoToastHandlerListener listener = getUndoToastHandlerListener();
            if (listener != null) {
                // Without a live listener the status text is left as it was.
                setUndoToastStatus(listener.updateStatusText(this, numberOfItemsToDelete()));
            }
        }
    }

    /**
     * Get an instance of the listener or null if not set or destroyed
     * @return an instance of the listener or null if not set or destroyed
     */
    private UndoToastHandlerListener getUndoToastHandlerListener() {
        return mListenerReference != null ? mListenerReference.get() : null;
    }
}
