/*
 * Process-wide lazy singleton that keeps the AuthConfig with the highest version seen so far.
 */
package app.auth;

public final class LatestResultHolder {

    private static final AuthConfig EMPTY = new AuthConfig(0, false, false, 0, 0);
    private static LatestResultHolder instance;
    private AuthConfig latest;

    private LatestResultHolder() { }

    public static synchronized LatestResultHolder getInstance() {
        if (instance == null) {
            instance = new LatestResultHolder();
        }
        return instance;
    }

    /**
     * A null argument always resets the value to EMPTY, whose version is 0. A config replaces the
     * stored one only if its version is strictly higher, so an equal version is ignored.
     */
    public final synchronized void setLatest(AuthConfig config) {
        if (config == null) {
            latest = EMPTY;
        } else if (latest == null || latest.getVersion() < config.getVersion()) {
            latest = config;
        }
    }

    public synchronized AuthConfig getLatest() {
        return latest;
    }
}
