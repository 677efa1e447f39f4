package com.garvevo.mobilesdk.publisher.vast.model.cacheable;

import com.garvevo.mobilesdk.publisher.vast.AdType;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.MediaFile;
import com.garvevo.mobilesdk.publisher.vast.player.MediaType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represent a cached linear creative. It does not only index the VAST
 * based linear element, but also entails the url to the file on disk and the
 * db-id of the cached ad it belongs to.
 */
public class CachedLinear extends Linear implements Serializable {

	/** Generated serial version ID. */
	private static final long serialVersionUID = 1L;

	/** The db-id of this linear cached linear object. */
	private long databaseId;

	/** The db-id of the cached ad, that is linked to this linear. */
	private long cachedAdId;

	/** This is the database id of the file of this linear. */
	private long fileId;

	/** The type of this linear. */
	private AdType type;

	/** This is the url to the file on disk. */
	private String url;

	/**
	 * Default constructor.
	 */
	public CachedLinear() {

	}

	/**
	 * Copy constructor that will take in a cached linear object and copy its
	 * fields, including the local url to the file.
	 * 
	 * @param cachedLinear
	 *            The linear, from which the fields will be copied.
	 */
	public CachedLinear(CachedLinear cachedLinear) {
		// Unlike the Linear-based constructor, this one also copies the cache fields: ids, type
		// and url. Media files go through setLinear(), so the source's media file list is assigned
		// as is, not rebuilt. The argument must not be null.
		setLinear(cachedLinear);
		setCachedAdId(cachedLinear.getCachedAdId());
		setDatabaseId(cachedLinear.getDatabaseId());
		setFileId(cachedLinear.getFileId());
		setType(cachedLinear.getType());
		setUrl(cachedLinear.getUrl());
	}

	/**
	 * Constructor that will take in a linear object and will store the local
	 * url to the file. Moreover, this constructor will take the chosen media
	 * file from the set of media files, which are available for the linear.
	 * 
	 * @param linear
	 *            The linear, from which the fields will be copied.
	 * @param selectedMediaFile
	 *            The media file, which will be referenced by the CachedLinear
	 *            after all media files have been replaced by it.
	 * @param storedFile
	 *            This is the stored file, to which this class should point to.
	 *            If the selected media file is not an image, the path is
	 *            prefixed with "file://".
	 */
	public CachedLinear(Linear linear, MediaFile selectedMediaFile,
			ResourceFile storedFile) {
		// This must run first. setLinear() installs the source's media files, and the steps below
		// then replace them with the single stored file.
		setLinear(linear);

		boolean requiresUriPrefix = !MediaType
				.isMediaFileOfTypeImage(selectedMediaFile);

		// Set the url to point to the file on disk.
		this.setUrl((requiresUriPrefix ? "file://" : "")
				+ storedFile.getPathToFile());
		// storedFile must not be null. databaseId, cachedAdId and type are not set here, so they
		// stay at 0 or null.
		this.setFileId(storedFile.getDatabaseId());

		// Overwrite the set of existing media file for this linear with the one
		// stored on disk.
		selectedMediaFile.setUri(getUrl());
		// A new list is built instead of clearing the inherited one, which may be the source
		// linear's own list.
		List<MediaFile> mediaFiles = new ArrayList<MediaFile>();
		mediaFiles.add(selectedMediaFile);
		setMediaFiles(mediaFiles);
	}

	/**
	 * Set the underlying linear object.
	 * 
	 * @param linear
	 *            The linear to copy.
	 */
	private void setLinear(Linear linear) {
		// Only the VAST Linear fields are copied. databaseId, cachedAdId, fileId, type and url are
		// left to the callers.
		this.setTrackingEvents(linear.getTrackingEvents());
		this.setSkipOffset(linear.getSkipOffset());
		this.setVideoClicks(linear.getVideoClicks());
		this.setMediaFiles(linear.getMediaFiles());
		this.setAdId(linear.getAdId());
		this.setAdParamaters(linear.getAdParamaters());
		this.setDuration(linear.getDuration());
		this.setIcons(linear.getIcons());
		this.setId(linear.getId());
		this.setSequence(linear.getSequence());
	}

	/**
	 * Return the db-id of the ad, which is corresponding to this linear.
	 * 
	 * @return The ad id.
	 */
	public long getCachedAdId() {
		// This is 0 until it is set.
		return cachedAdId;
	}

	/**
	 * Set the db-id of the corresponding cached ad.
	 * 
	 * @param cachedAdId
	 *            The ad id.
	 */
	public void setCachedAdId(long cachedAdId) {
		this.cachedAdId = cachedAdId;
	}

	/**
	 * The ad type of this linear.
	 * 
	 * @return The type of the ad.
	 */
	public AdType getType() {
		return type;
	}

	/**
	 * Set the type.
	 * 
	 * @param type
	 *            The type.
	 * @see #getType()
	 */
	public void setType(AdType type) {
		this.type = type;
	}

	/**
	 * Return the database id of this object.
	 * 
	 * @return The db-id.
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
	 * Return corresponding file db-id.
	 * 
	 * @return The file db-id.
	 */
	public long getFileId() {
		return fileId;
	}

	/**
	 * Set the db-id of its corresponding file.
	 * 
	 * @param fileId
	 *            The file db-id.
	 */
	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	/**
	 * Get the url to the file.
	 * 
	 * @return The url to the file on disk.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Set the url to the file on disk.
	 * 
	 * @param url
	 *            The system path to the file.
	 */
	public void setUrl(String url) {
		this.url = url;
	}
}
