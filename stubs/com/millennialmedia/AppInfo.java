// Stand-in for the Millennial Media SDK's app info (not served by any registry).
package com.millennialmedia;

/**
 * Facts about the app sent with each ad request: here only the mediator's name.
 */
public class AppInfo {

    private String mediator;

    public AppInfo setMediator(String mediator) {
        this.mediator = mediator;
        return this;
    }

    public String getMediator() {
        return mediator;
    }
}
