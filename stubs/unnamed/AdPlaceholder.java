package unnamed;

/**
 * Stand-in for one ad slot of the ad service, which is not part of this app: the slot holds
 * nothing and shows nothing.
 */
public final class AdPlaceholder {
    public AdPlaceholder(int kind) {
    }
}
