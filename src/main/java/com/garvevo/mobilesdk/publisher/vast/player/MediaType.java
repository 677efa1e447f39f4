package com.garvevo.mobilesdk.publisher.vast.player;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.MediaFile;

import java.util.List;

/**
 * Offers utility methods for the VAST player in order to
 * use the correct player (image player, video player) for
 * a given media type.
 */
public class MediaType {
	
	public static boolean isMediaFileOfTypeImage(MediaFile mediaFile) {
		String mimeType = mediaFile.getMimeType();
		// A missing MIME type counts as not an image. For example, "image/png" is an image and
		// "video/mp4" is not.
		return mimeType != null && mimeType.startsWith("image");
	}
	
	public static boolean isMediaFileVideoPlayable(MediaFile mediaFile) {
		// Anything that is not an image, including an unknown MIME type, counts as playable video.
		return !isMediaFileOfTypeImage(mediaFile);
	}
	
	/**
	 * An empty list gives false.
	 */
	public static boolean hasVideoPlayableMediaFile(List<MediaFile> mediaFileList) {
		for (MediaFile mediaFile : mediaFileList) {
			if (isMediaFileVideoPlayable(mediaFile)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean hasMediaFileOfTypeImage(List<MediaFile> mediaFileList) {
		for (MediaFile mediaFile : mediaFileList) {
			if (isMediaFileOfTypeImage(mediaFile)) {
				return true;
			}
		}
		return false;
	}
}
