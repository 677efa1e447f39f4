/*
 * Downloads an ad's assets over HTTP on an AsyncTask started by the constructor, and picks what to
 * fetch from the ad's object_type. Images are decoded into ad.bitmap, a movie is streamed into a
 * temporary file in the app's files directory, and HTML text is read into ad.html. An optional
 * container_url asset is fetched first, as HTML or as an image depending on its suffix. A failed
 * download calls cancel(), and most failure paths also call onAssetsError. Movies report
 * onAssetsPrepared once about a third of the bytes have arrived, while every other type reports
 * onAssetsLoaded from onPostExecute.
 */
package com.lorsalor.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads the ad's assets on a background task and stores them in the LorsalorAd fields. The
 * callback is told when they are prepared, loaded or failed.
 */
public class LorsalorAssetsLoader {
	
	private static final String TAG = "LorsalorAssetsLoader";
	/**
	 * Ten seconds in milliseconds, used as both the connect timeout and the read timeout on every
	 * connection.
	 */
	private static final int TIMEOUT = 10/*seconds*/ * 1000;
	
	/**
	 * Only cancel() sets this to true, and nothing in this class sets it back to false.
	 */
	public boolean dirty = false;
	
	LorsalorAd ad;
	
	LorsalorAdLoaderCallback callback;
	
	DownloadTask task;
	
	Context context;
	
	public LorsalorAssetsLoader(Context context, LorsalorAdLoaderCallback callback, LorsalorAd ad) {
		this.callback = callback;
		this.ad = ad;
		this.context = context;
		// The fields are assigned before execute(), so the background thread sees them set.
		task = new DownloadTask();
		task.execute();
	}

	private File loadVideo(String src){
		
		HttpURLConnection urlConnection = null;
        FileOutputStream fileOutput = null;
        boolean readyWatched = false;
        try {
        	
            URL url = new URL(src);
            urlConnection = (HttpURLConnection) url
                    .openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(TIMEOUT);
            urlConnection.setReadTimeout(TIMEOUT);
            urlConnection.connect();
            
            File path = context.getFilesDir();
            // The file name gets a random middle part between the prefix and the suffix, and this
            // method never deletes the file.
            final File file = File.createTempFile("LorsalorAds", ".mp4", path);
            InputStream inputStream = urlConnection.getInputStream();
            fileOutput = new FileOutputStream(file);
            // Read the response
            byte[] buffer = new byte[1024];
            int totalBytesRead = 0;
            int totalSize = urlConnection.getContentLength();
	        // getContentLength() returns -1 when the size is unknown, which gives -35/100 = 0 in
	        // long arithmetic, so the first chunk counts as ready. With 2,000,000 bytes the cutoff
	        // is 700,000. The 35L keeps the product from overflowing an int on files larger than
	        // about 61 MB.
	        long min_read = (totalSize *35L/100); // 35% cutoff
            // ad.movie is set before the download finishes, so code reacting to onAssetsPrepared
            // can already reach the partly written file.
            ad.movie = file;
            ad.movieSize = totalSize;
            int bufferLength = 0;
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
                totalBytesRead += bufferLength;
                // readyWatched limits onAssetsPrepared to one call per download.
                if(!readyWatched && totalBytesRead > min_read && callback != null){
                	callback.onAssetsPrepared(ad);	
                	readyWatched = true;
                }
            }
            return file;
            
        } catch (Exception e) {
            try {
            	Log.e(TAG, "Failed to download or save ad resource. Response code is : " + urlConnection.getResponseCode());
            } catch (Exception e2) {
            	e2.printStackTrace();
            }
            e.printStackTrace();
            // Once a movie has been reported prepared, a later failure does not also report an
            // error.
            if (!readyWatched) {
                callback.onAssetsError();
            }
            cancel();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }
    
	private Bitmap loadImage(String url){
        InputStream in =null;
	     Bitmap bm =null;
		try {
			 URLConnection con =new URL(url).openConnection();
			 con.setConnectTimeout(TIMEOUT);
			 con.setReadTimeout(TIMEOUT);
			 in =con.getInputStream();
			 int contentLength =con.getContentLength();
			 // -1 means the server sent no length, so an 8192-byte buffer is used instead.
			 if(contentLength <=0){
				contentLength =8192;    // default chunk size
			}
			BufferedInputStream bis =new BufferedInputStream(in,contentLength);
			ByteArrayOutputStream out =new ByteArrayOutputStream();
	 
			byte[] bytes =new byte[1024];
			int ret =0;
			while ((ret = bis.read(bytes)) != -1) {
				out.write(bytes, 0, ret);
			}
			out.close();
			bis.close();
			
			byte[] bit =out.toByteArray();
			
			// BitmapFactory returns null for data it cannot decode, and that null goes back to the
			// caller just as it does on an exception.
			bm =BitmapFactory.decodeByteArray(bit, 0, bit.length);
		}catch (Exception e) {
			e.printStackTrace();
			cancel();
		}finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
		
		return bm;
	}
	
