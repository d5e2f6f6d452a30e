/*
 * Works as an invisible launcher. On first creation it starts the activity that editorClass
 * returns, passing the alarm index. Its result callback passes the saved index to the listener and
 * then removes the fragment.
 */
package dialog;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;

import com.cytatia.app.alarm.SetAlarmActivity;

/**
 * Opens the editor of the alarm named by the "index_alarm" argument (extra "data") and, when it
 * is saved (result 11), tells the listener its index ("key_set").
 */
public class SetAlarmDialog extends DialogFragment {

    public interface OnOptionSelectedListener {
        void onOptionSelected(int option);
    }

    private OnOptionSelectedListener listener;

    /**
     * The launcher is registered in a field initializer because registerForActivityResult has to
     * be called before the fragment reaches the created state.
     */
    private final ActivityResultLauncher<Intent> editorLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Any other result code, missing data or a missing listener still ends in
                // dismissal. key_set falls back to 0.
                if (result.getResultCode() == 11 && result.getData() != null && listener != null) {
                    listener.onOptionSelected(result.getData().getIntExtra("key_set", 0));
                }
                dismissAllowingStateLoss();
            });

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Subclasses override this to open a different editor with the same extras and the same result
     * handling.
     */
    public Class<?> editorClass() {
        return SetAlarmActivity.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The editor is a screen of its own, so this fragment shows no window.
        setShowsDialog(false);
        // A recreated fragment does not launch the editor again, because the editor is already
        // open and its result still comes back to the registered launcher.
        if (savedInstanceState == null) {
            editorLauncher.launch(new Intent(requireContext(), editorClass())
                    .putExtra("data", requireArguments().getInt("index_alarm")));
        }
    }
}
