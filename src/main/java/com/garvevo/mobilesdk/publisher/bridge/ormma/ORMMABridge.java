/*
 * Marker type for the ORMMA JavaScript bridge; it adds nothing to JSBridge.
 */
package com.garvevo.mobilesdk.publisher.bridge.ormma;

import com.garvevo.mobilesdk.publisher.bridge.JSBridge;

public interface ORMMABridge extends JSBridge {
}
