package com.smartadserver.android.dashboard.utils;

import com.smartadserver.android.dashboard.model.UniqueItem;

import java.util.ArrayList;

/**
 * Listener used to specify each item to be deleted in the List
 */

public interface UndoToastHandlerListener {

    /**
     * Called each time cancel button is clicked
     *
     * @param undoToastHandler the calling UndoToastHandler
     */
    void onCancelButtonClicked(UndoToastHandler undoToastHandler);

    /**
     * Called so that the Undo Toast status line is updated according to the number of pending deleted items
     *
     * @param undoToastHandler the calling UndoToastHandler
     * @param numberOfItems the number of items pending to be deleted
     * @return the status that should be displayed in the toast
     */
    String updateStatusText(UndoToastHandler undoToastHandler, int numberOfItems);

    /**
     * Called when an item is deleted temporarily
     *
     * @param undoToastHandler the calling UndoToastHandler
     * @param deletedItem the deleted UniqueItem
     */
    void onItemDeleted(UndoToastHandler undoToastHandler, UniqueItem deletedItem);

    /**
     * Called when an item is restored
     *
     * @param undoToastHandler the calling UndoToastHandler
     * @param restoredItem the restored UniqueItem
     */
    void onItemRestored(UndoToastHandler undoToastHandler, UniqueItem restoredItem);

    /**
     * Called when all items are to be deleted forever
     *
     * @param undoToastHandler the calling UndoToastHandler
     * @param itemsToDelete the items to be deleted forever
     */
    void onPurgeAllItems(UndoToastHandler undoToastHandler, ArrayList<UniqueItem> itemsToDelete);
}
