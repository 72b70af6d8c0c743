/*
 * Lists the non-deleted, non-showcase demos loaded asynchronously and lets the user add, delete
 * with undo, and open them. Opening depends on layout. If a details fragment sits in this layout,
 * its demo is saved, the list re-queried, and the clicked demo handed over through pendingOpening
 * once results arrive. Otherwise a details activity starts with the demo as an extra. Deleting
 * flags the row, undo clears the flag, purging removes flagged rows, and in two-pane mode a delete
 * also empties the details pane.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.activity.DemoSettingsDetailsActivity;
import com.smartadserver.android.dashboard.fragment.utils.AbstractCommonFragment;
import com.smartadserver.android.dashboard.model.DemoItem;
import com.smartadserver.android.dashboard.model.DemoModel;
import com.smartadserver.android.dashboard.model.UniqueItem;
import com.smartadserver.android.dashboard.provider.NotifyingAsyncQueryHandler;
import com.smartadserver.android.dashboard.utils.UndoToastHandler;
import com.smartadserver.android.dashboard.utils.UndoToastHandlerListener;

import java.util.ArrayList;

public class DemoSettingsListFragment extends AbstractCommonFragment 
	implements NotifyingAsyncQueryHandler.AsyncQueryListener, UndoToastHandlerListener {
		
	// UI elements	
	private ListView mListViewDemo;
	/**
	 * Shown when the query leaves no demo to list.
	 */
	private TextView mTextViewDemosPlaceholder;

	private NotifyingAsyncQueryHandler mQueryHandler;
	/**
	 * Non-showcase demos only, rebuilt on each result; indexes match list positions.
	 */
	private ArrayList<DemoItem> mDemoItems;	
	/**
	 * Set by a two-pane click and run once by the next query result, then cleared; a second click
	 * before the result replaces it.
	 */
	private RefreshAndOpenRunnable pendingOpening = null;
	
	private UndoToastHandler mUndoToastHandler;
	
	@Override
	protected String fragmentDescription() {
		return "DemoSettingsList";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View v = inflater.inflate(R.layout.fragment_demo_settings_list, null);
		
		mDemoItems = new ArrayList<DemoItem>();
		
		mQueryHandler = new NotifyingAsyncQueryHandler(getActivity().getContentResolver(), this);		
		mUndoToastHandler = new UndoToastHandler(this);
		
		bindViews(v);
		// Starts empty; the query started just after fills it when its result returns.
		setupDemoItems(null);
		fetchDemos();

		return v;
	}
	
	// ACTIVITY LIFECYCLE
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-query on resume so demos edited in the details activity show on return.
		fetchDemos();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Makes pending deletions permanent once the fragment pauses.
		mUndoToastHandler.discardDeletedItemsForever();		
	}	
	
	// UI BINDING
	
	private void bindViews(View v) {
		// Demo List View
		mListViewDemo = (ListView) v.findViewById(R.id.lv_items);
		mListViewDemo.setAdapter(new DemoItemAdapter(
				this.getActivity()));
		mListViewDemo.setOnItemClickListener(new DemoItemClickListener());
		mTextViewDemosPlaceholder = (TextView) v.findViewById(R.id.lv_items_placeholder);
		mTextViewDemosPlaceholder.setVisibility(View.GONE);
		
		mUndoToastHandler.bindUndoToastViews(v);
	}
	
	// MENU HANDLING
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.demo_list_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.add:
			// Pending deletions become permanent before the new demo is inserted.
			mUndoToastHandler.discardDeletedItemsForever();
			createNewDemoItem();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		
		return ret;
	}
	
	private void createNewDemoItem() {
		// Inserts a default demo, then re-queries so it appears.
		DemoModel.insertDefault(getActivity());
		fetchDemos();
	}
	
	private void setupDemoItems(Cursor demosCursor) {
		
		mDemoItems = new ArrayList<DemoItem>();
						
		if (demosCursor != null) {
			while (demosCursor.moveToNext()) {
				DemoItem di = DemoItem.fromCursor(demosCursor);
				// Showcase demos are skipped, so positions count only editable rows and showcase
				// demos cannot be opened or deleted here.
				if (!di.isShowcase()) 
					mDemoItems.add(di);
			}				
		}
				
		BaseAdapter adapter = (BaseAdapter) mListViewDemo.getAdapter();
		adapter.notifyDataSetChanged();
	}
	
	// DATA FETCHING
	
	private void fetchDemos() {
		// Only rows with is_deleted = 0, so demos awaiting undo are hidden; the null sort order
		// leaves row order to the provider.
		mQueryHandler.startQuery(DemoModel.CONTENT_URI,
				DemoModel.CONTENT_PROJECTION, "is_deleted = ?", new String[] {"0"}, null);
	}

	// QUERY CALLBACK	
	
	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {		
		// The cursor is copied into mDemoItems before closing; getCount then sees the new rows.
		setupDemoItems(cursor);
		cursor.close();
		if (mListViewDemo.getCount() == 0) {
			mTextViewDemosPlaceholder.setVisibility(View.VISIBLE);
		} else {
			mTextViewDemosPlaceholder.setVisibility(View.GONE);
		}
		
		DemoItemAdapter adapter = (DemoItemAdapter) mListViewDemo.getAdapter();		
		adapter.notifyDataSetChanged();
		
		// Runs after the list is rebuilt, so the stored position indexes the fresh mDemoItems;
		// cleared so it fires once.
		if (pendingOpening != null) {
			pendingOpening.run();
			pendingOpening = null;
		}
	}

	// ADAPTER
	
	class DemoItemAdapter extends BaseAdapter {
		
		private static final int ITEM_ID_ENTRY = 0;
		private static final int ITEM_ID_COUNT = 1;
		
		private final Context mContext;
		private final LayoutInflater mInflater;
		
		public DemoItemAdapter(Context context) {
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
			// Reads the outer field at call time, so a new list plus notifyDataSetChanged updates
			// the view.
			return mDemoItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mDemoItems.get(position);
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
			final DemoItem item = (DemoItem) getItem(position);
			
			DemoItemHolder holder;
			// Inflates only without a recycled view; the holder caches the child views in the tag.
			if (resultView == null) {				
				holder = new DemoItemHolder();				
				if (type == ITEM_ID_ENTRY) {
					resultView = mInflater.inflate(R.layout.item_demo_settings_list, null);
					holder.name = (TextView) resultView.findViewById(R.id.tv_name);
					holder.delete = (ImageButton) resultView.findViewById(R.id.btn_delete);
					resultView.setTag(holder);
				}				
			} else {
				holder = (DemoItemHolder) resultView.getTag();
			}
				
			holder.name.setText(item.getName(DemoSettingsListFragment.this.getActivity()));
			// Replaced on every bind, so a recycled row deletes the demo it now shows.
			holder.delete.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View clickedView) {					
					// The undo handler takes over; the re-query leaves out demos already flagged
					// as deleted.
					mUndoToastHandler.deleteItem(item);
					fetchDemos();
				}
			});
			
			return resultView;
		}		
	}
	
	/**
	 * Views of one demo row, kept in its tag to avoid repeated findViewById calls.
	 */
	class DemoItemHolder {
		public TextView name;
		public ImageButton delete;
	}	
	
	private class DemoItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// A details fragment found here and reporting isInLayout means both panes share this
			// layout.
			DemoSettingsDetailsFragment detailsFragment = (DemoSettingsDetailsFragment) 
					getFragmentManager().findFragmentById(R.id.details);			
					
			if (detailsFragment != null && detailsFragment.isInLayout()) {
				// double pane mode
				detailsFragment.saveDemoItem();
				fetchDemos();
				pendingOpening = new RefreshAndOpenRunnable(detailsFragment, position);
			} else {
				// single pane mode
				Intent intent = new Intent(DemoSettingsListFragment.this.getActivity(), DemoSettingsDetailsActivity.class);
				// Single pane: the clicked demo, taken by position from mDemoItems, travels as an
				// Intent extra.
				intent.putExtra(DemoSettingsDetailsActivity.INTENT_EXTRA_DEMO_ITEM, mDemoItems.get(position));
				startActivity(intent);
			}						
		}		
	}
	
	/**
	 * Holds the target fragment and a list position; mDemoItems is read when run executes, not at
	 * click time.
	 */
	private class RefreshAndOpenRunnable implements Runnable {		
		
		private DemoSettingsDetailsFragment mFragment;
		private int mPosition;
		
		public RefreshAndOpenRunnable(DemoSettingsDetailsFragment fragment, int position) {			
			mFragment = fragment;
			mPosition = position;
		}

		@Override
		public void run() {
			mFragment.setDemoItem(mDemoItems.get(mPosition));
		}
	}

	/**
	 * Undo pressed: reload so restored demos appear again.
	 */
	@Override
	public void onCancelButtonClicked(UndoToastHandler undoToastHandler) {
		// refresh demos from database
		fetchDemos();
	}

	/**
	 * In two-pane mode the details pane is emptied and the selection cleared whichever demo it
	 * showed, then the row is flagged as deleted.
	 */
	@Override
	public void onItemDeleted(UndoToastHandler undoToastHandler,
			UniqueItem item) {
		// unselect the potentially opened demo
		DemoSettingsDetailsFragment detailsFragment = (DemoSettingsDetailsFragment) 
				getFragmentManager().findFragmentById(R.id.details);
		if (detailsFragment != null && detailsFragment.isInLayout()) {
			detailsFragment.setDemoItem(null);
			mListViewDemo.clearChoices();
		}
				
		// mark the demo as deleted
		DemoModel.deleteById(getActivity(), item.getId());		
	}

	/**
	 * Clears the flag so the next fetch lists the demo again.
	 */
	@Override
	public void onItemRestored(UndoToastHandler undoToastHandler, 
			UniqueItem item) {
		// unmark the demo as deleted
		DemoModel.restoreById(getActivity(), item.getId());
	}

	/**
	 * The purge call takes no item list, so which rows go is decided by the deleted flag in the
	 * database.
	 */
	@Override
	public void onPurgeAllItems(UndoToastHandler undoToastHandler,
			ArrayList<UniqueItem> allDeletedItems) {
		// purge deleted demos from the database
		DemoModel.purgeDeletedDemos(getActivity());
	}

	/**
	 * Count picks the plural form and is also its format argument.
	 */
	@Override
	public String updateStatusText(UndoToastHandler undoToastHandler,
			int numberOfUndoableItems) {
		return getActivity().getResources().getQuantityString(
				R.plurals.demo_settings_list_undo_toast_status, numberOfUndoableItems, numberOfUndoableItems);
	}
}
