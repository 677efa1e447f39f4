package com.garvevo.mobilesdk.publisher.vast.model.cacheable;

import java.io.Serializable;

/**
 * This class is used for storing a file on an external storage.
 */
public class ResourceFile implements Serializable {

	/** Generated serial id. */
	private static final long serialVersionUID = 1L;

	/** The db-id of the file - this is unique on its table. */
	private long databaseId;

	/** The system path to the file on disk. */
	private String pathToFile;

	/**
	 * The uri that was requested at the time this file was pulled. It is kept
	 * apart from the pathToFile.
	 */
	private String uri;

	/** Default constructor. */
	public ResourceFile() {

	}

	/**
	 * Constructor that will take in a database id and the internal file path.
	 * 
	 * @param databaseId
	 *            The id.
	 * @param pathToFile
	 *            The file path.
	 */
	public ResourceFile(long databaseId, String pathToFile) {
		// uri is not set here and stays null until setUri() is called.
		this.databaseId = databaseId;
		this.pathToFile = pathToFile;
	}

	/**
	 * This is the system path to the file on disk.
	 * 
	 * @return The file path.
	 */
	public String getPathToFile() {
		return pathToFile;
	}

	/**
	 * Set the path to the file.
	 * 
	 * @param pathToFile
	 *            The path.
	 */
	public void setPathToFile(String pathToFile) {
		this.pathToFile = pathToFile;
	}

	/**
	 * Get the database-id of this file. This id is unique in the table this
	 * file is stored.
	 * 
	 * @return The db-id.
	 */
	public long getDatabaseId() {
		// This is 0 when the object was built with the default constructor.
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
	 * Return the uri from which this file was loaded. This may be null if it
	 * was never set.
	 * 
	 * @return The uri of the file.
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * Sets the requested uri of this file.
	 * 
	 * @param uri
	 *            The uri with which the remote files were access.
	 */
	public void setUri(String uri) {
		this.uri = uri;
	}
}
