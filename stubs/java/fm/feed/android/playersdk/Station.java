// Stand-in for the feed.fm player SDK's Station model (the SDK is not served).
package fm.feed.android.playersdk;

public class Station {
    private final String id;
    private final String name;

    public Station(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
