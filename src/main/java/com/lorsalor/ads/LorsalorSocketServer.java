/*
 * Serves one local file over HTTP on a socket bound to the local host, one client at a time, while
 * the file may still be growing. The constructor binds the socket, start runs the accept loop on
 * its own thread, and stop clears isRunning and closes the socket. Each response sends a fixed
 * header whose Content-Length is the expected size. For GET it then streams the file in 2048-byte
 * chunks, and when the file on disk falls short of that size, updateFile waits, reopens it and
 * continues after the bytes already sent.
 */
package com.lorsalor.ads;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class LorsalorSocketServer implements Runnable {
    private static final String TAG = "LorsalorSocketServer";
    /**
     * Volatile because stop sets it from another thread while run and updateFile poll it.
     */
    private volatile boolean isRunning = false;
    Thread thread;
    String file;
    /**
     * Expected total byte count, used as Content-Length and as the target the streaming loop tries
     * to reach.
     */
    int size;
    ServerSocket serverSocket;
    boolean mbServerReady = false;
    static final int SLEEP = 700;

    /**
     * Result of one updateFile call: the reopened stream positioned after the bytes already sent,
     * the first chunk read from it, and count, which stays -1 until a read succeeds.
     */
    private class UpdateFile {
        int count;
        FileInputStream fileStream;
        byte[] data;

        public UpdateFile() {
            count = -1;
            data = new byte[2048];
        }
    }

    public LorsalorSocketServer(String filePath, int videoSize) {
        file = filePath;
        size = videoSize;

        // Create the server socket on a free port of the local host, retrying a few times
        int reTry = 0;
        while (!mbServerReady && reTry < 5) {
            try {
                // Port 0 lets the system pick any free port, which getPort reports; a backlog of 0
                // uses the default queue length.
                serverSocket = new ServerSocket(0, 0, InetAddress.getLocalHost());
                mbServerReady = true;
            } catch (IOException e) {
                e.printStackTrace();
                reTry++;
            }
        }
    }

    public void run() {
        // Returns at once if all five bind attempts failed.
        if (!mbServerReady || serverSocket == null) {
            Log.e(TAG, "ServerSocket is not ready or null. Abort.");
            return;
        }
        isRunning = true;
        // Server loop
        Socket clientSocket = null;
        DataInputStream input = null;
        DataOutputStream output = null;
        FileInputStream fileStream = null;
        String tmpHeaderStr = "HTTP/1.1 200 OK\r\n"
                + "Date: Thus, 1 Jan 1970 00:00:00 GMT\r\n"
                + "Server: LorsalorSocketServer\r\n"
                + "Last-Modified: Thus, 1 Jan 1970 00:00:00 GMT\r\n"
                + "Keep-Alive: timeout=15, max=100\r\n"
                + "Accept-Ranges: bytes\r\n"
                + "Content-Length: "
                + size
                + "\r\n"
                + "Connection: close\r\n"
                + "Content-Type: video/3gpp\r\n"
                + "\r\n";

        byte[] header = tmpHeaderStr.getBytes();

        while (isRunning) {
            try {
                // Wait for a client
                clientSocket = serverSocket.accept();

                clientSocket.setTcpNoDelay(true);
                clientSocket.setSendBufferSize(size + header.length);

                // Streams for the request and the response
                input = new DataInputStream(clientSocket.getInputStream());
                output = new DataOutputStream(clientSocket.getOutputStream());

                // Only the request line decides the method: HEAD gets the header without a body,
                // and anything else is treated as GET.
                String request = input.readLine();
                if (request == null) {
                    continue;
                }
                boolean bGet = true;
                if (request.startsWith("HEAD")) {
                    bGet = false;
                }

                // Skip the remaining request headers
                while (request != null && !request.equals("")) {
                    request = input.readLine();
                }
                // Send the response header
                output.write(header, 0, header.length);
                output.flush();

                // Doing HTTP streaming
                if (bGet) {
                    fileStream = new FileInputStream(file);
                    byte[] buff = new byte[2048];
                    // This local size shadows the field, so inside the loop the expected total is
                    // reached as this.size.
                    int size = 0;
                    int writeSize = size = fileStream.read(buff, 0, 2048);
                    while (true) {
                        if (size == -1) {
                            break;
                        }

                        output.write(buff, 0, size);
                        size = fileStream.read(buff, 0, 2048);
                        if (size > 0) {
                            writeSize = writeSize + size;
                        }
                        // A short read while fewer than the expected bytes have been sent means
                        // the current end of the file was hit. For example, with 5000 expected and
                        // 3000 on disk, reads of 2048 and 952 give writeSize 3000, so the 952
                        // bytes are written here and updateFile reopens the file at offset 3000.
                        if (writeSize < this.size && size < 2048) {
                            fileStream.close();
                            if (size > 0) {
                                output.write(buff, 0, size);
                            }
                            UpdateFile info = updateFile(output, writeSize);
                            buff = info.data;
                            // The reloaded chunk is written at the top of the loop, and a count of
                            // -1 ends the loop there.
                            size = info.count;
                            fileStream = info.fileStream;
                            writeSize = writeSize + size;
                        }
                        output.flush();
                    }
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                // Runs after every client, including a HEAD, an empty request or a failed write,
                // so the loop can accept the next one.
                if (fileStream != null) {
                    try {
                        fileStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (clientSocket != null) {
                    try {
                        clientSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private UpdateFile updateFile(DataOutputStream output, int writeSize) {
        UpdateFile info = new UpdateFile();
        int count = 0;
        // Makes up to 10 attempts, each after a 700 ms sleep, so it waits about 7 seconds before
        // giving up; stop also ends it by clearing isRunning.
        while (info.count < 0 && count < 10 && isRunning) {
            count++;
            try {
                Thread.sleep(SLEEP);
            } catch (Exception e) {

            }
            try {
                if (info.fileStream != null) {
                    info.fileStream.close();
                }
                // Each attempt reopens the file and skips what was already sent, so the read picks
                // up only newly appended bytes; a read at end of file returns -1 and the loop
                // tries again.
                info.fileStream = new FileInputStream(file);
                info.fileStream.skip(writeSize);
                info.count = info.fileStream.read(info.data, 0, 2048);
            } catch (Exception e) {
                Log.e(TAG, "UpdateFile Exception");
                try {
                    if (info.fileStream != null) {
                        info.fileStream.close();
                    }
                } catch (Exception e1) {
                }
                e.printStackTrace();
            }

        }

        return info;
    }

    public void start() {
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        isRunning = false;
        // interrupt can cut short a sleep in updateFile, and closing the socket makes a blocked
        // accept throw, after which the loop sees isRunning false.
        thread.interrupt();
        if (serverSocket != null)
            try {
                serverSocket.close();
            } catch (Exception e) {
            }
    }

    public int getPort() {
        // Returns 0 when no bind succeeded.
        return mbServerReady ? serverSocket.getLocalPort() : 0;
    }

    public String getAddress() {
        if (!mbServerReady || serverSocket == null) {
            Log.w(TAG, "Warning, ServerSocket is not ready or null");
            // Falls back to the loopback address when the socket is not bound.
            return "127.0.0.1";
        }

        InetAddress addr = serverSocket.getInetAddress();
        return addr == null ? "127.0.0.1" : addr.getHostAddress();
    }
}
