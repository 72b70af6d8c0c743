// Stand-in for the adapter of a third-party mediation network (an ad service, not rebuilt here):
// the network's ad is always a rewarded video, and showing it only logs that it is shown.
package mediation.network;

import android.util.Log;

import com.smartadserver.android.library.mediation.SASMediationAdContent;

public class PlainNetworkAdapter implements SASMediationAdContent {

    private static final String TAG = "PlainNetworkAdapter";

    @Override
    public boolean hasRewardedVideo() {
        return true;
    }

    @Override
    public void show() {
        Log.i(TAG, "show");
    }
}
