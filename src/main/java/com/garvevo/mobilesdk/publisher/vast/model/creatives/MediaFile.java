/*
 * Holds the attributes of one media rendition of an ad creative: a URI, the URL it originally came
 * from, delivery mode, MIME type, bitrates, size, scaling flags, API framework and codec. It is a
 * plain serializable bean with no validation, and its setters store values as given. isImageMedia
 * classifies the file by its MIME type. equals, hashCode and toString all cover the same attribute
 * set, and all three leave out originalUrl.
 */
package com.garvevo.mobilesdk.publisher.vast.model.creatives;

import java.io.Serializable;

public class MediaFile implements Serializable {

	public enum Delivery {
		STREAMING, PROGRESSIVE
	}
	
	private static final long serialVersionUID = 1L;

	/**
	 * Kept separately from originalUrl, which holds the address as it appeared in the VAST data;
	 * only uri takes part in equality.
	 */
	private String uri;
	
	/**
	 * Contains the original VAST url for this resource.
	 */
	private String originalUrl;
	
	private String id;
	private Delivery delivery;
	private String mimeType;
	/**
	 * These ints stay 0 until their setters are called.
	 */
	private int bitrate;
	private int minBitrate;
	private int maxBitrate;
	private int width;
	private int height;
	private boolean scalable;
	private boolean maintainAspectRatio;
	private String apiFramework;
	private String codec;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
	
	public String getOriginalUrl() {
		return originalUrl;
	}

	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Delivery getDelivery() {
		return delivery;
	}

	public void setDelivery(Delivery delivery) {
		this.delivery = delivery;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isScalable() {
		return scalable;
	}

	public void setScalable(boolean scalable) {
		this.scalable = scalable;
	}

	public boolean isMaintainAspectRatio() {
		return maintainAspectRatio;
	}

	public void setMaintainAspectRatio(boolean maintainAspectRatio) {
		this.maintainAspectRatio = maintainAspectRatio;
	}

	public String getApiFramework() {
		return apiFramework;
	}

	public void setApiFramework(String apiFramework) {
		this.apiFramework = apiFramework;
	}

	public int getMinBitrate() {
		return minBitrate;
	}

	public void setMinBitrate(int minBitrate) {
		this.minBitrate = minBitrate;
	}

	public int getMaxBitrate() {
		return maxBitrate;
	}

	public void setMaxBitrate(int maxBitrate) {
		this.maxBitrate = maxBitrate;
	}

	public String getCodec() {
		return codec;
	}

	public void setCodec(String codec) {
		this.codec = codec;
	}
	
	/**
	 * This is a case-sensitive substring test on the MIME type: 'image/png' gives true, while
	 * 'video/mp4' and 'IMAGE/PNG' give false. mimeType must be set first, because calling contains
	 * on a null mimeType throws NullPointerException.
	 */
	public boolean isImageMedia(){
		return mimeType.contains("image");
	}
	
	@Override
	public String toString() {
		return "MediaFile [uri=" + uri + ", id=" + id + ", delivery=" + delivery
				+ ", mimeType=" + mimeType + ", bitrate=" + bitrate
				+ ", minBitrate=" + minBitrate + ", maxBitrate=" + maxBitrate
				+ ", width=" + width + ", height=" + height + ", scalable="
				+ scalable + ", maintainAspectRatio=" + maintainAspectRatio
				+ ", apiFramework=" + apiFramework + ", codec=" + codec + "]";
	}

	/**
	 * Delivery is compared by reference, which is exact for enum constants. originalUrl does not
	 * take part, so two files that differ only in originalUrl are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		MediaFile mediaFile = (MediaFile) o;

		if (bitrate != mediaFile.bitrate) return false;
		if (minBitrate != mediaFile.minBitrate) return false;
		if (maxBitrate != mediaFile.maxBitrate) return false;
		if (width != mediaFile.width) return false;
		if (height != mediaFile.height) return false;
		if (scalable != mediaFile.scalable) return false;
		if (maintainAspectRatio != mediaFile.maintainAspectRatio) return false;
		if (uri != null ? !uri.equals(mediaFile.uri) : mediaFile.uri != null) return false;
		if (id != null ? !id.equals(mediaFile.id) : mediaFile.id != null) return false;
		if (delivery != mediaFile.delivery) return false;
		if (mimeType != null ? !mimeType.equals(mediaFile.mimeType) : mediaFile.mimeType != null) return false;
		if (apiFramework != null ? !apiFramework.equals(mediaFile.apiFramework) : mediaFile.apiFramework != null)
			return false;
		return codec != null ? codec.equals(mediaFile.codec) : mediaFile.codec == null;
	}

	/**
	 * Uses the same fields as equals in the multiply-by-31 pattern, with booleans adding 1 or 0
	 * and nulls adding 0, so equal objects get equal hashes.
	 */
	@Override
	public int hashCode() {
		int result = uri != null ? uri.hashCode() : 0;
		result = 31 * result + (id != null ? id.hashCode() : 0);
		result = 31 * result + (delivery != null ? delivery.hashCode() : 0);
		result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
		result = 31 * result + bitrate;
		result = 31 * result + minBitrate;
		result = 31 * result + maxBitrate;
		result = 31 * result + width;
		result = 31 * result + height;
		result = 31 * result + (scalable ? 1 : 0);
		result = 31 * result + (maintainAspectRatio ? 1 : 0);
		result = 31 * result + (apiFramework != null ? apiFramework.hashCode() : 0);
		result = 31 * result + (codec != null ? codec.hashCode() : 0);
		return result;
	}
}
