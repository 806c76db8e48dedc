// Stand-in for the feed.fm player SDK's FeedAudioPlayer (the SDK is not served). There is no music
// streaming here: the player offers one silent station and keeps the play state its callers set,
// telling its state listeners of each change.
package fm.feed.android.playersdk;

import fm.feed.android.playersdk.models.Station;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class FeedAudioPlayer {
    public interface AvailabilityListener {
        void onPlayerAvailable(FeedAudioPlayer player);

        void onPlayerUnavailable(Exception e);
    }

    public interface StateListener {
        void onStateChanged(State state);
    }

    private final String clientId = UUID.randomUUID().toString();
    /**
     * There is one fixed station here; the feed.fm SDK loads its station list from its service.
     */
    private final List<Station> stations = Collections.singletonList(new Station("local", "Local radio"));
    private final List<StateListener> stateListeners = new ArrayList<>();
    private Station activeStation = stations.get(0);
    private State state = State.READY_TO_PLAY;

    FeedAudioPlayer() {
    }

    public String getClientId() {
        return clientId;
    }

    public List<Station> getStationList() {
        return stations;
    }

    public Station getActiveStation() {
        return activeStation;
    }

    /** A new station starts from the beginning, so the player is ready to play it. */
    public void setActiveStation(Station station) {
        if (station != activeStation) {
            activeStation = station;
            setState(State.READY_TO_PLAY);
        }
    }

    public State getState() {
        return state;
    }

    public void play() {
        setState(State.PLAYING);
    }

    public void pause() {
        if (state == State.PLAYING) {
            setState(State.PAUSED);
        }
    }

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    private void setState(State newState) {
        state = newState;
        for (StateListener listener : new ArrayList<>(stateListeners)) {
            listener.onStateChanged(newState);
        }
    }
}
