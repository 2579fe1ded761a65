/*
 * Options that OptionsCreator rebuilds from a parcel: a config, two flags, two application lists
 * and a level, kept as given.
 */
package app.auth;

public class AuthOptions {

    private final AuthConfig config;
    private final boolean accountOnly, autoResolveAccount;
    private final int[] applicationsA, applicationsB;
    private final int level;

    public AuthOptions(AuthConfig config, boolean accountOnly, boolean autoResolveAccount, int[] applicationsA, int level, int[] applicationsB) {
        this.config = config;
        this.accountOnly = accountOnly;
        this.autoResolveAccount = autoResolveAccount;
        this.applicationsA = applicationsA;
        this.level = level;
        this.applicationsB = applicationsB;
    }
}
