/*
 * Holds the views of one list row, used for plain text rows and for the native ad row alike, with
 * setters for its title, subtitle and index. The adapter sets isNativeAd on each bind, and
 * onViewRecycled reads it to decide whether to detach the row from the native ad.
 */
package com.smartadserver.android.dashboard.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smartadserver.android.dashboard.R;

public class TextListViewHolder extends ListViewHolder {
    public TextView textViewIndex;
    public TextView textViewTitle;
    public TextView textViewSubtitle;
    public ImageView posterImageView;
    public LinearLayout subParentLayout;
    public Button actionButton = null;
    public LinearLayout adPanel = null;
    /**
     * Stays false until the adapter binds the holder at the ad position.
     */
    public boolean isNativeAd = false;

    public TextListViewHolder(View itemView) {
        super(itemView);
        textViewIndex = (TextView) itemView.findViewById(R.id.tv_index);
        textViewTitle = (TextView) itemView.findViewById(R.id.tv_title);
        textViewSubtitle = (TextView) itemView.findViewById(R.id.tv_subtitle);
        posterImageView = itemView.findViewById(R.id.poster_image);
        subParentLayout = itemView.findViewById(R.id.subParentLayout);
        actionButton = itemView.findViewById(R.id.actionButton);
        adPanel = itemView.findViewById(R.id.adPanel);
    }

    public void setTextViewTitle(String title) {
        textViewTitle.setText(title);
    }

    public void setTextViewSubtitle(String subtitle) {
        textViewSubtitle.setText(subtitle);
    }

    /**
     * A negative index hides the index view; zero or more shows the number as text, so 3 shows "3"
     * and -1 hides it.
     */
    public void setTextViewIndex(int index) {
        if (index >= 0) {
            textViewIndex.setVisibility(View.VISIBLE);
            textViewIndex.setText(String.valueOf(index));
        }
        else {
            textViewIndex.setVisibility(View.GONE);
        }
    }


}
