/*
 * Lists the placements of one demo that are not deleted, and opens the preview for the one the
 * user picks. Setting a demo, directly or from saved state, starts an async content query. Its
 * cursor is rebuilt into mPlacementItems, which the inner adapter and click listener read by
 * position, and a placeholder is shown when the list is empty. A click goes to
 * setCurrentPlacementItem. On tablets it swaps a details fragment into a side container; otherwise
 * it starts a details activity. The placement type chooses between the list-style and the standard
 * details screen.
 */
package com.smartadserver.android.dashboard.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.activity.ShowcaseDetailsListActivity;
import com.smartadserver.android.dashboard.activity.ShowcaseDetailsStandardActivity;
import com.smartadserver.android.dashboard.fragment.utils.AbstractCommonFragment;
import com.smartadserver.android.dashboard.fragment.utils.AbstractShowcaseDetailsFragment;
import com.smartadserver.android.dashboard.model.DemoItem;
import com.smartadserver.android.dashboard.model.PlacementItem;
import com.smartadserver.android.dashboard.model.PlacementModel;
import com.smartadserver.android.dashboard.provider.NotifyingAsyncQueryHandler;

import java.util.ArrayList;

public class ShowcaseListFragment extends AbstractCommonFragment implements NotifyingAsyncQueryHandler.AsyncQueryListener {

    /**
     * Key under which the current demo is parceled into saved state and read back by
     * restoreInstanceState.
     */
    private static final String SAVED_INSTANCE_DEMO_ITEM = "com.smartadserver.android.dashboard.savedInstanceDemoItem";

    /**
     * Demo whose placements are listed; while it is null, fetchPlacements runs no query and the
     * list stays empty.
     */
    private DemoItem mDemoItem;

    /**
     * Backing list shared with the adapter and the click listener; each query result replaces it
     * with a new list, and row positions index it directly.
     */
    private ArrayList<PlacementItem> mPlacementItems;
    private ListView mListViewPlacements;
    /**
     * Looked up lazily from the activity's layout the first time a query completes, not from this
     * fragment's inflated view.
     */
    private TextView mTextViewPlacementsPlaceholder;
    /**
     * Delivers each query result back to onQueryComplete, since this fragment is passed as the
     * listener.
     */
    private NotifyingAsyncQueryHandler mQueryHandler;

    @Override
    protected String fragmentDescription() {
        // Example: a demo named "Sports" gives "ShowcaseList > Sports", and with no demo the
        // result is just "ShowcaseList"; the base class logs it on every resume.
        String demoName = "";
        if(mDemoItem != null) {
            demoName = " > " + mDemoItem.getName(getActivity());
        }
        return "ShowcaseList" + demoName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_showcase_list, null);
        // Created before bindViews so the adapter's getCount has a list to read as soon as it is
        // attached.
        mPlacementItems = new ArrayList<PlacementItem>();

        // Must exist before restoreInstanceState, because setDemoItem reaches fetchPlacements,
        // which uses this handler.
        mQueryHandler = new NotifyingAsyncQueryHandler(getActivity().getContentResolver(), this);

