/*
 * Plays a content video with a VAST pre-roll in a GarvevoVideoView, doing the decoder's work by
 * hand. A MockWebServer answers /adsdk/ paths with a one-ad VAST 3.0 document whose media and
 * tracking URLs point back at itself. It logs every other path, so tracking and media fetches
 * appear among the events. After pressing play, the method waits until each VideoView has its URI
 * and prepared listener, and feeds it a prepared MediaPlayer of a given length. It ends the
 * pre-roll through its completion listener and logs whether the content started.
 */
package com.garvevo.example;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.garvevo.mobilesdk.publisher.vast.AdType;
import com.garvevo.mobilesdk.publisher.vast.CompanionView;
import com.garvevo.mobilesdk.publisher.vast.GarvevoVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.GarvevoVideoView;
import com.garvevo.mobilesdk.publisher.vast.VideoViewListener;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.CompanionAds;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The example's video player: a GarvevoVideoView with a MediaController, playing a content video
 * with a pre-roll from a loopback stand-in of the VAST server (which also serves the media and
 * takes the tracking calls). The view has no play call of its own: the MediaController's play
 * button starts it. Robolectric's VideoView and MediaPlayer play the device's decoder here.
 */
class VideoExample {

    static void show(final ExampleActivity activity) throws Exception {
        final MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The media URL appears three times in the reply: as the MediaFile, and with
                // ?impression and ?complete appended as tracking URLs, all of which land in the
                // logging branch below.
                if (path.startsWith("/adsdk/")) {
                    String media = server.url("/preroll.mp4").toString();
                    return new MockResponse().setBody("<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>stand-in</AdSystem>"
                            + "<AdTitle>pre-roll</AdTitle><Impression>" + media + "?impression</Impression><Creatives><Creative><Linear>"
                            + "<Duration>00:00:05</Duration><TrackingEvents><Tracking event=\"complete\">" + media + "?complete</Tracking>"
                            + "</TrackingEvents><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                            + media + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
                }
                // Every non-VAST request, whether media or tracking, is logged and answered with a
                // short text body.
                activity.log("video stand-in got " + path);
                return new MockResponse().setBody("media");
            }
        });
        server.start();

        GarvevoVideoConfiguration configuration = new GarvevoVideoConfiguration("example");
        // Host and port go into one domain string here, whereas the banner configurations set the
        // port separately.
        configuration.setDomain("127.0.0.1:" + server.getPort());
        configuration.setAlias("example-alias");
        configuration.setNetworkId(1);
        configuration.setSubnetworkId(1);
        configuration.setLinearAdTypes(AdType.PRE_ROLL);
        configuration.setLinearAdCountdownEnabled(true);

        GarvevoVideoView videoView = new GarvevoVideoView(activity);
        videoView.setVideoConfiguration(configuration);
        videoView.setVideoViewListener(new VideoViewListener() {
            @Override
            public void onLinearAdStarted(AdType adType, List<CompanionView> companions, CompanionAds.Required required) {
                activity.log("video " + adType + " started");
            }

            @Override
            public void onLinearAdStopped(AdType adType) {
                activity.log("video " + adType + " stopped");
            }

            @Override
            public void onLinearAdError(AdType adType) {
                activity.log("video " + adType + " error");
            }
        });
        videoView.setVideoURI(server.url("/content.mp4").toString());
        videoView.setMediaController(new MediaController(activity));
        activity.root.addView(videoView, new LinearLayout.LayoutParams(640, 360));

        // The user presses play on the MediaController, which starts the content's VideoView.
        List<VideoView> videos = new ArrayList<>();
        // collect walks depth first, so get(0) is taken as the content VideoView and get(1) as the
        // pre-roll's; this depends on the child order inside GarvevoVideoView.
        collect(videoView, videos);
        videos.get(0).start();

        // The device's part: the decoder prepares each video and plays it to its end.
        MediaPlayer ad = prepare(videos.get(1), server.url("/preroll.mp4").toString(), 5000);
        if (ad != null) {
            // Moves the ad to 1000 ms of its 5000 ms and waits 600 ms of real time. It then calls
            // the completion listener the view registered, as the decoder would at the ad's end.
            videos.get(1).seekTo(1000);
            Thread.sleep(600);
            shadowOf(videos.get(1)).getOnCompletionListener().onCompletion(ad);
        }
        // Content is prepared only after the pre-roll completes, with a length of 20000 ms; a null
        // result means the content VideoView never got a prepared listener.
        MediaPlayer content = prepare(videos.get(0), server.url("/content.mp4").toString(), 20000);
        activity.log("video content " + (content != null ? "playing" : "not playing"));
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        server.shutdown();
    }

    /**
     * Waits up to 400 rounds of 25 ms, about 10 s, for the VideoView to hold this exact URI and a
     * prepared listener. Only a missing listener returns null; a listener with a different URI
     * still goes ahead. Otherwise it prepares a player with the given length, sets the same
     * duration on the view and hands the player to the listener; for example, 5000 gives a 5 s
     * player.
     */
    private static MediaPlayer prepare(VideoView video, String uri, int millis) throws Exception {
        for (int i = 0; i < 400 && !(uri.equals(shadowOf(video).getVideoURIString()) && shadowOf(video).getOnPreparedListener() != null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        if (shadowOf(video).getOnPreparedListener() == null) {
            return null;
        }
        // MediaInfo(millis, 0) means a duration in ms and no preparation delay; it is registered
        // before setDataSource because the shadow player looks media info up by data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(millis, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(uri);
        player.prepare();
        shadowOf(video).setDuration(millis);
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        ShadowLooper.idleMainLooper();
        return player;
    }

    /**
     * Appends every VideoView under view, including view itself, in depth-first, child-index
     * order.
     */
    private static void collect(View view, List<VideoView> out) {
        if (view instanceof VideoView) {
            out.add((VideoView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
