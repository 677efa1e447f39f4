/* Shared by the ad network stand-ins under stubs/ (Google Mobile Ads, InMobi, Millennial Media): fetches an ad from the loopback ad-server stand-in. */
package standin;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class StandInServer {

	public interface Result {
		void onAd(String html);
		/** code is the HTTP status, or -1 when the server could not be reached. */
		void onError(int code);
	}

	/** Loads url off the main thread and answers on it. */
	public static void fetch(final String url, final Result result) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				int code;
				String body = null;
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setConnectTimeout(8000);
					c.setReadTimeout(8000);
					code = c.getResponseCode();
					if (code == 200) {
						InputStream in = c.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[1024];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
						body = out.toString("UTF-8");
					}
					c.disconnect();
				} catch (Exception e) {
					code = -1;
				}
				final int answer = code;
				final String html = body;
				main.post(new Runnable() {
					public void run() {
						if (html != null) {
							result.onAd(html);
						} else {
							result.onError(answer);
						}
					}
				});
			}
		}).start();
	}
}
