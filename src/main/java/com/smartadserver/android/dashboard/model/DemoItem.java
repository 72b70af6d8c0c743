/*
 * Holds one demo row: id, name, site id, base URL and the showcase and deleted flags. Instances
 * come from a provider cursor through fromCursor, or travel between components as a Parcelable.
 * The parcel write order and the Parcel constructor's read order must match field for field. The
 * getters give defaults for an empty name and a negative site id.
 */
package com.smartadserver.android.dashboard.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.smartadserver.android.dashboard.R;

import java.util.Random;

public class DemoItem implements Parcelable, UniqueItem {
    private int mId;
    private String mName;
    private int mSiteId;
    private String mBaseUrl;
    private boolean mIsShowcase;
    private boolean mIsDeleted;

    /**
     * Random id as a placeholder; fromCursor overwrites it, but with a null cursor the result
     * keeps the random id and null fields.
     */
    public DemoItem() {
        mId = new Random().nextInt();
    }

    public static final Creator<DemoItem> CREATOR = new Creator<DemoItem>() {
        @Override
        public DemoItem createFromParcel(Parcel parcel) {
            return new DemoItem(parcel);
        }

        @Override
        public DemoItem[] newArray(int size) {
            return new DemoItem[size];
        }
    };

    public DemoItem(int _id) {
        mId = _id;
    }

    public DemoItem(Parcel parcel) {
        mId = parcel.readInt();
        mName = parcel.readString();
        mSiteId = parcel.readInt();
        mBaseUrl = parcel.readString();
        // Booleans travel as ints, 1 for true and 0 for false, matching writeToParcel.
        mIsShowcase = parcel.readInt() == 1;
        mIsDeleted = parcel.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here must stay identical to the reads in the Parcel constructor.
        parcel.writeInt(mId);//0
        parcel.writeString(mName);//1
        parcel.writeInt(mSiteId);//2
        parcel.writeString(mBaseUrl);
        parcel.writeInt(mIsShowcase ? 1 : 0);
        parcel.writeInt(mIsDeleted ? 1 : 0);
    }

    @Override
    public int getId() {
        return mId;
    }

    public static DemoItem fromCursor(Cursor c) {
        DemoItem demo = new DemoItem();
        if (c != null) {
            String isShowcase = c.getString(c.getColumnIndex(DemoModel.IS_SHOWCASE));
            // Any non-null value other than "0" counts as true: "1" gives true, while "0" or null
            // gives false.
            boolean isShowcaseBoolean = isShowcase != null && !isShowcase.equals("0");
            String isDeleted = c.getString(c.getColumnIndex(DemoModel.IS_DELETED));
            boolean isDeletedBoolean = isDeleted != null && !isDeleted.equals("0");

            demo.mId = c.getInt(c.getColumnIndex("_id"));
            demo.mName = c.getString(c.getColumnIndex(DemoModel.NAME));
            demo.mSiteId = c.getInt(c.getColumnIndex(DemoModel.SITE_ID));
            demo.mBaseUrl = c.getString(c.getColumnIndex(DemoModel.BASE_URL));
            demo.mIsShowcase = isShowcaseBoolean;
            demo.mIsDeleted = isDeletedBoolean;
        }
        return demo;
    }

    /*
     * Properties
     */

    public boolean isNameValid() {
        return mName.length() > 0;
    }

    public String getName(Context context) {
        // An empty name falls back to the default demo name resource.
        return isNameValid() ? mName : context.getString(R.string.model_demo_default_name);
    }

    public boolean isSiteIdValid() {
        return mSiteId >= 0;
    }

    public int getSiteId() {
        // Example: the -1 site id written by DemoModel.insertDefault is reported as 0.
        return isSiteIdValid() ? mSiteId : 0;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public boolean isShowcase() {
        return mIsShowcase;
    }
}
