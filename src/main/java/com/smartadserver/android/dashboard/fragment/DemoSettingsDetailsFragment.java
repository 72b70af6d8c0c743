/*
 * Edits one demo: its name and site id fields, plus the list of its placements loaded
 * asynchronously from a content provider. A demo arrives through setDemoItem or saved-state
 * restore. That call fills the fields, queries the demo's non-deleted placements and refreshes the
 * options menu. onQueryComplete then rebuilds mPlacementItems, which the inner adapter and click
 * listener read directly. Placement deletes go through an UndoToastHandler whose callbacks flag,
 * unflag or purge rows. Pending deletions are committed on pause, before adding a placement and on
 * save. Field edits reach the database only through saveCurrentDemo, which runs when the activity
 * finishes or saveDemoItem is called.
 */
package com.smartadserver.android.dashboard.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.activity.DemoSettingsPlacementActivity;
import com.smartadserver.android.dashboard.fragment.utils.AbstractCommonFragment;
import com.smartadserver.android.dashboard.model.DemoItem;
import com.smartadserver.android.dashboard.model.DemoModel;
import com.smartadserver.android.dashboard.model.PlacementItem;
import com.smartadserver.android.dashboard.model.PlacementModel;
import com.smartadserver.android.dashboard.model.UniqueItem;
import com.smartadserver.android.dashboard.provider.NotifyingAsyncQueryHandler;
import com.smartadserver.android.dashboard.utils.UndoToastHandler;
import com.smartadserver.android.dashboard.utils.UndoToastHandlerListener;

import java.util.ArrayList;

