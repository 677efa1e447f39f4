/* Stand-in for the Millennial Media SDK (no registry serves it): request options (none are used). */
package com.millennialmedia.android;

public class MMRequest {
}
