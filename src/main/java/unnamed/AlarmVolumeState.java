package unnamed;

/**
 * Whether the last gradual volume ramp of JobIntentServiceVolume ran to its end volume.
 */
public final class AlarmVolumeState {
    /**
     * Starts false and keeps its value only for the life of the process.
     */
    public static boolean volumeRampDone;
}