public class DemoSettingsDetailsFragment extends AbstractCommonFragment implements
		NotifyingAsyncQueryHandler.AsyncQueryListener, UndoToastHandlerListener {

	/**
	 * Bundle key under which the current demo is kept as a Parcelable across recreation.
	 */
	private static final String SAVED_INSTANCE_DEMO_ITEM = "com.smartadserver.android.dashboard.savedInstanceDemoItem";

	// UI elements
	private EditText mEditTextName;
	private EditText mEditTextSiteId;
	private ListView mListViewPlacements;
	/**
	 * Shown when the placement query returns no rows.
	 */
	private TextView mTextViewPlacementsPlaceholder;
	/**
	 * Shown when no demo is set; updateInterface hides it once one is.
	 */
	private TextView mTextViewPlaceholder;

	private NotifyingAsyncQueryHandler mQueryHandler;
	/**
	 * Placements of the current demo, replaced by a new list on each query result; adapter and
	 * click listener index it by list position.
	 */
	private ArrayList<PlacementItem> mPlacementItems;
	/**
	 * Null until set or restored; while null, no placement query runs and the add-placement menu
	 * item stays hidden.
	 */
	private DemoItem mDemoItem;

	private UndoToastHandler mUndoToastHandler;

	@Override
	protected String fragmentDescription() {

		// Stays empty with no demo, giving just the base string; a demo named "Test" gives
		// "DemoSettingsDetails > Test".
		String itemTitle = "";
		if (mDemoItem != null) {
			itemTitle = " > " + mDemoItem.getName(getActivity());
		}
		return "DemoSettingsDetails" + itemTitle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
		setHasOptionsMenu(true);
		View v = inflater.inflate(R.layout.fragment_demo_settings_details,
				null);

		// Created before bindViews so the adapter's getCount has a list to read from the start.
		mPlacementItems = new ArrayList<PlacementItem>();

		mQueryHandler = new NotifyingAsyncQueryHandler(getActivity()
				.getContentResolver(), this);
		mUndoToastHandler = new UndoToastHandler(this);

		bindViews(v);

		// Must follow bindViews and handler creation, since setDemoItem writes into the EditTexts
		// and queries through mQueryHandler.
		restoreInstanceState(savedInstanceState);
		// Shows an empty list until the asynchronous query started by the restore, if any,
		// delivers rows.
		setupPlacementItems(null);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null demo is stored as null and restoreInstanceState then leaves the fragment empty.
		outState.putParcelable(SAVED_INSTANCE_DEMO_ITEM, mDemoItem);
	}

	private void restoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mDemoItem = savedInstanceState.getParcelable(SAVED_INSTANCE_DEMO_ITEM);
		}
		
		// Goes through setDemoItem so fields, placement query and menu are all refreshed for the
		// restored item.
		if (mDemoItem != null)
			setDemoItem(mDemoItem);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-queries on every resume so placements changed in the placement screen show up on
		// return.
		fetchPlacements();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Fields are written back only when the hosting activity is finishing; a pause that keeps
		// it alive saves nothing.
		if (getActivity().isFinishing()) {
			saveCurrentDemo();
		}
		// Makes pending deletions permanent once the fragment leaves the foreground.
		mUndoToastHandler.discardDeletedItemsForever();
	}

	// UI BINDING

	private void bindViews(View v) {
		mEditTextName = (EditText) v.findViewById(R.id.et_demo_name);
		mEditTextSiteId = (EditText) v.findViewById(R.id.et_demo_site_id);

		// Placement List View
		mListViewPlacements = (ListView) v.findViewById(R.id.lv_items);
		mListViewPlacements
				.setAdapter(new PlacementItemAdapter(this.getActivity()));
		mListViewPlacements.setOnItemClickListener(new PlacementItemClickListener());
		mTextViewPlacementsPlaceholder = (TextView) v
				.findViewById(R.id.lv_items_placeholder);
		// Hidden until the first query result shows whether the list is empty.
		mTextViewPlacementsPlaceholder.setVisibility(View.GONE);

		mTextViewPlaceholder = (TextView) v
				.findViewById(R.id.tv_demo_details_placeholder);
		mTextViewPlacementsPlaceholder.setVisibility(View.GONE);
		
		// The undo toast views sit in this fragment's layout and must be bound before any delete.
		mUndoToastHandler.bindUndoToastViews(v);
	}

	// MENU HANDLING

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.demo_placements_list_menu, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Adding a placement needs the demo id, so the item is offered only once a demo is set.
		if (mDemoItem != null) {
			menu.findItem(R.id.add_placement).setVisible(true);
		} else {
			menu.findItem(R.id.add_placement).setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.add_placement:
			// Pending deletions become permanent before the new row is inserted.
			mUndoToastHandler.discardDeletedItemsForever();
			createNewPlacementItem();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	private void createNewPlacementItem() {
		// mDemoItem is non-null here because the menu item is hidden otherwise; the re-query then
		// shows the new default row.
		PlacementModel.insertDefault(getActivity(), mDemoItem.getId());
		fetchPlacements();
	}

	private void setupPlacementItems(Cursor insertionsCursor) {

		// A fresh list each time; a null cursor, as from onCreateView, leaves it empty. Rows are
		// read from the cursor's current position onward.
		mPlacementItems = new ArrayList<PlacementItem>();

		if (insertionsCursor != null) {
			while (insertionsCursor.moveToNext()) {
				mPlacementItems
						.add(PlacementItem.fromCursor(insertionsCursor));
			}
		}

		BaseAdapter adapter = (BaseAdapter) mListViewPlacements.getAdapter();
		adapter.notifyDataSetChanged();
	}

	// STATE HANDLING

	public DemoItem getDemoItem() {
		return mDemoItem;
	}

	/**
	 * Also called by the list fragment in two-pane mode. Passing null shows the placeholder, skips
	 * the query and hides the add item, while the fields and placement list keep their previous
	 * content. Needs bound views and an attached activity.
	 */
	public void setDemoItem(DemoItem demoItem) {
		mDemoItem = demoItem;
		updateInterface();
		fetchPlacements();
		getActivity().invalidateOptionsMenu();
	}
	
	/**
	 * Used before switching to another demo: writes the fields back, then commits pending
	 * deletions.
	 */
	public void saveDemoItem() {
		saveCurrentDemo();
		mUndoToastHandler.discardDeletedItemsForever();
	}

	// UI UPDATE

	private void updateInterface() {
		if (mDemoItem != null) {
			// An invalid stored value shows as an empty field, not as the stored text.
			if (mDemoItem.isNameValid()) {
				mEditTextName.setText(mDemoItem.getName(getActivity()));
			} else {
				mEditTextName.setText("");
			}
			if (mDemoItem.isSiteIdValid()) {
				// Shown as decimal text, the same form saveCurrentDemo parses back.
				mEditTextSiteId.setText(String.valueOf(mDemoItem.getSiteId()));
			} else {
				mEditTextSiteId.setText("");
			}

			mTextViewPlaceholder.setVisibility(View.GONE);
		} else {
			mTextViewPlaceholder.setVisibility(View.VISIBLE);
		}
	}

	// DATA FETCHING

	private void fetchPlacements() {
		if (mDemoItem != null) {
			// Selects only this demo's rows with is_deleted = 0, so a placement awaiting undo is
			// already left out. For demo id 7 the arguments are {"7", "0"}. The result arrives in
			// onQueryComplete.
			mQueryHandler.startQuery(PlacementModel.ALL_PLACEMENTS, PlacementModel.CONTENT_PROJECTION, "demo = ? AND is_deleted = ?" , 
					new String[] { String.valueOf(mDemoItem.getId()), "0"} , null);
		}
	}

	// QUERY CALLBACK

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// The cursor is fully copied into mPlacementItems before closing, so the list no longer
		// depends on it and getCount sees the new rows.
		setupPlacementItems(cursor);
		cursor.close();
		if (mListViewPlacements.getCount() == 0) {
			mTextViewPlacementsPlaceholder.setVisibility(View.VISIBLE);
		} else {
			mTextViewPlacementsPlaceholder.setVisibility(View.GONE);
		}

		PlacementItemAdapter adapter = (PlacementItemAdapter) mListViewPlacements
				.getAdapter();
		adapter.notifyDataSetChanged();
	}
	
	private void saveCurrentDemo() {
		if (mDemoItem != null) {
			String name = mEditTextName.getText().toString();
			// -1 marks an empty, non-numeric or out-of-int-range entry; it fails the siteId >= 0
			// check, so "" or "abc" leads to the invalid toast.
			int siteId = -1;
			try {
				siteId = Integer.valueOf(mEditTextSiteId.getText().toString());
			} catch (NumberFormatException e) {	}

			// Base URL and showcase flag are not editable here, so the stored values are written
			// back unchanged.
			String baseUrl = mDemoItem.getBaseUrl();
			boolean isShowcase = mDemoItem.isShowcase();

			if (isDemoValid(name, siteId, baseUrl)) {
				DemoModel.updateById(getActivity(), mDemoItem.getId(), name, siteId,
						baseUrl, isShowcase);
			} else {
				// Nothing is written when invalid; the stored values stay as they were.
				Toast.makeText(
						this.getActivity(),
						this.getActivity().getString(
								R.string.demo_settings_details_toast_invalid_demo),
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private boolean isDemoValid(String name, int siteId, String baseUrl) {
		// All three must hold: non-empty name, site id of 0 or more, and a non-null, non-empty
		// base URL.
		return (name.length() > 0 && siteId >= 0 && baseUrl != null && baseUrl
				.length() > 0);
	}

	// ADAPTER

	class PlacementItemAdapter extends BaseAdapter {

		/**
		 * The only view type; ITEM_ID_COUNT is the number of view types reported.
		 */
		private static final int ITEM_ID_ENTRY = 0;
		private static final int ITEM_ID_COUNT = 1;

		private final Context mContext;
		private final LayoutInflater mInflater;

		public PlacementItemAdapter(Context context) {
			super();

			mContext = context;
			mInflater = LayoutInflater.from(mContext);			
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getCount() {
			// Reads the outer field at call time, so swapping the list and calling
			// notifyDataSetChanged is enough.
			return mPlacementItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mPlacementItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return this.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return ITEM_ID_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			return ITEM_ID_ENTRY;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View resultView = convertView;

			final int type = this.getItemViewType(position);
			final PlacementItem item = (PlacementItem) getItem(position);

			PlacementItemHolder holder;
			// Inflates only when no recycled view is offered; the holder caches the child views in
			// the row's tag.
			if (resultView == null) {
				holder = new PlacementItemHolder();
				if (type == ITEM_ID_ENTRY) {
					resultView = mInflater.inflate(
							R.layout.item_placement_demo_settings_list, null);
					holder.name = (TextView) resultView
							.findViewById(R.id.tv_name);
					holder.delete = (ImageButton) resultView
							.findViewById(R.id.btn_delete);
					resultView.setTag(holder);
				}
			} else {
				// With a single view type, every recycled view carries a holder set in the inflate
				// branch.
				holder = (PlacementItemHolder) resultView.getTag();
			}

			holder.name.setText(item
					.getName(DemoSettingsDetailsFragment.this.getActivity()));
			// Replaced on every bind, so a recycled row deletes the item it now shows, not the one
			// it was built for.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					// The undo handler takes over the deletion; the re-query leaves out rows
					// already flagged as deleted.
					mUndoToastHandler.deleteItem(item);
					fetchPlacements();
				}
			});

			return resultView;
		}
	}

	/**
	 * Views of one placement row, kept in its tag to avoid repeated findViewById calls.
	 */
	class PlacementItemHolder {
		public TextView name;
		public ImageButton delete;
	}

	private class PlacementItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Position indexes mPlacementItems in the adapter's order; the placement goes to the
			// editor as an Intent extra.
			Intent intent = new Intent(DemoSettingsDetailsFragment.this
					.getActivity(),
					DemoSettingsPlacementActivity.class);
			intent.putExtra(
					DemoSettingsPlacementActivity.INTENT_EXTRA_PLACEMENT_ITEM,
					mPlacementItems.get(position));
			startActivity(intent);
		}

	}
	
	/**
	 * Undo pressed: reload so restored placements appear again.
	 */
	@Override
	public void onCancelButtonClicked(UndoToastHandler undoToastHandler) {
		// refresh placements from database
		fetchPlacements();
	}

	/**
	 * Soft delete: the row stays in the database, flagged by demo and id. The cast holds because
	 * deleteItem is only given PlacementItems here.
	 */
	@Override
	public void onItemDeleted(UndoToastHandler undoToastHandler,
			UniqueItem item) {
		// mark the placement as deleted
		PlacementModel.deleteById(getActivity(), ((PlacementItem)item).getDemo(), item.getId());
	}

	/**
	 * Clears the flag so the next fetch shows the placement again.
	 */
	@Override
	public void onItemRestored(UndoToastHandler undoToastHandler,
			UniqueItem item) {
		// unmark the placement as deleted
		PlacementModel.restoreById(getActivity(), ((PlacementItem)item).getDemo(), item.getId());
	}

	/**
	 * The purge call takes no item list, so which rows go is decided by the deleted flag in the
	 * database.
	 */
	@Override
	public void onPurgeAllItems(UndoToastHandler undoToastHandler,
			ArrayList<UniqueItem> allDeletedItems) {
		// purge deleted placements from the database
		PlacementModel.purgeDeletedPlacements(getActivity());		
	}

	/**
	 * Count picks the plural form and is also its format argument; 3 selects the plural text with
	 * "3" filled in.
	 */
	@Override
	public String updateStatusText(UndoToastHandler undoToastHandler,
			int numberOfUndoableItems) {
		return getActivity().getResources().getQuantityString(
				R.plurals.demo_settings_details_undo_toast_status,
				numberOfUndoableItems, numberOfUndoableItems);
	}
}
