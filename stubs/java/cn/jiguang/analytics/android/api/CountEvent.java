package cn.jiguang.analytics.android.api;

/**
 * Stand-in for the analytics SDK's count event: something happened once.
 */
public class CountEvent extends Event {
    public CountEvent(String eventId) {
        super(eventId);
    }
}
