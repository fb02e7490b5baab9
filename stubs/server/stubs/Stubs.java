// Stand-in server support (not a real server): starts the replacement servers and points the app at them.
package stubs;

/**
 * Starts the replacement servers that the app calls once per class loader (Robolectric sandbox) on loopback and
 * points the app's server settings (Java system properties) at them. Idempotent. InfrastructureStub and BrandStub,
 * which only the library examples and tests call, are started by those.
 */
public final class Stubs {

    private static boolean started;
    /** The settings this copy set. Robolectric gives each sandbox (e.g. another graphics mode) its own copy of
     * these classes, servers and state, so a later call points the settings back at this copy's servers. */
    private static final java.util.Properties SETTINGS = new java.util.Properties();

    private Stubs() {
    }

    public static synchronized void startAll() throws Exception {
        if (started) {
            System.getProperties().putAll(SETTINGS);
            return;
        }
        started = true;
        java.util.Properties before = (java.util.Properties) System.getProperties().clone();
        // app servers (directory, global directory, leader): DirectoryStub / LeaderStub
        System.setProperty("GLOBAL_DIRECTORY_URL", DirectoryStub.start());
        System.setProperty("AvatarRootUrl", DirectoryStub.avatarRoot());
        System.setProperty("COIMG_ROOT_URL", DirectoryStub.avatarRoot());
        String leader = LeaderStub.start();
        System.setProperty("LEADER_ROOT_URL", leader);
        System.setProperty("videoServiceRootUrl", leader + "/");
        // feedback, notification hub/APN, push WebSocket, image service: FeedbackStub / NotificationStub / ImageStub
        String feedback = FeedbackStub.start();
        System.setProperty("FEEDBACK_ROOT_URL", feedback);
        System.setProperty("FEEDBACK_PAGE_ROOT_URL", feedback);
        String hub = NotificationStub.start();
        System.setProperty("NOTIFICATION_ROOT_URL", hub);
        System.setProperty("APN_ROOT_URL", hub);
        System.setProperty("PUSH_ROOT_URL", NotificationStub.startPush());
        System.setProperty("IMAGE_SERVICE_URL", ImageStub.start());
        for (String k : System.getProperties().stringPropertyNames()) {
            if (!System.getProperty(k).equals(before.getProperty(k))) {
                SETTINGS.setProperty(k, System.getProperty(k));
            }
        }
    }
}
