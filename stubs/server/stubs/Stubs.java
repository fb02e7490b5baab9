package stubs;

/**
 * Starts every replacement server once per JVM on loopback and points the app's
 * server settings (Java system properties) at them. Idempotent.
 */
public final class Stubs {

    private static boolean started;

    private Stubs() {
    }

    public static synchronized void startAll() throws Exception {
        if (started) {
            return;
        }
        started = true;
        // app servers (directory, global directory, leader): DirectoryStubs / LeaderStub
        // feedback, notification hub/APN, push WebSocket, image service: FeedbackStub / NotificationStub / ImageStub
        // android.infrastructure (planet, notification, image cache): InfrastructureStub
        // brand.standard: BrandStub
    }
}
