/*
 * Keeps SetAlarmDialog's launch and result handling and changes only the editor activity it
 * starts.
 */
package dialog;

import com.cytatia.app.alarm.SetAlarmFastActivity;

/** SetAlarmDialog for the quick alarm: it opens SetAlarmFastActivity. */
public class FastAlarmDialog extends SetAlarmDialog {
    @Override
    public Class<?> editorClass() {
        return SetAlarmFastActivity.class;
    }
}
