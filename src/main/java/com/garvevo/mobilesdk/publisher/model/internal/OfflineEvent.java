package com.garvevo.mobilesdk.publisher.model.internal;

/**
 * An event that could not be sent while the device was offline, kept in the offline_events table
 * until it is. The id stays 0 until the event is saved.
 */
public class OfflineEvent {

    private long id;
    private OfflineEventType offlineEventType;
    private long timestamp;
    private String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public OfflineEventType getOfflineEventType() {
        return offlineEventType;
    }

    public void setOfflineEventType(OfflineEventType offlineEventType) {
        this.offlineEventType = offlineEventType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
