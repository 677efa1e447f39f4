/*
 * Asks the user before storing a picture for the ad, then does one of three jobs chosen by the
 * URL: capture the current screen as a JPEG, open a camera app, or download an image. storePicture
 * builds a non-cancelable dialog whose confirm button runs the job and whose deny button fires a
 * cancellation error event. Any CannotSavePictureException from a job becomes an error event for
 * storePicture. Saved files go into a Pictures folder on external storage, created on demand, and
 * notifyGallery then asks the media scanner to index them.
 */
package com.garvevo.mobilesdk.publisher.bridge.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;

import com.garvevo.mobilesdk.publisher.BaseException;
import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.FollowRedirectHttpRequest;
import com.garvevo.mobilesdk.publisher.bridge.js.JavaScriptLibrary;
import com.garvevo.mobilesdk.publisher.locale.LocalizedTextsProvider;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.view.internal.RichMediaViewCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.MessageFormat;

public class PictureSaver
{
    /**
     * Computed once when the class loads, from the external storage root at that moment.
     */
    private static final String PICTURES_FOLDER = android.os.Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/Pictures";
    private final static SDKLogger LOGGER = SDKLogger.getInstance(PictureSaver.class);
    private MediaScannerConnection mediaScannerConnection;
    private LocalizedTextsProvider localizedTextsProvider = new LocalizedTextsProvider();
    private RichMediaViewCallback richMediaViewCallback;

    public PictureSaver(RichMediaViewCallback richMediaViewCallback)
    {
        this.richMediaViewCallback = richMediaViewCallback;
    }

    /**
     * Synchronized, so two captures on the same saver cannot interleave the drawing cache toggles
     * and the file naming.
     */
    private synchronized void takeScreenShot(View view, Context ctx) throws CannotSavePictureException
    {
        View v = view.getRootView();
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap bitmap = v.getDrawingCache();
        // A null cache means the root view could not be drawn; the method stops before touching
        // storage.
        if (bitmap == null)
        {
            throw new CannotSavePictureException(ErrorCause.UNDEFINED, "Cannot access drawing cache.");
        }

        // Copying into a new bitmap of equal size and config keeps the pixels after the drawing
        // cache is destroyed just below.
        Bitmap canvasBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(bitmap, new Matrix(), null);

        v.setDrawingCacheEnabled(false);
        v.destroyDrawingCache();

        String state = Environment.getExternalStorageState();
        // An unmounted external storage aborts with an exception before any file is created.
        if (!state.equals(Environment.MEDIA_MOUNTED))
        {
            throw new CannotSavePictureException(ErrorCause.UNDEFINED,
                                                 "Removable storage is not mounted. Cannot save screenshot.");
        }

        initPicturesDir();
        try
        {
            // Takes the first free name: if Screenshot1.jpg and Screenshot2.jpg exist, the loop
            // ends at Screenshot3.jpg. MessageFormat formats the number with locale grouping, so
            // 1000 can become Screenshot1,000.jpg.
            int fileNumber = 1;
            String fileName = MessageFormat.format("Screenshot{0}.jpg", fileNumber);
            while (new File(PICTURES_FOLDER + "/" + fileName).exists())
            {
                fileName = MessageFormat.format("Screenshot{0}.jpg", ++fileNumber);
            }

            String path = PICTURES_FOLDER + "/" + fileName;
            File file = new File(path);

            OutputStream fout = new FileOutputStream(file);
            // The stream is closed even when compression throws, and that error then reaches the
            // outer catch.
            try
            {
                canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                fout.flush();
            }
            finally
            {
                fout.close();
            }

            // The gallery notice and the redraw follow only a completed write.
            notifyGallery(ctx, path);
            view.postInvalidate();
        }
        catch (Exception ex)
        {
            // Every failure in the block, I/O included, is rewrapped with its cause, so callers
            // only see CannotSavePictureException.
            throw new CannotSavePictureException(ErrorCause.UNDEFINED,
                                                 "An exception occurred while shooting the screen.",
                                                 ex);
        }
    }

