package com.garvevo.mobilesdk.publisher.adprovider.net.request.http;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.io.IOUtils;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class HttpRequestWithCookieSync extends HttpRequest {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(HttpRequestWithCookieSync.class);

    public HttpRequestWithCookieSync(URL url) {
        super(url);
    }

    /**
     * Perform request with urlConnection.
     *
     * @param method  Valid HTTP method
     * @param headers Optional HTTP headers
     * @return Prepared HTTPResponse
     * @throws HttpRequesterException
     */
    public HttpResponse performHttpRequest(String method, Map<String, String> headers) throws HttpRequesterException {
        try {
            setRequestHeaders(headers);
            // Inside the try, so a null method ends as an HttpRequesterException rather than a
            // NullPointerException.
            setMethod(method.toUpperCase(Locale.ENGLISH));

            // Fixed 15-second timeouts override any value set earlier with the setters.
            setReadTimeout(15000);
            setConnectTimeout(15000);

            int retries = 0;
            // At most two attempts; only IOException triggers a retry.
            while (true) {
                try {
                    LOGGER.d("[HTTP " + method + " AT:] " + url);
                    return executeRequest();
                } catch (IOException e) {
                    retries++;
                    LOGGER.d("Could not perform HTTP " + method + " due to exception " + e + ". Performing retry " + retries + " of 2");
                    // After the second IOException the loop ends and the generic exception below
                    // is thrown.
                    if (retries >= 2) {
                        break;
                    }
                }
            }
        } catch (HttpRequesterException e) {
            throw e;
        } catch (Exception e) {
            // Wraps any other failure as NETWORK_CONNECTION.
            throw new HttpRequesterException(ErrorCause.NETWORK_CONNECTION, "Could not perform HTTP " + method + ". ", e);
        }
        throw new HttpRequesterException(ErrorCause.NETWORK_CONNECTION, "Could not perform HTTP " + method);
    }

    /**
     * Perform get request with urlConnection.
     *
     * @param headers Optional Get headers
     * @return prepared HTTPResponse
     * @throws HttpRequesterException
     */
    public HttpResponse performHttpGet(Map<String, String> headers) throws HttpRequesterException {
        return performHttpRequest("GET", headers);
    }

    /**
     * Perform GET request with cookie sync.
     *
     * @param headers Optional HTTP headers
     * @return Prepared HTTPResponse
     * @throws HttpRequesterException
     */
    public HttpResponse performGetWithCookieSync(Context context, Map<String, String> headers) throws HttpRequesterException {
        CookieRepository cookieRepository = new CookieRepository(context);
        // The sync manager must exist before persistCookies calls sync().
        cookieRepository.initCookieSyncManager();

        HttpResponse wrapper = null;
        boolean shouldTrySyncCookie = false;
        try {
            wrapper = performHttpGet(headers);
        } finally {
            if (shouldTrySyncCookie) {
                List<String> cookie = wrapper.getResponseHeaders().get("Set-Cookie");
                cookieRepository.persistCookies(cookie);
            }
        }

        // Cookies are stored for every response, whatever its status code.
        if (wrapper != null) {
            List<String> cookie = wrapper.getResponseHeaders().get("Set-Cookie");
            cookieRepository.persistCookies(cookie);
        }

        return wrapper;
    }

    /**
     * Download file.
     *
     * @param targetFolder Valid path for target folder
     * @return Path to the downloaded file.
     * @throws HttpRequesterException
     */
    public String downloadFile(String targetFolder) throws HttpRequesterException {
        try {
            // Redirect handling depends on the subclass's executeRequest.
            HttpResponse response = performHttpGet(null);
            // Only 200 to 298 count as success; other statuses throw without saving.
            if (response.isSuccessful()) {
                return saveFile(targetFolder, response.getResponseInputStream());
            } else {
                throw new HttpRequesterException(ErrorCause.NETWORK_CONNECTION, "Could not download: " + url);
            }
        } catch (HttpRequesterException e) {
            // Rethrown as is, so the catch below does not wrap it again.
            throw e;
        } catch (Exception ex) {
            throw new HttpRequesterException(ErrorCause.NETWORK_CONNECTION, ex);
        }
    }

    /**
     * Save inputStream as file.
     *
     * @param targetFolder          Valid path for target folder
     * @param connectionInputStream inputStream that will be saved as file
     * @return Path to the downloaded file.
     * @throws IOException
     */
    private String saveFile(String targetFolder, InputStream connectionInputStream)
            throws IOException {
        // The name is the URL text after its last slash, including any query string.
        String fileName = url.toString().substring(url.toString().lastIndexOf("/") + 1);
        int inc = 1;
        // Existing names get a numeric suffix; e.g. with "ad.png" and "ad.png_1" present, the file
        // becomes "ad.png_2".
        if (new File(targetFolder + "/" + fileName).exists()) {
            while (new File(targetFolder + "/" + fileName + "_" + inc).exists()) {
                inc++;
            }
            fileName = fileName + "_" + inc;
        }

        File outFile = new File(targetFolder + "/" + fileName);
        BufferedOutputStream outputFileStream = new BufferedOutputStream(new FileOutputStream(outFile));
        try {
            IOUtils.copyLarge(connectionInputStream, outputFileStream);
        } finally {
            IOUtils.closeQuietly(outputFileStream);
        }
        return outFile.getAbsolutePath();
    }
}
