/*
 * Plays one video full screen with ExoPlayer, using the url, stream, title and optional sub_title
 * intent extras. A "tv" stream is played as HLS. Any other stream is played as a progressive file,
 * merged with an SRT subtitle track when sub_title is non-empty. Custom overlays for the top bar,
 * play/pause and 15-second skips follow the player controller's visibility. A player listener
 * hides the loading layout once playback starts and shows an error message on failure. The shared
 * player field is built in onCreate only when extras exist, which is why every lifecycle callback
 * checks it for null.
 */
package com.evvitix.bourseapp.Learn;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.evvitix.bourseapp.Extention.DigitUtils;
import com.evvitix.bourseapp.R;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class activity_video_player extends AppCompatActivity {
    ImageView backButton;
    SimpleExoPlayer player;
    RelativeLayout progressLayout;
    PlayerView playerView;
    RelativeLayout mediaPlayerLayout;
    /**
     * Read from the "url" extra and parsed into the Uri that every media source in onCreate is
     * built from.
     */
    String videoUrl;

    private RelativeLayout playPauseLayout;
    private RelativeLayout forwardLayout;
    private RelativeLayout rewindLayout;

    private RelativeLayout topLayout;
    private ImageView playPauseIcon;
    private TextView errorText;
    private ProgressBar loadingProgress;
    MediaSource mediaSource;
    /**
     * Starts empty but is overwritten by the "stream" extra whenever extras exist. An absent extra
     * makes it null, and the equals call in onCreate then throws into the outer catch before the
     * player is attached to the view.
     */
    String streamType = "";


    /**
     * Stops and releases the decoder and network resources, then nulls the field so later
     * lifecycle null checks skip it. Calling it twice is harmless because the second call finds
     * null.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }


    /**
     * Needs player to be already built, since it ends with player.prepare. Both sources share one
     * DefaultDataSourceFactory, which accepts local as well as http(s) URIs, and its user agent
     * comes from the app_name string.
     */
    public void playWithSubtitles(Uri videoUri, String subtitleUri) {

        Uri subripUri = Uri.parse(subtitleUri);

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(
                this,
                Util.getUserAgent(this, getString(R.string.app_name)),
                bandwidthMeter);

        // The video is read as a single progressive file, not as an adaptive stream.
        MediaSource mp4VideoSource =
                new ProgressiveMediaSource.Factory(factory)
                        .createMediaSource(videoUri);

        Format subtitleFormat = Format.createTextSampleFormat(
                null,
                "application/x-subrip",
                -1,
                "en");

        // C.TIME_UNSET leaves the subtitle sample's duration unknown to the source.
        SingleSampleMediaSource subripSubtitle =
                new SingleSampleMediaSource.Factory(factory)
                        .createMediaSource(subripUri, subtitleFormat, C.TIME_UNSET);

        // Plays the video with the sideloaded subtitle.
        MergingMediaSource videoWithSubtitles =
                new MergingMediaSource(mp4VideoSource, subripSubtitle);
        // prepare only loads the merged source; playback begins when onCreate later sets
        // playWhenReady to true.
        player.prepare(videoWithSubtitles);
    }

    /**
     * The back button and the title click both end here, so each of them pauses playback before
     * the activity finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (player != null)
            player.setPlayWhenReady(false);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // The immersive-sticky flags hide the status and navigation bars, which reappear briefly
        // on an edge swipe and then hide again. They are applied only on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);

        }
        playPauseIcon = findViewById(R.id.ImgRelPuse_ActVideoPlayer);
        topLayout = findViewById(R.id.RelTop_ActVideoPlayer);
        playPauseLayout = findViewById(R.id.RelPuse_ActVideoPlayer);
        rewindLayout = findViewById(R.id.Rel15SecAfter_ActVideoPlayer);
        forwardLayout = findViewById(R.id.Rel15SecNext_ActVideoPlayer);
        final TextView FilmTitle = findViewById(R.id.FilmTitle_ActPlayer);
        progressLayout = findViewById(R.id.RelProg_ActVideoPlayer);
        loadingProgress = findViewById(R.id.ProsRelProg_ActVideoPlayer);
        errorText = findViewById(R.id.TxtMsgError_ActActVideoPlayer);

        // Stays empty when there is no sub_title extra, and the empty value sends onCreate down
        // the path without subtitles.
        String subTitle = "";
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            videoUrl = extras.getString("url");
            streamType = extras.getString("stream");
            String title = extras.getString("title");
            if (extras.getString("sub_title") != null) {
                subTitle = extras.getString("sub_title");
            }
            mediaPlayerLayout = findViewById(R.id.RelMediaPlayer_ActVideoPlayer);
            backButton = findViewById(R.id.ImgBack_ActVideoPlayer);
            playerView = findViewById(R.id.exo_playerview);

            FilmTitle.setText(DigitUtils.format(title));
            int sizeMediaPlayer = mediaPlayerLayout.getLayoutParams().height;
            try {
                player = new SimpleExoPlayer.Builder(this).build();
                Uri uri = Uri.parse(videoUrl);

                // Only the exact value "tv" selects HLS, and its data source factory uses its own
                // user agent string.
                if (streamType.equals("tv")) {
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    DefaultDataSourceFactory factory = new DefaultDataSourceFactory(
                            this,
                            Util.getUserAgent(this, "oxoo"),
                            bandwidthMeter);
                    mediaSource =  new HlsMediaSource.Factory(factory)
                            .createMediaSource(uri);
                    player.prepare(mediaSource);

                } else {
                    if (!subTitle.equals("")) {
                        playWithSubtitles(uri, subTitle);
                    } else {
                        // DefaultHttpDataSourceFactory handles only http(s). Unlike the subtitle
                        // path, this one cannot read a local or content URI.
                        mediaSource =
                                new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory("exoplayer")).createMediaSource(uri);
                        player.prepare(mediaSource);
                    }
                }

                playerView.setPlayer(player);
                // Playback starts as soon as enough data is buffered, and that is when the
                // listener below hides the loading layout.
                player.setPlayWhenReady(true);
                // The four custom overlays show and hide with the controller.
                playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
                    @Override
                    public void onVisibilityChange(int visibility) {
                        Log.e("Visibil", String.valueOf(visibility));
                        if (visibility == View.VISIBLE) {
                            topLayout.setVisibility(View.VISIBLE);
                            forwardLayout.setVisibility(View.VISIBLE);
                            playPauseLayout.setVisibility(View.VISIBLE);
                            rewindLayout.setVisibility(View.VISIBLE);
                        } else {
                            topLayout.setVisibility(View.GONE);
                            forwardLayout.setVisibility(View.GONE);
                            playPauseLayout.setVisibility(View.GONE);
                            rewindLayout.setVisibility(View.GONE);
                        }
                    }
                });
                try {
                    // Keeps the display awake while this window is in front. The flag goes away
                    // with the window, so it is never cleared by hand.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }


            forwardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player != null) {
                        // Steps forward by 15 * 1000 = 15000 only while getCurrentPosition() is below
                        // getDuration(). The step itself is not clamped to getDuration().
                        if (player.getCurrentPosition() < player.getDuration())
                            player.seekTo(player.getCurrentPosition() + (15 * 1000));
                    }
                }
            });
            rewindLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player != null) {
                        // Clamps the rewind at zero. At 40000 ms it seeks to 25000, and at 9000 ms
                        // it seeks to 0 rather than to -6000.
                        if (player.getCurrentPosition() > 15 * 1000) {
                            player.seekTo(player.getCurrentPosition() - (15 * 1000));
                        } else {
                            player.seekTo(0L);
                        }
                    }
                }
            });
            playPauseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player != null) {
                        // The icon is set to match the new state: replay_play after
                        // setPlayWhenReady(false), replay_puse after setPlayWhenReady(true).
                        if (player.getPlayWhenReady()) {
                            player.setPlayWhenReady(false);
                            playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.replay_play));
                        } else {
                            player.setPlayWhenReady(true);
                            playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.replay_puse));
                        }
                    }
                }
            });
            // Routed through onBackPressed so that the pause-then-finish steps happen in one
            // place.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            FilmTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Attached after prepare and setPlayWhenReady, so it only sees state changes from that
            // point on.
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // progressLayout is only ever hidden here. Later buffering or pauses never
                    // show it again.
                    if (playWhenReady && (playbackState == Player.STATE_READY)) {/*the video is playing !*/
                        progressLayout.setVisibility(View.GONE);
                    }
                    // The icon follows playWhenReady on every callback. This keeps it in step with
                    // changes not made by the play/pause button, such as the setPlayWhenReady(false) calls in
                    // onPause and onStop.
                    if (playWhenReady) {
                        playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.replay_puse));
                    } else {
                        playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.replay_play));
                    }
                }

                // Shows a fixed message and hides the spinner. The player is neither retried nor
                // released here, only in onDestroy.
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    errorText.setText("\u0645\u062a\u0627\u0633\u0641\u0627\u0646\u0647 \u0645\u0634\u06a9\u0644\u06cc \u062f\u0631 \u067e\u062e\u0634 \u0648\u062c\u0648\u062f \u062f\u0627\u0631\u062f");
                    loadingProgress.setVisibility(View.GONE);
                }

            });
        }
    }

    /**
     * The player is released here and not in onStop, so it outlives a trip to the background.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("ACTIVITY:::", "DESTROY");
        releasePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("ACTIVITY:::", "PAUSE");

        if (player != null)
            player.setPlayWhenReady(false);
    }

    /**
     * Resumes playback every time the activity returns, even if the user had paused it before
     * leaving.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("ACTIVITY:::", "RESUME");

        if (player != null) {
            Log.e("PLAY:::", "RESUME");
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Pauses again in case onPause was skipped or playback was resumed in between.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.e("ACTIVITY:::", "STOP");

        if (player != null)
            player.setPlayWhenReady(false);
    }
}
