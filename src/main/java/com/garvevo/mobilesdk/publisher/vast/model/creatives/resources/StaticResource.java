/*
 * A Resource that names a creative type and a uri. Equality and hashing use both strings, either
 * of which may be null. getWeight returns the fixed value 2, above the 0 that HTMLResource
 * returns.
 */
package com.garvevo.mobilesdk.publisher.vast.model.creatives.resources;

import java.io.Serializable;

public class StaticResource implements Resource, Serializable {

	private static final long serialVersionUID = 1L;

	private String creativeType;

	private String uri;

	/**
	 * @return the creativeType
	 */
	public String getCreativeType() {
		return creativeType;
	}

	/**
	 * @param creativeType
	 *            the creativeType to set
	 */
	public void setCreativeType(String creativeType) {
		this.creativeType = creativeType;
	}

	/**
	 * @return the uri
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * @param uri
	 *            the uri to set
	 */
	public void setUri(String uri) {
		this.uri = uri;
	}

	@Override
	public String toString() {
		return "StaticResource [creativeType=" + creativeType + ", uri=" + uri + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Starts from 1 and folds in each field with the multiplier 31, so a null creativeType and
		// a null uri each add 0 at their step.
		result = prime * result + ((creativeType == null) ? 0 : creativeType.hashCode());
		result = prime * result + ((uri == null) ? 0 : uri.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StaticResource other = (StaticResource) obj;
		// Fields are compared null-aware in the same order they are hashed: creativeType first,
		// then uri.
		if (creativeType == null) {
			if (other.creativeType != null)
				return false;
		} else if (!creativeType.equals(other.creativeType))
			return false;
		if (uri == null) {
			if (other.uri != null)
				return false;
		} else if (!uri.equals(other.uri))
			return false;
		return true;
	}

	@Override
	public int getWeight() {
		// Constant weight, independent of the stored type and uri.
		return 2;
	}
}
