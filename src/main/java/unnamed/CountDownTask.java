/*
 * Kind 1 runs on a worker thread and kind 2 on the service's handler. ring is a new instance whose
 * alarm field kind 1 fills before posting; that is the only way kind 2 gets its alarm.
 */
package unnamed;

import com.cytatia.app.alarm.service.RingtoneCountDownService;

/**
 * Kind 1 loads the countdown timer's alarm (the type -1 row) off the main thread and posts kind 2,
 * which rings it. Kind 0 stops the service once its ring time is up.
 */
public final class CountDownTask implements Runnable {
    public final RingtoneCountDownService service;
    public final int kind;
    public Alarm alarm;

    public CountDownTask(RingtoneCountDownService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                service.stopSelf();
                return;
            case 1: {
                AlarmDatabase database = AlarmDatabase.getInstance(service);
                CountDownTask ring = new CountDownTask(service, 2);
                ring.alarm = database.getTemporaryAlarm();
                // Closed right after the single read and before posting, so the database is not
                // held while the alarm rings.
                database.close();
                // With no countdown saved yet, the default alarm's sound is used.
                if (ring.alarm == null) ring.alarm = AlarmLabelUtils.createAlarm(service, 0);
                service.handler.post(ring);
                return;
            }
            default:
                // The service may have been cancelled while the alarm loaded.
                if (!RingtoneCountDownService.running) return;
                // The alarm's JSON text is parsed into a holder and handed to the sound controller
                // together with the alarm.
                StartRunnable.play(service.soundController, alarm, new MultiTypeHolder(alarm.jonson));
                // Vibration starts only when the loaded alarm asks for it.
                if (alarm.vibrate) service.prefs.vibrate();
        }
    }
}
