package unnamed;

/**
 * Marks what KeyBoardFastView's offsets go to: AlarmDialogResultHandler kind 1, holding the
 * SetAlarmActivity whose pickers they set.
 */
public interface NumberPickerListener {
}
