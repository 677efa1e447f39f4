package com.garvevo.mobilesdk.publisher.bridge.controllers;

import android.content.Context;

import com.garvevo.mobilesdk.R;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.FollowRedirectHttpRequest;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpResponse;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.io.IOUtils;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GarvevoHtmlBuilder {

    private final static SDKLogger LOGGER = SDKLogger.getInstance(GarvevoHtmlBuilder.class);

    public class AdPath {
        private String localFilePath;
        private String cacheServerPath;

        public String getCacheServerPath() {
            return this.cacheServerPath;
        }

        public AdPath(String localFilePath, String cacheServerPath) {
            this.localFilePath = localFilePath;
            this.cacheServerPath = cacheServerPath;
        }

    }

    /**
     * Static, so one copy serves the whole process; each stays null until its copy succeeds, and
     * loadJavaScriptFiles retries it while it is null.
     */
    private static String GARVEVO_BRIDGE_JS_PATH;
    private static String ORMMA_JS_PATH;
    private static String MRAID_JS_PATH;

    /**
     * Extensions the configuration allows caching; they are removed from NON_CACHEABLE_FILES to
     * form the blacklist in extractManifestForRichAd.
     */
    private String[] cacheableMediaExtensions;

    public GarvevoHtmlBuilder(BaseAdConfiguration adConfiguration, UtilityController utilityController) {
        this.cacheableMediaExtensions = adConfiguration.getCacheableMediaExtensions();
    }

    /**
     * Order matters: the scripts must be in place before their paths are formatted, and manifest
     * failures are only logged, so the HTML is written even when no resources were collected.
     */
    public AdPath buildMraidCachedHtml(Context ctx, Ad ad, String localCachePath) throws IOException, AssetControllerException {
        loadJavaScriptFiles(ctx);

        extractManifest(ad);
        InputStream stubStream = ctx.getResources().openRawResource(R.raw.garvevo_html_stub);
        String html;
        try {
            // MessageFormat fills {0} to {3} in the stub with the bridge, ORMMA and MRAID script
            // URLs and the ad's script tag. Single quotes and literal braces in the stub are read
            // as MessageFormat syntax, so the stub must escape them.
            html = MessageFormat.format(IOUtils.toString(stubStream),
                    "file://" + GARVEVO_BRIDGE_JS_PATH,
                    "file://" + ORMMA_JS_PATH,
                    "file://" + MRAID_JS_PATH,
                    getScriptTag(ad));
        } finally {
            stubStream.close();
        }

        // The fixed name means each call overwrites the previous ad.html in localCachePath.
        File adFile = new File(localCachePath + "/" + "ad.html");
        if (!adFile.exists()) {
            adFile.createNewFile();
        }
        FileWriter fw = new FileWriter(adFile);
        try {
            fw.write(html);
        } finally {
            fw.close();
        }
        LOGGER.d("Saved ad locally as: " + adFile.getPath());
        // Uses getPath, which stays relative if localCachePath is relative, while the AdPath's
        // local path is absolute.
        String serverPath = "file://" + adFile.getPath();
        return new AdPath(adFile.getAbsolutePath(), serverPath);
    }

    private void extractManifest(Ad ad) {
        try {
            // Every ad type except GARVEVO_SIMPLE, including null, is handled as a rich ad with a
            // manifest.
            if (!AdType.GARVEVO_SIMPLE.equals(ad.getAdType())) {
                extractManifestForRichAd(ad);
            } else {
                extractManifestForSimpleAd(ad);
            }
        } catch (Exception e) {
            LOGGER.e("Can not create the manifest file for: " + ad.getResourcesPath(), e);
        }
    }

    private void extractManifestForSimpleAd(Ad ad) {
        // Captures the src value of an img tag when src is its first attribute, allowing spaces
        // around '=' and backslashes before the quotes, so escaped quotes inside a JavaScript
        // string still match: <img src=\"a.png\" yields a.png. Matching is case-sensitive.
        Pattern imageRegExp = Pattern.compile("<img src\\s*=\\s*\\\\*['\"]([^\\\\'\"]*)\\\\*['\"]");
        Matcher matcher = imageRegExp.matcher(ad.getHtml5Content());
        while(matcher.find()) {
            ad.addResourceForCaching(matcher.group( 1 ));
        }
    }

    /**
     * Lower-case video and audio extensions excluded from caching; the comparison is exact, so MP4
     * in upper case is not excluded. Repeated entries are harmless because removeAll removes every
     * occurrence.
     */
    private static final String[] NON_CACHEABLE_FILES = {"mpg", "mpe", "mpeg", "mpeg-1", "mpeg-2", "m1s", "mpa", "mp2", "m2a", "mp2v", "m2v", "m2s",
            "mov", "mp4", "mkv", "m4v", "rm", "ra", "ram", "rmvb", "avi", "asf", "asx", "wmv", "wma", "wmx", "webm", "3gp", "3g2", "flv", "f4v", "ogm", "ogv", "qt",
            "vob", "4mp", "8svx", "aif", "a2m", "aa", "aa3", "aax", "abc", "abm", "ac3", "acd", "acm", "act", "adg", "adt", "adts", "adv", "afc", "agm", "aifc", "aiff", "akp",
            "alc", "amr", "als", "amxd", "ape", "at3", "band", "caf", "cda", "cpr", "dcf", "dmsa", "dmse", "dss", "emp", "emx", "flac", "gpx", "iff", "kpl", "m3u", "m3u8", "m4a", "m4b",
            "m4r", "mid", "midi", "mod", "mp3", "mpa", "mpga", "nki", "nra", "ogg", "omf", "pcast", "pls", "ptf", "ra", "ram", "rns", "rx2", "seq", "sib", "snd", "stm", "wav", "wma" };

    /**
     * Downloads baseUrl + "/ad.appcache" and registers each cacheable entry on the ad. Any
     * failure, including a timeout, is logged and leaves the resources added so far.
     */
    private void extractManifestForRichAd(Ad ad) {
        StringBuilder result = new StringBuilder();
        String baseUrl = ad.getManifestUrl();

        if (baseUrl != null && baseUrl.length() > 0) {
            LOGGER.d("BaseUrl has been found: " + baseUrl);

            String url = baseUrl + "/ad.appcache";
            LOGGER.d("[HTTP GET manifest:] " + url);
            try {
                FollowRedirectHttpRequest request = new FollowRedirectHttpRequest(url);
                // Connect and read timeouts of 1.5 seconds each bound how long building the page
                // can wait on the manifest.
                request.setConnectTimeout(1500);
                request.setReadTimeout(1500);
                HttpResponse response = request.performHttpGet(null);
                InputStream manifestConnectionInputStream = response.getResponseInputStream();

                String responseAsString = IOUtils.toString(manifestConnectionInputStream, "UTF-8");
                // The whole manifest is read into memory and the stream closed before parsing.
                IOUtils.closeQuietly(manifestConnectionInputStream);

                StringReader reader = new StringReader(responseAsString);
                BufferedReader bufferedReader = new BufferedReader(reader);
                boolean cacheSectionFound = false;
                // Starts true because entries directly after the CACHE MANIFEST header belong to
                // the cache section in the appcache format.
                boolean inCacheSection = true;
                List<String> blackList = new LinkedList<String>(Arrays.asList(NON_CACHEABLE_FILES));
                blackList.removeAll(Arrays.asList(cacheableMediaExtensions));
                LOGGER.v("Black list of cacheable media extensions: " + blackList);
                String line;
                do {
                    line = bufferedReader.readLine();
                    if (line != null) {
                        line = line.trim();
                        // Lines before the header are ignored, since cacheSectionFound stays false
                        // until it appears.
                        if ("CACHE MANIFEST".equalsIgnoreCase(line)) {
                            cacheSectionFound = true;
                            continue;
                        }
                        if (cacheSectionFound) {
                            if (line.length() == 0 || line.startsWith("#")) {
                                continue;
                            }
                            // Any line ending in ':' starts a new section; only "CACHE:" turns
                            // collection back on, so NETWORK: and FALLBACK: entries are skipped.
                            if (line.endsWith(":")) {
                                inCacheSection = "CACHE:".equals(line);
                                continue;
                            }
                            if (!inCacheSection) {
                                continue;
                            }
                            // The extension is the text after the last dot unless the dot is first
                            // or last: img/logo.png gives png, .htaccess and file. give an empty
                            // string. A query is kept, so a.mp4?v=1 gives mp4?v=1 and is not
                            // blacklisted.
                            int dotLastIndex = line.lastIndexOf(".");
                            String fileExtension;
                            if (dotLastIndex > 0 && dotLastIndex < line.length() - 1) {
                                fileExtension = line.substring(dotLastIndex + 1);
                            } else  {
                                fileExtension = "";
                            }
                            if (!blackList.contains(fileExtension)) {
                                if (result.length() > 0) {
                                    result.append("\n");
                                }

                                String resourceURL = null;
                                // Lines starting with http, which includes https, are used as they
                                // are; other lines are joined to baseUrl with one slash, so base B
                                // and img/a.png give B/img/a.png.
                                if (line.startsWith("http")) {
                                    resourceURL = line;
                                } else {
                                    if (line != null && !"null".equals(line)) {
                                        resourceURL = baseUrl + (!baseUrl.endsWith("/") ? "/" : "") + line;
                                    }
                                }
                                if (resourceURL != null) {
                                    ad.addResourceForCaching(resourceURL);
                                }
                            } else {
                                LOGGER.d("Blacklisted resource is ignored from caching: " + line);
                            }
                        }
                    }
                } while (line != null);
            } catch (Exception e) {
                LOGGER.w("Could not get the manifest file.", e);
            }
        } else {
            LOGGER.d("Empty manifest URL");
        }
    }

    /**
     * Copies a raw resource into the app-private "garvevo_sdk_files" directory. An existing file is
     * reused as it is. Returns the absolute path, or null if copying failed.
     */
    private String copyRawResourceIntoSandbox(Context ctx, int resourceId, String resourceName) {
        // Writing to a .tmp file and renaming it means a copy that fails partway never appears
        // under the final name, which matters because an existing final file is reused without
        // checking.
        String rtn=null;
        try {
            File newFile = new File(ctx.getDir("garvevo_sdk_files", Context.MODE_PRIVATE), resourceName);
            if (!newFile.exists()) {
                File tmpFile = new File(newFile.getPath() + ".tmp");
                InputStream in = ctx.getResources().openRawResource(resourceId);
                try {
                    FileOutputStream out = new FileOutputStream(tmpFile);
                    try {
                        IOUtils.copy(in, out);
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
                if (!tmpFile.renameTo(newFile)) {
                    throw new IOException("Could not store " + resourceName);
                }
                newFile.createNewFile();
            }
            rtn = newFile.getAbsolutePath();
        } catch (Exception e) {
            LOGGER.e("Failed to load raw resource into internal memory.", e);
        }

        return rtn;
    }

    /**
     * Each script is copied only while its static path is null, so normally once per process.
     */
    private void loadJavaScriptFiles(Context ctx) {
        if (ORMMA_JS_PATH == null) {
            ORMMA_JS_PATH = copyRawResourceIntoSandbox(ctx, R.raw.ormma, "ormma.js");
        }

        if (GARVEVO_BRIDGE_JS_PATH == null) {
            GARVEVO_BRIDGE_JS_PATH = copyRawResourceIntoSandbox(ctx, R.raw.ormma_bridge, "ormma_bridge.js");
        }

        if (MRAID_JS_PATH == null) {
            MRAID_JS_PATH = copyRawResourceIntoSandbox(ctx, R.raw.mraid, "mraid.js");
        }
    }

    /**
     * Unlike buildMraidCachedHtml, collects no resources for caching. The repository deletes
     * earlier HTML files for the same adViewHashCode before naming the new one.
     */
    public String buildMraidHtml(Context ctx, Ad ad, int adViewHashCode) throws IOException, AssetControllerException {
        loadJavaScriptFiles(ctx);
        InputStream stubStream = ctx.getResources().openRawResource(R.raw.garvevo_html_stub);
        String html;
        try {
            html = MessageFormat.format(IOUtils.toString(stubStream),
                    "file://" + GARVEVO_BRIDGE_JS_PATH,
                    "file://" + ORMMA_JS_PATH,
                    "file://" + MRAID_JS_PATH,
                    getScriptTag(ad));
        } finally {
            stubStream.close();
        }

        HtmlFileRepository fileRepo = new HtmlFileRepository(ctx);
        File adFile = fileRepo.createFile(adViewHashCode);

        if (!adFile.exists()) {
            adFile.createNewFile();
        }
        FileWriter fw = new FileWriter(adFile);
        try {
            fw.write(html);
        } finally {
            fw.close();
        }
        LOGGER.d("Saved ad locally as: " + adFile.getPath());
        return "file://" + adFile.getPath();
    }

    /**
     * Content that does not begin exactly with "<script" (case-sensitive, no leading whitespace)
     * is wrapped: a() becomes a script element with a leading space. As a format argument, the
     * content itself is not parsed by MessageFormat.
     */
    private String getScriptTag(Ad ad) {
        String htmlSnippet = ad.getHtml5Content();
        if (!htmlSnippet.startsWith("<script")) {
            htmlSnippet = MessageFormat.format(" <script type=\"text/javascript\">{0}</script>", htmlSnippet);
        }

        return htmlSnippet;
    }

}
