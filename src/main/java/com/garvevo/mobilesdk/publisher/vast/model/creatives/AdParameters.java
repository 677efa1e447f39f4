package com.garvevo.mobilesdk.publisher.vast.model.creatives;

import java.io.Serializable;

/**
 * Interactive Creative Data.
 * Container used for any sort of data that is used be an interactive creative.
 * 
 * Examples and info in the vast specification.
 */
public class AdParameters implements Serializable {

	/** The generated serial version ID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Any Parameters that are used by the interactive creative, mostly in xml
	 * format. This is not only intended for interactive creative usage but may
	 * also be used to parse any additional information that should be used by
	 * the ad renderer.
	 */
	private String adParameters;

	/**
	 * Indicates whether the xmlEncoded element is set in the VAST document
	 * with a text value of 'true'. If the xmlEncoded Boolean flag is 'true',
	 * then the value of the AdParameters element is parsed as XML. If the
	 * xmlEncoded Boolean flag not set bye default its set to false.
	 */
	private boolean xmlEncoded;

	/**
	 * The custom data that is used by the interactive creative.
	 * 
	 * @return The ad parameters.
	 * @see #xmlEncoded
	 */
	public String getAdParameters() {
		return adParameters;
	}

	/**
	 * Sets the ad parameters. These are usually just plain strings stuffed with
	 * the data needed by the selected creative.
	 * 
	 * @param adParameters The parameters.
	 */
	public void setAdParameters(String adParameters) {
		this.adParameters = adParameters;
	}

	/**
	 * Indicates whether the xmlEncoded element is set in the VAST document
	 * with a text value of 'true'. If the xmlEncoded Boolean flag is 'true',
	 * then the value of the AdParameters element is parsed as XML. If the
	 * xmlEncoded Boolean flag not set bye default its set to false.
	 * 
	 * @return True if the data is encoded in xml, otherwise false and it is a plain string.
	 */
	public boolean isXmlEncoded() {
		return xmlEncoded;
	}

	/**
	 * Sets whether this element is xml encoded or just a plain string.
	 * 
	 * @param xmlEncoded True if the element is xml encoded.
	 */
	public void setXmlEncoded(boolean xmlEncoded) {
		this.xmlEncoded = xmlEncoded;
	}

	@Override
	public int hashCode() {
		// equals() compares both fields, so both are hashed. Example: a null adParameters with
		// xmlEncoded false gives 31 * (31 * 1 + 0) + 1237 = 2198.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((adParameters == null) ? 0 : adParameters.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode() uses for true and false.
		result = prime * result + (xmlEncoded ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (getClass() != obj.getClass()) {
			// Comparing getClass() means an instance of a subclass never equals a plain
			// AdParameters.
			return false;
		}

		AdParameters other = (AdParameters) obj;
		// Two null parameter strings count as equal.
		if (adParameters == null) {
			if (other.adParameters != null) {
				return false;
			}
		} else if (!adParameters.equals(other.adParameters)) {
			return false;
		}

		if (xmlEncoded != other.xmlEncoded) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// This includes the full raw parameter text.
		return "AdParameters [adParameters=" + adParameters + ", xmlEncoded="
				+ xmlEncoded + "]";
	}
	
}
