package com.garvevo.mobilesdk.publisher.bridge.mraid;

import com.garvevo.mobilesdk.publisher.bridge.JSBridge;

/**
 * 
 * Interface for MRAID2 bridge.
 * 
 * 
 */
public interface MRAID2Bridge extends JSBridge {

}
