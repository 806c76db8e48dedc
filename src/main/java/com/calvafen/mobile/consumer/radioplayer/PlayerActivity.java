package com.calvafen.mobile.consumer.radioplayer;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;

import fm.feed.android.playersdk.FeedAudioPlayer;
import fm.feed.android.playersdk.FeedPlayerService;
import fm.feed.android.playersdk.State;
import fm.feed.android.playersdk.models.Station;

import java.util.Locale;

/**
 * The feed.fm radio: tunes to the station of the STATION extra (by id or name; else the player's
 * current one) and plays or pauses it. The player outlives the screen, so music keeps playing in
 * the app; the main screen pauses it when it closes.
 */
public class PlayerActivity extends AbstractStyledActivity implements FeedAudioPlayer.StateListener {
    public static final String STATION = "STATION";

    /** Null until the player service has handed out its player. */
    public static FeedAudioPlayer player;

    private TextView stationName;
    private TextView stateText;
    private Button playPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        stationName = (TextView) findViewById(R.id.player_station);
        stateText = (TextView) findViewById(R.id.player_state);
        playPause = (Button) findViewById(R.id.player_play_pause);
        playPause.setOnClickListener(v -> {
            if (player.getState() == State.PLAYING) {
                player.pause();
            } else {
                player.play();
            }
        });

        FeedPlayerService.getInstance(new FeedAudioPlayer.AvailabilityListener() {
            @Override
            public void onPlayerAvailable(FeedAudioPlayer available) {
                player = available;
                // Removed again in onDestroy; otherwise the static player would keep calling this
                // finished screen's views.
                player.addStateListener(PlayerActivity.this);
                // Tunes only once the player exists, since tuneTo reads its station list.
                tuneTo(getIntent().getStringExtra(STATION));
            }

            @Override
            public void onPlayerUnavailable(Exception e) {
                stateText.setText(R.string.player_unavailable);
            }
        });
    }

    private void tuneTo(String stationId) {
        // No break: if several stations match, the last one in the list becomes active. A null
        // STATION extra leaves the current station.
        for (Station station : player.getStationList()) {
            if (stationId != null && (stationId.equals(station.getId()) || stationId.equalsIgnoreCase(station.getName()))) {
                player.setActiveStation(station);
            }
        }
        Station active = player.getActiveStation();
        stationName.setText(active != null ? active.getName() : getString(R.string.player_no_station));
        // Play/pause works only with an active station.
        playPause.setEnabled(active != null);
        // Calls the listener by hand so the labels show the current state at once, not only after
        // the next change.
        onStateChanged(player.getState());
    }

    @Override
    public void onStateChanged(State state) {
        // Any state other than playing or paused shows as ready.
        stateText.setText(state == State.PLAYING ? R.string.player_playing
                : state == State.PAUSED ? R.string.player_paused : R.string.player_ready);
        playPause.setText(state == State.PLAYING ? R.string.player_pause : R.string.player_play);
    }

    @Override
    protected void onDestroy() {
        // Null when the player never became available.
        if (player != null) {
            player.removeStateListener(this);
        }
        super.onDestroy();
    }

    @Override
    protected String getScreenName() {
        return "RADIO_PLAYER";
    }

    /**
     * The player's state for analytics: "stopped" before the player exists, else its state name in
     * lower case ("playing", "paused", "ready_to_play").
     */
    public static String getPlayerState(Context context) {
        // Locale.US keeps the lower-casing the same whatever the device language.
        return player == null ? "stopped" : player.getState().name().toLowerCase(Locale.US);
    }

    /** The player's client id for analytics; empty before the player exists. */
    public static String getClientId() {
        return player == null ? "" : player.getClientId();
    }
}
