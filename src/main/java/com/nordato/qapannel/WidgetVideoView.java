/*
 * Plays a video from a uri inside an inflated layout that holds a cover view and a VideoView.
 * setupVideo shows the cover, sets the uri, brings the video surface to the top and starts
 * playback. Its completion listener calls playUri, which sets the same uri and starts again, so
 * the video loops. Player errors raise errorCount through addError, and once it reaches two, both
 * setupVideo and playUri do nothing. startPlayback catches any exception from start, prints it and
 * shows its message in a short toast.
 */
package com.nordato.qapannel;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import k4.LayoutIds;
import k4.ViewIds;

public class WidgetVideoView extends FrameLayout {
    public final VideoView videoView;
    public final View cover;

    public WidgetVideoView(@NonNull Context context) {
        this(context, null);
    }

    public WidgetVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(LayoutIds.i, this, true);
        cover = findViewById(ViewIds.p);
        videoView = findViewById(ViewIds.E);
        // The prepared listener does nothing.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Each player error adds one to the count. Returning false leaves the error to
                // VideoView's own handling.
                addError(WidgetVideoView.this, 1);
                return false;
            }
        });
    }
    /**
     * This class never resets the count, so after two errors this widget plays nothing more.
     */
    public int errorCount = 0;


    private void playUri(Uri uri, MediaPlayer mp) {
        // Like setupVideo, it stops replaying after two recorded errors.
        if (errorCount < 2) {
            videoView.setVideoURI(uri);
            startPlayback(videoView);
        }
    }

    public final void startPlayback(VideoView videoView) {
        try {
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Joining with "" turns a null message into the text "null".
            Toast.makeText(getContext(), "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void setupVideo(Uri uri) {
        if (errorCount >= 2) {
            return;
        }
        // The cover is made visible on each setup that gets past the error check.
        cover.setVisibility(VISIBLE);
        videoView.setVideoURI(uri);
        // This places the video surface above its window, so it draws over the other views,
        // including the cover.
        videoView.setZOrderOnTop(true);
        // Replaces the empty completion listener set in the constructor, so the same uri replays
        // each time it ends, until two errors are recorded.
        videoView.setOnCompletionListener(mp -> playUri(uri, mp));
        startPlayback(videoView);
    }

    /**
     * Adds cnt to the view's count and returns the new total. The error listener passes 1 and
     * ignores the result.
     */
    public static int addError(WidgetVideoView view, int cnt) {
        view.errorCount += cnt;
        return view.errorCount;
    }

}
