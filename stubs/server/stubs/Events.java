// Stand-in server support (not a real server): events one replacement server raises for another.
package stubs;

/**
 * Stand-in server support: events that one replacement server raises for another
 * (a new reflection message or IDP pushed to a user over the push WebSocket and queued
 * as a notification).
 */
public final class Events {

    public interface Listener {
        void event(String userId, String payload);
    }

    /** Set by the push / notification replacement server when it starts. */
    public static volatile Listener push;

    private Events() {
    }

    /** payload as the client reads it after "{appId}:", e.g. NewMessage:{"ReflectionId":"..."} or NewIdp. */
    public static void push(String userId, String payload) {
        Listener l = push;
        if (l != null) {
            l.event(userId, payload);
        }
    }
}
