package unnamed;

/**
 * Stand-in for the ad settings of the ad service (not part of this app). Ads are never on, so the
 * splash shows no ad; SplashActivity also reads the flag to animate its title.
 */
public final class AdConfig {
    private static final AdConfig INSTANCE = new AdConfig();
    public boolean adEnabled;

    public static AdConfig getInstance() {
        return INSTANCE;
    }
}
