// Stand-in for the SOMA host SDK's mediation banner base class (not served by any registry).
package com.smaato.soma.mediation;

import android.content.Context;

import java.util.Map;

/**
 * A banner adapter the host creates by class name: it loads one banner from its ad network and
 * answers through the listener.
 */
public abstract class MediationEventBanner {

    public abstract void loadMediationBanner(Context context,
            MediationEventBannerListener mediationEventBannerListener,
            Map<String, String> serverBundle,
            MediationNetworkInfo mediationNetworkInfo);

    /** The host is done with the banner; the adapter releases what it holds. */
    public abstract void onInvalidate();
}
