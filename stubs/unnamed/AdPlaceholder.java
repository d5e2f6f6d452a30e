package unnamed;

/**
 * Stand-in for one ad slot of the ad service the app was built with. Ads are not rebuilt: the
 * slot holds nothing and shows nothing.
 */
public final class AdPlaceholder {
    public AdPlaceholder(int kind) {
    }
}
