package com.garvevo.mobilesdk.publisher.vast.model.creatives.resources;

import java.io.Serializable;

/**
 * A resource given by the uri of a page to load in an iframe.
 */
public class IFrameResource implements Resource, Serializable {

	private static final long serialVersionUID = 1L;

	private String uri;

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
		return "IFrameResource [uri=" + uri + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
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
		IFrameResource other = (IFrameResource) obj;
		if (uri == null) {
			if (other.uri != null)
				return false;
		} else if (!uri.equals(other.uri))
			return false;
		return true;
	}

	@Override
	public int getWeight() {
		// Fixed weight 1, between HTMLResource's 0 and StaticResource's 2.
		return 1;
	}
}
