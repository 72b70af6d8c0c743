/*
 * Lets the user edit one stored placement: setPlacementItem takes only the placement id and starts
 * an asynchronous provider query. onQueryComplete fills the form from the returned row and keeps
 * the row's id and demo id. When the hosting activity finishes, onPause reads the form back,
 * checks it, and then either writes it through PlacementModel.updateById or shows a toast. The
 * query handler is created in onCreateView, so the view must exist before a placement is set.
 */
package com.smartadserver.android.dashboard.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.smartadserver.android.dashboard.R;
import com.smartadserver.android.dashboard.fragment.utils.AbstractCommonFragment;
import com.smartadserver.android.dashboard.model.PlacementItem;
import com.smartadserver.android.dashboard.model.PlacementModel;
import com.smartadserver.android.dashboard.provider.NotifyingAsyncQueryHandler;

/**
 * Fragment used to modify a placement
 *
 * Use the {@link DemoSettingsPlacementFragment#setPlacementItem} method to give the placement to edit
 */
public class DemoSettingsPlacementFragment extends AbstractCommonFragment
        implements NotifyingAsyncQueryHandler.AsyncQueryListener {

    /**
     * UI Values
     */
    private EditText mEditTextPlacementName;
    /**
     * The selected position is saved as the placement type, so the entries in placement_type_array
     * must be in the same order as the type values.
     */
    private Spinner mSpinnerPlacementType;
    private EditText mEditTextPageId;
    private EditText mEditTextFormatId;
    private EditText mEditTextTarget;

    /**
     * Current placement values
     */
    private int mPlacementDemoId;
    /**
     * Both ids are filled by setupForm from the query result and stay 0 until the first query
     * completes; saveCurrentPlacement passes them to updateById as the row to change.
     */
    private int mPlacementItemId;

    /**
     * Data queries
     */
    private NotifyingAsyncQueryHandler mQueryHandler;

    @Override
    protected String fragmentDescription() {
        return "DemoSettingsPlacement";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_demo_settings_placement, null);
        // This fragment is the listener, so query results come back through onQueryComplete.
        mQueryHandler = new NotifyingAsyncQueryHandler(getActivity().getContentResolver(), this);

        bindViews(view);
        configurePlacementTypeSpinner();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving happens only when the activity is finishing, not on ordinary pauses such as
        // switching apps, so edits are written once as the screen closes.
        if (getActivity().isFinishing()) {
            // Save the current edited placement
            saveCurrentPlacement();
        }
    }


    /*
     * Init functionalities
     */
    private void bindViews(View view) {
        // Inputs
        mEditTextPlacementName = (EditText) view.findViewById(R.id.et_placement_name);
        mSpinnerPlacementType = (Spinner) view.findViewById(R.id.sp_placement_type);
        mEditTextPageId = (EditText) view.findViewById(R.id.et_placement_page_id);
        mEditTextFormatId = (EditText) view.findViewById(R.id.et_placement_format_id);
        mEditTextTarget = (EditText) view.findViewById(R.id.et_placement_target);
    }

    private void configurePlacementTypeSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.placement_type_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerPlacementType.setAdapter(adapter);
    }

    /*
     * Placement functionalities
     */
    public void setPlacementItem(PlacementItem placement) {
        // Only the id of the given object is used; the form shows the row as the provider returns
        // it.
        fetchPlacementItem(placement.getId());
    }

    private void setupForm(PlacementItem placement) {
        mPlacementItemId = placement.getId();
        mPlacementDemoId = placement.getDemo();

        if (placement.isNameValid()) {
            mEditTextPlacementName.setText(placement.getName(getActivity()));
        } else {
            mEditTextPlacementName.setText("");
        }

        // The type is used directly as a spinner position, the reverse of getSelectedItemPosition
        // in saveCurrentPlacement.
        mSpinnerPlacementType.setSelection(placement.getType());

        if (placement.isPageIdValid()) {
            mEditTextPageId.setText(placement.getPageId(getActivity()));
        } else {
            mEditTextPageId.setText("");
        }

        if (placement.isFormatIdValid()) {
            mEditTextFormatId.setText(String.valueOf(placement.getFormatId()));
        } else {
            mEditTextFormatId.setText("");
        }

        mEditTextTarget.setText(placement.getTarget());
    }

    private void fetchPlacementItem(int placementItemId) {
        // The selection matches _id against the id passed as its argument; the result arrives
        // later in onQueryComplete.
        mQueryHandler.startQuery(
                PlacementModel.ALL_PLACEMENTS,
                PlacementModel.CONTENT_PROJECTION,
                "_id = ?",
                new String[]{String.valueOf(placementItemId)},
                null);
    }

    private void saveCurrentPlacement() {
        String name = mEditTextPlacementName.getText().toString();
        int type = mSpinnerPlacementType.getSelectedItemPosition();
        String pageId = mEditTextPageId.getText().toString();
        // -1 stays when the field is empty or not numeric, for example "12a", and isPlacementValid
        // then rejects it.
        int formatId = -1;
        try {
            formatId = Integer.valueOf(mEditTextFormatId.getText().toString());
        } catch (NumberFormatException e) {
        }
        String target = mEditTextTarget.getText().toString();

        // Only save data if we have valid ones
        if (isPlacementValid(name, pageId,formatId)) {

            // Save modifications
            PlacementModel.updateById(getActivity(), mPlacementDemoId, mPlacementItemId, name, pageId, formatId, target, type);
        } else {
            // Nothing is written for an invalid form; the user only sees the toast.
            Toast.makeText(getActivity(), getActivity().getString(R.string.demo_settings_placement_toast_invalid_placement), Toast.LENGTH_LONG).show();
        }
    }

    private boolean isPlacementValid(String name, String pageId, int formatId) {
        // Needs a non-empty name, a non-empty page id and a format id of 0 or more; "0" passes,
        // while an empty field or "-3" fails.
        if (name.length() > 0 && pageId.length() > 0 && formatId >= 0) {
            return true;
        }
        return false;
    }


    /*
     * Callback for ContentProviders operation completion, called by a NotifyingAsyncQueryHandler
     */
    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (cursor != null) {
            // Only the first row is read, and every form field is replaced with its values.
            cursor.moveToFirst();
            setupForm(PlacementItem.fromCursor(cursor));
            cursor.close();
        }
    }
}
