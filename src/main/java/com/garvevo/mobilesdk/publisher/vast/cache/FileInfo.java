/*
 * Holds a file's length, MIME type and name, and derives an extension and a short name from the
 * name, dropping any trailing underscore plus 13-digit suffix. equals and hashCode compare through
 * that short name, so names that differ only in that suffix count as the same file when MIME type
 * and length also match.
 */
package com.garvevo.mobilesdk.publisher.vast.cache;

import java.util.regex.Pattern;

/**
 * Contains basic metadata of the file.
 */
public class FileInfo {

    private long contentLength;
    private String mimeType;
    private String fileName;
    private String shortName;
    private String ext;

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
        if (null != fileName) {
            // For "clip_1234567890123.mp4" this yields ext "mp4" and, before the suffix check,
            // shortName "clip_1234567890123".
            ext = fileName.substring(fileName.lastIndexOf(".") + 1);
            shortName = fileName.substring(0, fileName.lastIndexOf("."));

            // In case fileName contains unique timestamp, extract original file name
            if (shortName.contains("_")) {
                String textAfterLastUnderscore = shortName.substring(shortName.lastIndexOf("_") + 1);
                String timestampRegex = "[0-9]{13}";
                Pattern pattern = Pattern.compile(timestampRegex);
                // Only exactly 13 digits after the last underscore are stripped, so
                // "clip_1234567890123" becomes "clip" while "my_clip" stays unchanged.
                if (pattern.matcher(textAfterLastUnderscore).matches()) {
                    shortName = shortName.substring(0, shortName.lastIndexOf("_"));
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileInfo fileInfo = (FileInfo) o;

        if ((mimeType != null ? !mimeType.equals(fileInfo.mimeType) : fileInfo.mimeType != null)) {
            return false;
        }
        // Either both names are null or both are set; one null and one set means unequal.
        if ((fileName != null ? fileInfo.fileName == null : fileInfo.fileName != null)) {
            return false;
        }
        if (fileName != null) {
            // Check if names are identical except for unique timestamp
            String regex = Pattern.quote(shortName) + "(_[0-9]{13})?\\." + Pattern.quote(ext);
            Pattern pattern = Pattern.compile(regex);
            // Tests the other object's full name against this short name, an optional underscore
            // with 13 digits, and this extension; with shortName "clip" and ext "mp4", both
            // "clip.mp4" and "clip_1234567890123.mp4" match.
            if (!pattern.matcher(fileInfo.fileName).matches()) {
                return false;
            }
        }
        return !(contentLength != fileInfo.contentLength);
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result;
        if (fileName != null) {
            String oldName = shortName + "." + ext;
            // Hashes the suffix-free name and replaces the earlier value, so names that equals
            // accepts as matching give equal hashes.
            result = oldName.hashCode() + 17 * 31;
        }
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + (int) (contentLength ^ (contentLength >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "FileInfo: [fileName=" + fileName + ", shortName=" + shortName + ", ext=" + ext + ", contentLength=" + contentLength + ", mimeType=" + mimeType + "]";
    }
}
