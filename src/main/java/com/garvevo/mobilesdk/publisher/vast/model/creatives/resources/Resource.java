/*
 * Common type for creative resources, each reporting an integer weight.
 */
package com.garvevo.mobilesdk.publisher.vast.model.creatives.resources;

import java.io.Serializable;

public interface Resource extends Serializable {
    int getWeight();
}
