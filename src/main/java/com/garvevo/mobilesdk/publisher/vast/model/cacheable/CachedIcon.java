package com.garvevo.mobilesdk.publisher.vast.model.cacheable;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.Icon;

import java.io.Serializable;

/**
 * This class represents the local copy of the Icon creative. This object does
 * not only store the parameter of the icon but also the url to the file on
 * disk.
 */
public class CachedIcon extends Icon implements Serializable {

	/** Generated serial version ID. */
	private static final long serialVersionUID = 1L;

	/** The url to the file on disk. */
	private String url;

	/** The db-id of this binary icon file. */
	private long fileId;

	/** The db-id of this icon. */
	private long databaseId;

	/** The db-id of the linear this icon belongs to. */
	private long linearId;

	/**
	 * Default constructor.
	 */
	public CachedIcon() {

	}

	/**
	 * Constructor that will take in an icon object.
	 * 
	 * @param icon
	 *            The icon, from which the fields will be copied.
	 */
	public CachedIcon(Icon icon) {
		// The icon must not be null. fileId, databaseId and linearId start at 0, and url starts as
		// null, until their setters are called.
		setIcon(icon);
	}

	/**
	 * Set the underlying icon object.
	 * 
	 * @param icon
	 *            The icon where the values will be copied from.
	 */
	public void setIcon(Icon icon) {
		// Only the Icon fields are copied here. The cache fields (url, fileId, databaseId,
		// linearId) are never touched, so re-applying an icon to a stored CachedIcon keeps its
		// database links.
		this.setResources(icon.getResources());
		this.setHeight(icon.getHeight());
		this.setWidth(icon.getWidth());
		this.setApiFramework(icon.getApiFramework());
		this.setDuration(icon.getDuration());
		this.setExtraHorizontalMargin(icon.getExtraHorizontalMargin());
		this.setIconClickThrough(icon.getIconClickThrough());
		this.setIconClickTrackings(icon.getIconClickTrackings());
		this.setIconViewTrackings(icon.getIconViewTrackings());
		this.setOffset(icon.getOffset());
		this.setProgram(icon.getProgram());
		this.setxPosition(icon.getxPosition());
		this.setyPosition(icon.getyPosition());
	}

	/**
	 * Return the db-id of the linear this icon belongs to.
	 * 
	 * @return Its linear-id.
	 */
	public long getLinearId() {
		return linearId;
	}

	/**
	 * Set the db-id of the linear this icon belongs to.
	 * 
	 * @param linearId
	 *            The id.
	 */
	public void setLinearId(long linearId) {
		this.linearId = linearId;
	}

	/**
	 * Return the url to the file on disk.
	 * 
	 * @return The url.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Set the url of the icon.
	 * 
	 * @param url
	 *            The url.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Get the db-id of the binary file of this icon.
	 * 
	 * @return The file id.
	 */
	public long getFileId() {
		return fileId;
	}

	/**
	 * Set the db-id of the icon file.
	 * 
	 * @param fileId
	 *            The file id.
	 */
	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	/**
	 * Get the db-id of this icon.
	 * 
	 * @return The db-id.
	 */
	public long getDatabaseId() {
		return databaseId;
	}

	/**
	 * Set the db-id of this icon.
	 * 
	 * @param databaseId
	 *            The db-id.
	 */
	public void setDatabaseId(long databaseId) {
		this.databaseId = databaseId;
	}
}
