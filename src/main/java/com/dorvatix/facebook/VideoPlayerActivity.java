/*
 * Plays one video URL taken from the launching intent. The player lives only between onStart and
 * onStop, so coming back to the screen builds a new player and loads the URL again from its start.
 */
package com.dorvatix.facebook;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;

/**
 * Full screen video (extra "urlv"); the player is released on stop.
 */
public class VideoPlayerActivity extends AppCompatActivity {
    private ExoPlayer player;
    private StyledPlayerView playerView;
    private String urlv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        getSupportActionBar().hide();
        playerView = findViewById(R.id.player_view);
        urlv = getIntent().getStringExtra("urlv");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Built here rather than in onCreate, so it pairs with the release in onStop.
        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(urlv));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            // The view is detached before release, so it does not keep a released player.
            playerView.setPlayer(null);
            player.release();
            // Reset to null so a second onStop with no onStart in between skips the release.
            player = null;
        }
    }
}