    /**
     * Checks storage first, then downloads the url into the Pictures folder with the
     * redirect-following request, which returns the saved file's path; that path goes to the media
     * scanner.
     */
    private void savePictureFromWeb(String url, Context ctx) throws CannotSavePictureException
    {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED))
        {
            throw new CannotSavePictureException(ErrorCause.UNDEFINED, "External storage not mounted.");
        }

        initPicturesDir();
        try
        {
            FollowRedirectHttpRequest httpRequester = new FollowRedirectHttpRequest(url);
            String filePath = httpRequester.downloadFile(PICTURES_FOLDER);
            notifyGallery(ctx, filePath);
        }
        catch (Exception ex)
        {
            throw new CannotSavePictureException(ErrorCause.UNDEFINED, "Picture cannot be saved.", ex);
        }
    }

    private void initPicturesDir()
    {
        File pictureFolder = new File(PICTURES_FOLDER);
        if (!pictureFolder.exists())
        {
            // The result of mkdirs is not checked; a folder that cannot be made shows up later as
            // a failure to write the file.
            pictureFolder.mkdirs();
        }
    }

    /**
     * Each call replaces the shared connection field, while a scan still running keeps using the
     * connection created for it.
     */
    private void notifyGallery(Context ctx, final String path)
    {
        // A one-element array lets the anonymous client reach the connection built after it, since
        // the client must exist before the connection constructor can be called.
        final MediaScannerConnection[] connection = new MediaScannerConnection[1];
        MediaScannerConnection.MediaScannerConnectionClient mediaScanConnectionClient = new MediaScannerConnection.MediaScannerConnectionClient()
        {
            public void onMediaScannerConnected()
            {
                // Scanning starts only once the connection is up; a null MIME type lets the
                // scanner work out the type itself.
                connection[0].scanFile(path, null);
            }

            public void onScanCompleted(String path, Uri uri)
            {
                if (path.equals(path))
                {
                    connection[0].disconnect();
                }
            }
        };

        mediaScannerConnection = new MediaScannerConnection(ctx, mediaScanConnectionClient);
        connection[0] = mediaScannerConnection;
        mediaScannerConnection.connect();
    }

    /**
     * Does nothing for a null url. The trimmed URL picks the job: one fixed value selects a
     * screenshot, another the camera, and anything else is treated as an image address to
     * download. The job runs only when the user presses confirm, and its failures are reported to
     * the page as error events from the click handler.
     */
    public void storePicture(final String url, final Context ctx) throws CannotSavePictureException
    {
        if (url != null)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
            DialogInterface.OnClickListener confirmBtn;
            if (url.trim().equals("mraid://screenshot"))
            {
                dialog.setMessage(localizedTextsProvider.getText(ctx,
                                                                 LocalizedTextsProvider.TextResources.TXT_STORE_SCREENSHOT_ALERT));
                confirmBtn = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            // Casts ctx to Activity to find the content view; takeScreenShot then
                            // captures that view's root.
                            View view = ((Activity) ctx).findViewById(android.R.id.content);
                            takeScreenShot(view, ctx);
                        }
                        catch (CannotSavePictureException e)
                        {
                            dialog.dismiss();
                            richMediaViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Error occurred.",
                                                                                                         "storePicture"));
                            LOGGER.e("An exception occurred during storePicture", e);
                        }

                    }
                };
            }
            else if (url.trim().equals("mraid://photo"))
            {
                dialog.setMessage(localizedTextsProvider.getText(ctx,
                                                                 LocalizedTextsProvider.TextResources.TXT_TAKE_PHOTO_ALERT));
                confirmBtn = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            takePicture(ctx);
                        }
                        catch (CannotSavePictureException e)
                        {
                            dialog.dismiss();
                            richMediaViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Error occurred.",
                                                                                                         "storePicture"));
                            LOGGER.e("An exception occurred during storePicture", e);
                        }

                    }
                };
            }
            else
            {
                dialog.setMessage(localizedTextsProvider.getText(ctx,
                                                                 LocalizedTextsProvider.TextResources.TXT_STORE_PICTURE_ALERT));
                confirmBtn = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            // The url is passed as given, without the trim used in the comparisons
                            // above.
                            savePictureFromWeb(url, ctx);
                        }
                        catch (CannotSavePictureException e)
                        {
                            dialog.dismiss();
                            richMediaViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Error occurred.",
                                                                                                         "storePicture"));
                            LOGGER.e("An exception occurred during storePicture", e);
                        }

                    }
                };
            }

            dialog.setPositiveButton(localizedTextsProvider.getText(ctx,
                                                                    LocalizedTextsProvider.TextResources.TXT_CONFIRM),
                                     confirmBtn);
            dialog.setNegativeButton(localizedTextsProvider.getText(ctx,
                                                                    LocalizedTextsProvider.TextResources.TXT_DONT_ALLOW),
                                     new DialogInterface.OnClickListener()
                                     {
                                         public void onClick(DialogInterface dialog, int which)
                                         {
                                             // Deny reports the cancellation to the page before
                                             // dismissing the dialog.
                                             richMediaViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Cancelled by user.",
                                                                                                                          "storePicture"));
                                             dialog.dismiss();
                                         }
                                     });
            // Not cancelable, so the user must answer with one of the two buttons. A context that
            // is not an Activity has no window for the dialog.
            dialog.setCancelable(false);
            try {
                dialog.create().show();
            } catch (WindowManager.BadTokenException e) {
                LOGGER.e("Cannot ask the user to store a picture.", e);
                richMediaViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Cannot ask the user.", "storePicture"));
            }
        }
    }

    /**
     * Starts the standard still-image camera action first. If that throws anything, it falls back
     * to opening a fixed vendor camera component by name. Only when both fail does it throw
     * CannotSavePictureException, with the second error as cause.
     */
    private void takePicture(Context ctx) throws CannotSavePictureException
    {
        try
        {
            Intent callCamera = new Intent("android.media.action.STILL_IMAGE_CAMERA");
            ctx.startActivity(callCamera);
        }
        catch (Throwable t)
        {
            try
            {
                Intent callCamera = new Intent("android.intent.action.VIEW");
                callCamera.setComponent(new ComponentName("com.motorola.Camera",
                                                          "com.motorola.Camera.Camera"));
                ctx.startActivity(callCamera);
            }
            catch (Throwable tt)
            {
                throw new CannotSavePictureException(ErrorCause.UNDEFINED, "Cannot start camera.", tt);
            }
        }
    }

    /**
     * Checked exception for every failure in this class; each of the four constructors passes
     * straight to BaseException with an error cause plus an optional message and cause.
     */
    public static class CannotSavePictureException extends BaseException
    {
        private static final long serialVersionUID = -3036321071287036244L;

        public CannotSavePictureException(ErrorCause errorCause)
        {
            super(errorCause);
        }

        public CannotSavePictureException(ErrorCause errorCause, String detailMessage, Throwable throwable)
        {
            super(errorCause, detailMessage, throwable);
        }

        public CannotSavePictureException(ErrorCause errorCause, String detailMessage)
        {
            super(errorCause, detailMessage);
        }

        public CannotSavePictureException(ErrorCause errorCause, Throwable throwable)
        {
            super(errorCause, throwable);
        }
    }
}
