/*
 * Manages HTML files in an "ads" folder under the app's files directory, named
 * ad_<hash>_<millis>.html per ad view. createFile deletes the earlier HTML files for that view
 * first, so normally one file per view remains. It only returns a File, and the caller creates it
 * on disk. deleteFilesForAdView never creates the folder and does nothing when it is missing.
 */
package com.garvevo.mobilesdk.publisher.bridge.controllers;

import android.content.Context;

import java.io.File;

public class HtmlFileRepository {

    private Context ctx;

    public HtmlFileRepository(Context ctx) {
        this.ctx = ctx;
    }

    public File createFile(int adViewHashcode) {
        File dir = getFilesDir(true);
        deleteFilesForAdView(dir, adViewHashcode, ".html");
        String fileName = "ad_" + adViewHashcode + "_" + System.currentTimeMillis() + ".html";
        return new File(dir, fileName);
    }

    public void deleteFilesForAdView(int adViewHashcode, String suffix) {
        File dir = getFilesDir(false);
        deleteFilesForAdView(dir, adViewHashcode, suffix);
    }

    private void deleteFilesForAdView(File dir, int adViewHashcode, String suffix) {
        if (dir != null) {
            String[] files = dir.list();
            for (String fileName : files) {
                // The trailing underscore keeps view 12 from matching files of view 123. A null
                // suffix deletes every file of that view.
                if (fileName.startsWith("ad_" + adViewHashcode + "_") && (suffix == null || fileName.endsWith(suffix))) {
                    File file = new File(dir, fileName);
                    file.delete();
                }
            }
        }
    }

    /**
     * With forceCreate, a plain file at the folder's path is deleted and replaced by a folder;
     * without it, a missing folder or a non-folder gives null.
     */
    private File getFilesDir(boolean forceCreate) {
        File filesDir = new File(ctx.getApplicationContext().getFilesDir(), "/ads/");
        if (filesDir != null) {
            if (filesDir.exists()) {
                if (filesDir.isDirectory()) {
                    return filesDir;
                } else if (forceCreate) {
                    filesDir.delete();
                    filesDir.mkdir();
                    return filesDir;
                }
            } else if (forceCreate) {
                filesDir.mkdir();
                return filesDir;
            }
        }
        return null;
    }

}
