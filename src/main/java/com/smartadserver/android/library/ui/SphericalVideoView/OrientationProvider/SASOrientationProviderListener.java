package com.smartadserver.android.library.ui.SphericalVideoView.OrientationProvider;

/**
 * Listener notified by a {@link SASOrientationProvider} each time the device orientation is updated.
 */
public interface SASOrientationProviderListener {

    /**
     * Called after the provider's rotation matrix, quaternion and gravity Z have been updated.
     */
    void onOrientationUpdated();
}
