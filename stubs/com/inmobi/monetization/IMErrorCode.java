/* Stand-in for the InMobi SDK (no registry serves it): why a request failed. */
package com.inmobi.monetization;

public enum IMErrorCode {
	INVALID_REQUEST, INTERNAL_ERROR, NO_FILL, NETWORK_ERROR;

	static IMErrorCode fromHttp(int code) {
		return code == -1 ? NETWORK_ERROR : code == 204 ? NO_FILL : code < 500 ? INVALID_REQUEST : INTERNAL_ERROR;
	}
}