        // Views are bound before restoring because setDemoItem and setupPlacementItems both use
        // mListViewPlacements.
        bindViews(view);
        restoreInstanceState(savedInstanceState);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes null when no demo is set; restoring then leaves mDemoItem as it was and shows an
        // empty list.
        outState.putParcelable(SAVED_INSTANCE_DEMO_ITEM, mDemoItem);
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mDemoItem = savedInstanceState.getParcelable(SAVED_INSTANCE_DEMO_ITEM);
        }

        // mDemoItem can also survive from an earlier view of the same fragment instance, in which
        // case placements are queried again and the details are reopened.
        if(mDemoItem != null) {
            setDemoItem(mDemoItem);
        }
        else {
            setupPlacementItems(null);
        }
    }

    private void bindViews(View view) {
        mListViewPlacements = (ListView)view.findViewById(R.id.gv_items);
        mListViewPlacements.setAdapter(new PlacementItemAdapter(getActivity()));
        mListViewPlacements.setOnItemClickListener(new PlacementItemClickListener());
    }

    /**
     * Reads every row only when the cursor is still before its first row, as a fresh query cursor
     * is. A null cursor yields an empty list, and the adapter is notified so the ListView redraws
     * from the new list.
     */
    private void setupPlacementItems(Cursor insertionsCursor) {
        mPlacementItems = new ArrayList<PlacementItem>();
        if(insertionsCursor != null) {
            while(insertionsCursor.moveToNext()) {
                mPlacementItems.add(PlacementItem.fromCursor(insertionsCursor));
            }
        }
        ((BaseAdapter)mListViewPlacements.getAdapter()).notifyDataSetChanged();
    }

    public void setDemoItem(DemoItem demoItem) {
        mDemoItem = demoItem;

        // Drops any row checked for the previous demo.
        mListViewPlacements.clearChoices();

        // The fetch is asynchronous, so the details are opened with a null placement before any
        // result arrives. On tablets this shows the standard details fragment with no placement;
        // on phones openActivity starts nothing.
        fetchPlacements();
        setCurrentPlacementItem(null);
    }

    // Fetched the list of placements of the current demo.
    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // All rows are copied into the list before the cursor is closed on the next line.
        setupPlacementItems(cursor);

        cursor.close();

        // An answer that comes after the fragment has left its activity has nothing to show.
        if(getActivity() == null) {
            return;
        }

        if(mTextViewPlacementsPlaceholder == null) {
            mTextViewPlacementsPlaceholder = (TextView)getActivity().findViewById(R.id.gv_items_placeholder);
        }
        // getCount comes from the adapter, so it reflects the list that setupPlacementItems just
        // rebuilt.
        if(mListViewPlacements.getCount() == 0) {
            mTextViewPlacementsPlaceholder.setVisibility(View.VISIBLE);
        } else {
            mTextViewPlacementsPlaceholder.setVisibility(View.GONE);
        }

        ((PlacementItemAdapter)mListViewPlacements.getAdapter()).notifyDataSetChanged();
    }

    // Queries the placements of the current demo that are not deleted.
    private void fetchPlacements() {
        if(mDemoItem != null) {
            // Example: demo id 12 selects rows whose demo is "12" and whose is_deleted is "0"; the
            // result arrives later in onQueryComplete.
            mQueryHandler.startQuery(PlacementModel.ALL_PLACEMENTS, PlacementModel.CONTENT_PROJECTION,
                    "demo = ? AND is_deleted = ?", new String[]{String.valueOf(mDemoItem.getId()), "0"}, null);
        }
    }

    private void setCurrentPlacementItem(PlacementItem placementItem) {
        // The isTablet resource chooses a two-pane fragment swap over a separate activity.
        if(getResources().getBoolean(R.bool.isTablet)) {
            openFragment(getFragmentClassFromPlacementItem(placementItem), mDemoItem, placementItem);
        }
        else {
            openActivity(getActivityClassFromPlacementItem(placementItem), mDemoItem, placementItem);
        }
    }

    /**
     * Banner-in-list and native-ad types (codes 2 and 3) map to the list-style fragment; every
     * other type and a null placement map to the standard one.
     */
    private Class getFragmentClassFromPlacementItem(PlacementItem placementItem) {
        Class fragmentClass;
        if(placementItem == null) {
            fragmentClass = ShowcaseDetailsStandardFragment.class;
        } else {
            switch (placementItem.getType()) {
                case PlacementItem.TYPE_BANNER_IN_LISTVIEW:
                case PlacementItem.TYPE_NATIVE_AD:
                    fragmentClass = ShowcaseDetailsListFragment.class;
                    break;
                default:
                    fragmentClass = ShowcaseDetailsStandardFragment.class;
            }
        }
        return fragmentClass;
    }

    /**
     * Same mapping as getFragmentClassFromPlacementItem, but for phone activities; the two must
     * change together.
     */
    private Class getActivityClassFromPlacementItem(PlacementItem placementItem) {
        Class activityClass;
        if(placementItem == null) {
            activityClass = ShowcaseDetailsStandardActivity.class;
        }
        else {
            switch (placementItem.getType()) {
                case PlacementItem.TYPE_BANNER_IN_LISTVIEW:
                case PlacementItem.TYPE_NATIVE_AD:
                    activityClass = ShowcaseDetailsListActivity.class;
                    break;
                default:
                    activityClass = ShowcaseDetailsStandardActivity.class;
            }
        }
        return activityClass;
    }

    /**
     * The earlier details fragment under the shared tag is removed in its own transaction, and the
     * new one is added under the same tag, so the next call finds the latest one.
     */
    private void openFragment(Class fragmentClass, DemoItem demoItem, PlacementItem placementItem) {
        // remove old fragment
        AbstractShowcaseDetailsFragment oldDetailFragment = (AbstractShowcaseDetailsFragment) getFragmentManager().findFragmentByTag(
                "RIGHT_FRAGMENT_TAG");
        if (oldDetailFragment != null) {
            getFragmentManager().beginTransaction().remove(oldDetailFragment).commit();
        }

        // newInstance needs a public no-argument constructor. Any failure here, a bad cast
        // included, is only printed, which leaves the pane empty because the old fragment has
        // already been removed.
        try {
            // create new fragment
            AbstractShowcaseDetailsFragment newDetailFragment = (AbstractShowcaseDetailsFragment) fragmentClass.newInstance();

            // put in bundle data
            Bundle bundle = new Bundle();
            // Uses the same keys as the phone activity's intent extras in openActivity.
            bundle.putParcelable(ShowcaseDetailsStandardActivity.INTENT_EXTRA_DEMO_ITEM, demoItem);
            bundle.putParcelable(ShowcaseDetailsStandardActivity.INTENT_EXTRA_PLACEMENT_ITEM, placementItem);
            newDetailFragment.setArguments(bundle);

            // Commit a transaction, using the fragment manager.
            getFragmentManager().beginTransaction().add(R.id.showcase_details_container, newDetailFragment, "RIGHT_FRAGMENT_TAG")
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openActivity(Class activityClass, DemoItem demoItem, PlacementItem placementItem) {
        // Send data to open preview in its activity.
        if(placementItem != null) {
            Intent showCaseDetailIntent = new Intent(getActivity(), activityClass);
            showCaseDetailIntent.putExtra(ShowcaseDetailsStandardActivity.INTENT_EXTRA_DEMO_ITEM, demoItem);
            showCaseDetailIntent.putExtra(ShowcaseDetailsStandardActivity.INTENT_EXTRA_PLACEMENT_ITEM, placementItem);
            startActivity(showCaseDetailIntent);
        }
    }

    /**
     * Reads the outer mPlacementItems directly, so it always shows the list that
     * setupPlacementItems built last.
     */
    class PlacementItemAdapter extends BaseAdapter {
        private final Context mContext;
        private final LayoutInflater mInflater;

        /**
         * One builder reused for every row and cleared before each use.
         */
        private StringBuilder mStringBuilder;

        public PlacementItemAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mStringBuilder = new StringBuilder();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getCount() {
            return mPlacementItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mPlacementItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            // With one row type, any recycled convertView came from item_showcase_list and carries
            // a PlacementItemHolder tag.
            return 1;
        }

        @Override
        public int getItemViewType(int position){
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        // Binds the name and format type of a placement to its row.
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;

            final PlacementItem item = (PlacementItem)getItem(position);

            PlacementItemHolder holder;
            // New rows inflate the layout and cache their two TextViews in the tag; recycled rows
            // reuse the cached holder and skip the lookups.
            if (v == null) {
                holder = new PlacementItemHolder();
                v = mInflater.inflate(R.layout.item_showcase_list, null);
                holder.title = (TextView)v.findViewById(R.id.tv_title);
                holder.formatType = (TextView)v.findViewById(R.id.tv_type);
                v.setTag(holder);
            }
            else {
                holder = (PlacementItemHolder)v.getTag();
            }

            mStringBuilder.setLength(0);
            // Fills the format string resource with the item's formatType label, for example the
            // banner label for type 1.
            mStringBuilder.append(getString(R.string.showcase_list_tv_item_integration_type, item.formatType(getActivity())));

            holder.title.setText(item.getName(getActivity()));
            holder.formatType.setText(mStringBuilder.toString());

            return v;
        }
    }

    /**
     * Caches one row's text views so getView does not search for them again.
     */
    class PlacementItemHolder {
        public TextView title;
        public TextView formatType;
    }

    private class PlacementItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The position indexes mPlacementItems because the adapter maps rows one to one onto
            // that list.
            setCurrentPlacementItem(mPlacementItems.get(position));
        }
    }
}
