package com.garvevo.mobilesdk.publisher.vast.model.cacheable;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.Companion;

import java.io.Serializable;

/**
 * This class represents a stored companion ad.
 */
public class CachedCompanion extends Companion implements Serializable {

	/** Generated serial version ID. */
	private static final long serialVersionUID = 1L;

	/**
	 * The db-id of this companion - a companion is stored independent of the
	 * linear so it needs to know about its own unique id.
	 */
	private long databaseId;

	/** This is the url to the file on disk. */
	private String url;

	/** The db-id of this companions binary file. */
	private long fileId;

	/** The db-id of the linear this companion belongs to. */
	private long linearId;

	/**
	 * Default constructor.
	 */
	public CachedCompanion() {

	}

	/**
	 * Constructor that will take in a companion object.
	 * 
	 * @param companion
	 *            The companion, from which the fields will be copied.
	 */
	public CachedCompanion(Companion companion) {
		// The companion must not be null. databaseId, url, fileId and linearId stay at 0 or null
		// until they are set separately.
		setCompanion(companion);
	}

	/**
	 * Set the underlying companion object.
	 * 
	 * @param companion
	 *            The companion, from which the fields will be copied.
	 */
	public void setCompanion(Companion companion) {
		// Only the creative fields below are taken over. The cache fields (databaseId, url,
		// fileId, linearId) are left as they are, so calling this on an existing object keeps its
		// database links. The tracking-event and click-tracking lists are assigned by reference,
		// so they are shared with the source companion. Because Companion.equals compares
		// getClass(), a CachedCompanion never equals a plain Companion with the same content.
		this.setExpandedHeight(companion.getExpandedHeight());
		this.setExpandedWidth(companion.getExpandedWidth());
		this.setTrackingEvents(companion.getTrackingEvents());
		this.setCompanionClickTrackings(companion.getCompanionClickTrackings());
		this.setCompanionClickThrough(companion.getCompanionClickThrough());
		this.setAdParameters(companion.getAdParameters());
		this.setAltText(companion.getAltText());
		this.setApiFramework(companion.getApiFramework());
		this.setAdSlotId(companion.getAdSlotId());
		this.setHeight(companion.getHeight());
		this.setWidth(companion.getWidth());
		this.setResources(companion.getResources());
		this.setAdSlotId(companion.getAdSlotId());
	}

	/**
	 * The url to the file on disk.
	 * 
	 * @return The url to the file.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Set the url to the file.
	 * 
	 * @param url
	 *            The url.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Get the database id of this companion - a companion is stored independent
	 * of the linear so it needs to know about its own unique id.
	 * 
	 * @return The databaseId - this is unique in the table this companion is
	 *         stored.
	 */
	public long getDatabaseId() {
		return databaseId;
	}

	/**
	 * Set the database id.
	 * 
	 * @param databaseId
	 *            The id.
	 */
	public void setDatabaseId(long databaseId) {
		this.databaseId = databaseId;
	}

	/**
	 * Return the byte file id. This is the unique id to the file this
	 * companion references.
	 * 
	 * @return The file db-id.
	 */
	public long getFileId() {
		return fileId;
	}

	/**
	 * Set the file db-id.
	 * 
	 * @param fileId
	 *            The id.
	 */
	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	/**
	 * Return the db-id of the linear this companion belongs to.
	 * 
	 * @return The linear id.
	 */
	public long getLinearId() {
		return linearId;
	}

	/**
	 * Set the linear database id.
	 * 
	 * @param linearId
	 *            The id.
	 */
	public void setLinearId(long linearId) {
		this.linearId = linearId;
	}
}
