/*
 * Runs three alarm jobs told apart by kind, with target cast to what each needs: AlarmService for
 * kinds 0 and 2, MultiTypeHolder2 for kind 1. Kind 0 reads the alarm and hands it to a fresh
 * kind-2 instance through the alarm field. Its database read stays where kind 0 runs, while the
 * ringing setup runs on whatever thread service.handler serves. Kind 2 first rechecks the static
 * isRunning flag, because the service may have stopped between the post and the run.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.cytatia.app.alarm.service.AlarmService;

/**
 * Kind 0 loads the alarm that AlarmService rings, off the main thread, and posts kind 2 to the
 * service's handler. Kind 2 starts the sound, the vibration and the ring time-out. Kind 1 arms the
 * next occurrence of a repeating alarm that has just fired.
 */
public final class StartRunnable implements Runnable {
    public final Object target;
    public final long alarmId;
    public final int kind;
    /**
     * Set only by kind 0 on the kind-2 instance it posts; kind 2 treats null as an alarm no longer
     * stored.
     */
    public Alarm alarm;

    public StartRunnable(Object target, long alarmId, int kind) {
        this.target = target;
        this.alarmId = alarmId;
        this.kind = kind;
    }

    /** Plays the alarm's ringtone, or its shuffled list for "ringtone_random", at its volume. */
    public static void play(RingtonePlayer player, Alarm alarm, MultiTypeHolder options) {
        // The volume fade is set before either playback branch, so the shuffled list and a single
        // uri share it.
        player.fadeToVolume(alarm.volume, alarm.increasing);
        // Any ringtoneUri other than the literal "ringtone_random" is parsed as one uri. The
        // random list comes from the options, not from the alarm.
        if ("ringtone_random".equals(alarm.ringtoneUri)) {
            player.playShuffled(options.getRingtoneUris());
        } else {
            player.playUri(Uri.parse(alarm.ringtoneUri));
        }
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                AlarmService service = (AlarmService) target;
                AlarmDatabase database = AlarmDatabase.getInstance(service);
                StartRunnable start = new StartRunnable(service, alarmId, 2);
                start.alarm = database.getAlarm(alarmId);
                // Closed right after the one read and before posting, so the kind-2 step does no
                // database work.
                database.close();
                service.handler.post(start);
                return;
            }
            case 1: {
                MultiTypeHolder2 scheduler = (MultiTypeHolder2) target;
                // The scheduler's primary value is used as the Context for opening the database.
                AlarmDatabase database = AlarmDatabase.getInstance((Context) scheduler.primary);
                Alarm fired = database.getAlarm(alarmId);
                database.close();
                // The occurrence that fired is past now, so the next one is armed.
                if (fired != null) scheduler.scheduleAlarm(fired, true);
                return;
            }
            default: {
                AlarmService service = (AlarmService) target;
                // Dismissed or snoozed before the alarm loaded: nothing is left to ring.
                if (!AlarmService.isRunning) return;
                // An alarm deleted since it was scheduled has nothing to ring either.
                if (alarm == null) {
                    AlarmService.isRunning = false;
                    service.stopSelf();
                    return;
                }
                service.alarm = alarm;
                AlarmService.currentAlarm = alarm;
                // One parse of alarm.jonson feeds both the random ringtone list and the ring
                // time-out length read below.
                MultiTypeHolder options = new MultiTypeHolder(alarm.jonson);
                service.notificationHolder = options;
                service.ringtoneVolumeController = new RingtonePlayer(service, service);
                play(service.ringtoneVolumeController, alarm, options);
                if (alarm.vibrate) service.serviceHelper.vibrate();
                service.scheduleTimeoutAfterVolumeFade(options.getJsonInt(5, "length_alarm"));
                return;
            }
        }
    }
}
