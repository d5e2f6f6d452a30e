package unnamed;

/**
 * Stand-in for the banner-ad slot of the ringtone and alarm-editing screens (the ad service is
 * not part of this app): the slot holds nothing and shows no ad.
 */
public final class AdHelper {
    public AdHelper(int kind) {
    }
}