	private String[] loadWeb(String src){
		StringBuilder buf = new StringBuilder();
		try{
			URL url = new URL(src);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
	        
			// UTF-8 is used unless the Content-Type matches the pattern below.
			String enc = "UTF-8";
			String mime = conn.getHeaderField("Content-Type");
			if(mime != null){
				// matches() must cover the whole header, so only text/html with a charset is read.
				// For example, "text/html; charset=ISO-8859-1" gives enc ISO-8859-1, and any other
				// type keeps UTF-8.
				Pattern p = Pattern.compile("text/html;\\s?charset=([^\\s]+)\\s*");
				Matcher m = p.matcher(mime);
	
				if (m.matches())
				{
				    enc = m.group(1);
				}
				int i = mime.indexOf(";");
				// Keeps only the media type before the first ';', so "text/html; charset=x"
				// becomes "text/html".
				if(i > 0){
					mime = mime.substring(0, i);
				}
			}
	        // Connect succeeded!
	        InputStream in = conn.getInputStream();
	        InputStreamReader inr = new InputStreamReader(in, enc);
	        int c;
	        while ((c = inr.read()) >= 0) {
	        	buf.append((char) c);
	        }
	        inr.close();
	        
	        // The result holds the body at index 0, the media type at 1 and the charset at 2, and
	        // it is null on failure.
	        String[] res = new String[3];
	        res[0] = buf.toString();
	        res[1] = mime;
	        res[2] = enc;
	        return res;
		}catch(Exception e){
			e.printStackTrace();
			callback.onAssetsError();
			cancel();
		}
		
        return null;
	}
	
	private class DownloadTask extends AsyncTask<Void, Void, Void>{

		/**
		 * Runs on the worker thread, and onPostExecute then runs on the UI thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			String src = ad.get("object_url");
			String type = ad.get("object_type");
			ad.get("ad_type");
			
			// For external ads nothing is downloaded, but onPostExecute still reports them loaded.
			if(!ad.external){
				String containerURL = ad.get("container_url");
				if(containerURL != null){
					// A URL ending in "html", such as ".../frame.html", is read as text; anything
					// else, such as ".../frame.png", is decoded as an image.
					if(containerURL.endsWith("html")){
						String html[] = loadWeb(containerURL);
						if(html != null){
							ad.html.data = html[0];
							ad.html.mime = html[1];
							ad.html.encoding = html[2];
						}else{
							Log.e(TAG, "Something went wrong while loading : " + src);
						}
					}else{
						try{
							ad.bitmap.put("container", loadImage(ad.get("container_url")));
						}catch(Exception e){
							e.printStackTrace();
							callback.onAssetsError();
							LorsalorAssetsLoader.this.cancel();
						}
					}
				}
				// object_type must be present for non-external ads, because equals() is called on
				// it directly.
				if(type.equals("image")){
						try{
						ad.bitmap.put("object", loadImage(src));
						}catch(Exception e){
							e.printStackTrace();
							callback.onAssetsError();
							LorsalorAssetsLoader.this.cancel();
						}
						// The alternate image is fetched only when object_url_alt is present and
						// not empty.
						if(ad.get("object_url_alt")!= null && !ad.get("object_url_alt").equals("")){
							try{
								ad.bitmap.put("object_alt", loadImage(ad.get("object_url_alt")));
							}catch(Exception e){
								e.printStackTrace();
								callback.onAssetsError();
								LorsalorAssetsLoader.this.cancel();
							}
						}
				}else if(type.equals("movie")){
					try{
						// The returned file is not needed, because loadVideo already stores it in
						// ad.movie and handles its own errors.
						loadVideo(src);
					}catch(Exception e){
						e.printStackTrace();
						callback.onAssetsError();
						LorsalorAssetsLoader.this.cancel();
					}
				}else if(type.equals("html")){
					try {
						// With no object_url, the inline "html" field is used as UTF-8 text/html.
						if(src == null){
							ad.html.data = ad.get("html");
							ad.html.mime = "text/html";
							ad.html.encoding = "UTF-8";
						}else{
							String html[] = loadWeb(src);
							if(html != null){
								ad.html.data = html[0];
								ad.html.mime = html[1];
								ad.html.encoding = html[2];
							}else{
								Log.e(TAG, "Something went wrong while loading : " + src);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						callback.onAssetsError();
						LorsalorAssetsLoader.this.cancel();
					}
				}else if(type.equals("flash")){
					Log.e(TAG, "ad_object_type flash not supported (yet)");
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			// Movies are left out here because their readiness is reported earlier through
			// onAssetsPrepared.
			if(!ad.get("object_type").equals("movie")) callback.onAssetsLoaded(ad);
			
		}
	}
	
	public void cancel(){
		dirty = true;
		// cancel(true) may interrupt the worker, and a cancelled AsyncTask calls onCancelled
		// instead of onPostExecute, so onAssetsLoaded is not delivered.
		task.cancel(true);
	}

}
