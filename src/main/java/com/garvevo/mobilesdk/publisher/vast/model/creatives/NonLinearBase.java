/*
 * Shared base for non-linear creatives, adding ad parameters, an id, expanded dimensions and a
 * per-instance random UUID to VASTResource. expandedWidth and expandedHeight are -1 until set.
 */
package com.garvevo.mobilesdk.publisher.vast.model.creatives;

import com.garvevo.mobilesdk.publisher.vast.model.VASTResource;

import java.io.Serializable;
import java.util.UUID;

public abstract class NonLinearBase extends VASTResource implements Serializable{
	public UUID getUuid() {
		return uuid;
	}

	private static final long serialVersionUID = 1L;
	protected AdParameters adParameters;
	protected String id;
	protected int expandedWidth = -1;
	protected int expandedHeight = -1;
	/**
	 * Generated once at construction and kept through serialization, since it is not transient.
	 * Because the UUID is part of equals and hashCode, two separately built objects with identical
	 * fields still compare unequal.
	 */
	private final UUID uuid = UUID.randomUUID();

	public AdParameters getAdParameters() {
		return adParameters;
	}

	public void setAdParameters(AdParameters adParameters) {
		this.adParameters = adParameters;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getExpandedWidth() {
		return expandedWidth;
	}

	public void setExpandedWidth(int expandedWidth) {
		this.expandedWidth = expandedWidth;
	}

	public int getExpandedHeight() {
		return expandedHeight;
	}

	public void setExpandedHeight(int expandedHeight) {
		this.expandedHeight = expandedHeight;
	}

	/**
	 * Subclasses reach this through super.equals, and the getClass check means objects of
	 * different subclasses never compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		NonLinearBase that = (NonLinearBase) o;

		if (expandedWidth != that.expandedWidth) return false;
		if (expandedHeight != that.expandedHeight) return false;
		if (adParameters != null ? !adParameters.equals(that.adParameters) : that.adParameters != null) return false;
		if (uuid != null ? !uuid.equals(that.uuid) : that.uuid != null) return false;
		return id != null ? id.equals(that.id) : that.id == null;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (adParameters != null ? adParameters.hashCode() : 0);
		result = 31 * result + (uuid != null ? uuid.hashCode() : 0);
		result = 31 * result + (id != null ? id.hashCode() : 0);
		result = 31 * result + expandedWidth;
		result = 31 * result + expandedHeight;
		return result;
	}
}
