package cn.jiguang.analytics.android.api;

/**
 * Stand-in for the analytics SDK's browse event: a page and the time spent on it.
 */
public class BrowseEvent extends Event {
    public BrowseEvent(String browseId, String browseName, String browseType, long browseDuration) {
        super(browseId);
        addKeyValue("name", browseName);
        addKeyValue("type", browseType);
        addKeyValue("duration", "" + browseDuration);
    }
}
