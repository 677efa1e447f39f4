/*
 * A Resource that carries raw markup text plus a flag saying whether that text is XML-encoded.
 * Equality and hashing cover both fields, and getWeight returns the fixed value 0, below the 2
 * that StaticResource returns.
 */
package com.garvevo.mobilesdk.publisher.vast.model.creatives.resources;

import java.io.Serializable;

public class HTMLResource implements Resource, Serializable {

	private static final long serialVersionUID = 1L;

	private String cdata;

	private boolean xmlEncoded;

	/**
	 * @return the cdata
	 */
	public String getCdata() {
		return cdata;
	}

	/**
	 * @param cdata
	 *            the cdata to set
	 */
	public void setCdata(String cdata) {
		this.cdata = cdata;
	}

	/**
	 * @return the xmlEncoded
	 */
	public boolean isXmlEncoded() {
		return xmlEncoded;
	}

	/**
	 * @param xmlEncoded
	 *            the xmlEncoded to set
	 */
	public void setXmlEncoded(boolean xmlEncoded) {
		this.xmlEncoded = xmlEncoded;
	}

	@Override
	public String toString() {
		return "HTMLResource [cdata=" + cdata + ", xmlEncoded=" + xmlEncoded + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cdata == null) ? 0 : cdata.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false, so the flag
		// changes the hash.
		result = prime * result + (xmlEncoded ? 1231 : 1237);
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
		HTMLResource other = (HTMLResource) obj;
		// A null cdata equals only another null cdata; otherwise String.equals decides.
		if (cdata == null) {
			if (other.cdata != null)
				return false;
		} else if (!cdata.equals(other.cdata))
			return false;
		if (xmlEncoded != other.xmlEncoded)
			return false;
		return true;
	}

	@Override
	public int getWeight() {
		// Constant weight; it never depends on the stored markup or the flag.
		return 0;
	}
}
