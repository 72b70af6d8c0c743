/*
 * Holds one placement row of a demo: name, page id, format id, targeting string, ad type code and
 * owning demo id. The TYPE_ constants are the stored type codes. formatType, isPrefetch, isBanner
 * and isInterstitial sort these codes into banner, interstitial and native families. Like
 * DemoItem, an instance is built from a cursor or passed as a Parcelable whose write and read
 * orders must match. The getters fall back to default resources for an empty name or page id, and
 * to 0 for a negative format id.
 */
package com.smartadserver.android.dashboard.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.smartadserver.android.dashboard.R;

import java.util.Random;

public class PlacementItem implements Parcelable, UniqueItem {
    /**
     * Codes stored in the "type" column. Banners are 1, 5 and 2, interstitials are 0, 4 and 6, and
     * native is 3; prefetch variants are 4 and 5.
     */
    public static final int TYPE_INTERSTITIAL = 0;
    public static final int TYPE_BANNER = 1;
    public static final int TYPE_BANNER_IN_LISTVIEW = 2;
    public static final int TYPE_NATIVE_AD = 3;
    public static final int TYPE_PREFETCH_INTERSTITIAL = 4;
    public static final int TYPE_PREFETCH_BANNER = 5;
    public static final int TYPE_INTERSTITIAL_WITHOUT_LOADER = 6;

    private int mId;
    private String mName;
    private String mPageId;
    private int mFormatId;
    private String mTarget;
    private int mType;
    private int mDemo;
    private boolean mIsDeleted;

    /**
     * Random id as a placeholder, replaced by fromCursor whenever it is given a cursor.
     */
    public PlacementItem() {
        mId = new Random().nextInt();
    }

    public static final Creator<PlacementItem> CREATOR = new Creator<PlacementItem>() {
        @Override
        public PlacementItem createFromParcel(Parcel parcel) {
            return new PlacementItem(parcel);
        }

        @Override
        public PlacementItem[] newArray(int size) {
            return new PlacementItem[size];
        }
    };

    public PlacementItem(Parcel parcel) {
        mId = parcel.readInt();
        mName = parcel.readString();
        mPageId = parcel.readString();
        mFormatId = parcel.readInt();
        mTarget = parcel.readString();
        mType = parcel.readInt();
        mDemo = parcel.readInt();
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
        parcel.writeString(mPageId);
        parcel.writeInt(mFormatId);
        parcel.writeString(mTarget);
        parcel.writeInt(mType);
        parcel.writeInt(mDemo);
        parcel.writeInt(mIsDeleted ? 1 : 0);
    }


    @Override
    public int getId() {
        return mId;
    }

    /**
     * Example: type 5 returns the banner label resource and type 6 the interstitial one; a code
     * outside 0 to 6 returns null.
     */
    public String formatType(Context context) {
        String formatType = null;
        switch (mType) {
            case PlacementItem.TYPE_BANNER:
            case PlacementItem.TYPE_PREFETCH_BANNER:
            case PlacementItem.TYPE_BANNER_IN_LISTVIEW:
                formatType = context.getString(R.string.demo_settings_placement_sp_value_banner);
                break;
            case PlacementItem.TYPE_INTERSTITIAL:
            case PlacementItem.TYPE_PREFETCH_INTERSTITIAL:
            case PlacementItem.TYPE_INTERSTITIAL_WITHOUT_LOADER:
                formatType = context.getString(R.string.demo_settings_placement_sp_value_interstitial);
                break;
            case PlacementItem.TYPE_NATIVE_AD:
                // The native label is a literal, not a string resource.
                formatType = "Native Ad";
                break;
        }
        return formatType;
    }

    public boolean isPrefetch() {
        return mType == PlacementItem.TYPE_PREFETCH_INTERSTITIAL ||
                mType == PlacementItem.TYPE_PREFETCH_BANNER;
    }

    public boolean isBanner() {
        return mType == PlacementItem.TYPE_BANNER ||
                mType == PlacementItem.TYPE_PREFETCH_BANNER ||
                mType == PlacementItem.TYPE_BANNER_IN_LISTVIEW;
    }

    public boolean isInterstitial() {
        // Anything that is neither a banner nor native counts as an interstitial, including codes
        // outside the defined range.
        return !isBanner() && (mType != PlacementItem.TYPE_NATIVE_AD);
    }

    /**
     * Column names are written as literals here and must match the placement table; a null cursor
     * gives only a random id.
     */
    public static PlacementItem fromCursor(Cursor c) {
        PlacementItem placementItem = new PlacementItem();
        if (c != null) {
            String isDeleted = c.getString(c.getColumnIndex("is_deleted"));
            // Any non-null value other than "0" marks the placement as deleted.
            boolean isDeletedBoolean = isDeleted != null && !isDeleted.equals("0");

            placementItem.mId = c.getInt(c.getColumnIndex("_id"));
            placementItem.mName = c.getString(c.getColumnIndex("name"));
            placementItem.mPageId = c.getString(c.getColumnIndex("page_id"));
            placementItem.mFormatId = c.getInt(c.getColumnIndex("format_id"));
            placementItem.mTarget = c.getString(c.getColumnIndex("target"));
            placementItem.mType = c.getInt(c.getColumnIndex("type"));
            placementItem.mDemo = c.getInt(c.getColumnIndex("demo"));
            placementItem.mIsDeleted = isDeletedBoolean;
        }
        return placementItem;
    }

    /*
     * Properties
     */

    public boolean isNameValid() {
        return mName.length() > 0;
    }

    public String getName(Context context) {
        return isNameValid() ? mName : context.getString(R.string.model_placement_default_name);
    }

    public boolean isPageIdValid() {
        return mPageId.length() > 0;
    }

    public String getPageId(Context context) {
        // An empty page id falls back to the default page id resource.
        return isPageIdValid() ? mPageId : context.getString(R.string.model_placement_default_page_id);
    }

    public boolean isFormatIdValid() {
        return mFormatId >= 0;
    }

    public int getFormatId() {
        // Example: a stored format id of -1 is reported as 0.
        return isFormatIdValid() ? mFormatId : 0;
    }

    public String getTarget() {
        return mTarget;
    }

    public int getType() {
        return mType;
    }

    public int getDemo() {
        return mDemo;
    }
}
