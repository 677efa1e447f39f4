/* Stand-in for the Millennial Media SDK (no registry serves it): what banners and interstitials have in common. */
package com.millennialmedia.android;

public interface MMAd {
	void setApid(String apid);
	void setListener(RequestListener listener);
	void setMMRequest(MMRequest request);
}
