// Stand-in for nend's banner view: a plain empty view; loading an ad reaches no network.
package net.nend.android;

import android.content.Context;
import android.view.View;

public class NendAdView extends View {

    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
    }

    public void setListener(NendAdListener listener) {
    }

    public void loadAd() {
    }
}
