package com.smartadserver.android.library.ui;

import android.content.Context;
import android.widget.ImageView;

import com.smartadserver.android.library.res.SASBitmapResources;

/**
 * A small clickable view showing the close image, put over full screen ads and players.
 */
public class SASCloseButton extends ImageView {

    public SASCloseButton(Context context) {
        super(context);
        setImageBitmap(SASBitmapResources.CLOSE_BUTTON);
        setContentDescription("Close");
        setClickable(true);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }
}
