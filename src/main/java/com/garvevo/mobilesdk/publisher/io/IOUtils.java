package com.garvevo.mobilesdk.publisher.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Stream helpers: reading a whole stream into a String, copying a stream, closing quietly.
 * None of them closes the streams it is given.
 */
public final class IOUtils {

    private static final int BUFFER_SIZE = 4096;

    private IOUtils() {
    }

    /** Reads the whole stream as UTF-8. */
    public static String toString(InputStream input) throws IOException {
        return toString(input, "UTF-8");
    }

    /** Reads the whole stream in the given encoding. */
    public static String toString(InputStream input, String encoding) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copyLarge(input, output);
        return new String(output.toByteArray(), Charset.forName(encoding));
    }

    /**
     * Copies the stream and returns the number of bytes copied, or -1 when that is more than an
     * int holds (use {@link #copyLarge} then).
     */
    public static int copy(InputStream input, OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        return count > Integer.MAX_VALUE ? -1 : (int) count;
    }

    /** Copies the stream and returns the number of bytes copied. */
    public static long copyLarge(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long count = 0;
        int n;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
            count += n;
        }
        output.flush();
        return count;
    }

    /** Closes the stream, ignoring null and any IOException. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }
}
