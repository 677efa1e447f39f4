// Stand-in for the SOMA host SDK's mediation banner listener (not served by any registry).
package com.smaato.soma.mediation;

import android.view.View;

import com.smaato.soma.ErrorCode;

/**
 * How a banner adapter answers the host.
 */
public interface MediationEventBannerListener {

    void onBannerLoaded(View view);

    void onBannerFailed(ErrorCode errorCode);

    void onShowMessageOverlay();
}
