/*
 * On the dialog's OK, writes the weight and the step distance both to the in-memory AppPreferences
 * and to its SharedPreferences, through one editor that apply() writes asynchronously. It then
 * starts a background ProfileTask, but only when the trimmed nickname is non-empty and differs
 * from the stored one.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import com.garrora.step.setting.UserInfoActivity;

import app.media.AppPreferences;

/**
 * The OK button of the profile dialog: keeps the weight and the step length (the seek bar's value,
 * in savedLevel) on this device and sends a changed nickname to the server (ProfileTask kind 0).
 */
public final class NicknameSaveListener implements DialogInterface.OnClickListener {
    public final UserInfoActivity activity;
    public final EditText nameEdit;
    public final EditText weightEdit;

    public NicknameSaveListener(UserInfoActivity activity, EditText nameEdit, EditText weightEdit) {
        this.activity = activity;
        this.nameEdit = nameEdit;
        this.weightEdit = weightEdit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppPreferences prefs = this.activity.userPrefs;
        SharedPreferences.Editor editor = prefs.preferences.edit();
        String weightText = this.weightEdit.getText().toString().trim();
        if (!weightText.isEmpty()) {
            try {
                // parseFloat throws before the assignment, so bad input such as 7O.5 leaves
                // prefs.weight and the stored weight at their old values. A toast is shown and the
                // step distance is still saved.
                prefs.weight = Float.parseFloat(weightText);
                editor.putFloat("weight", prefs.weight);
            } catch (NumberFormatException e) {
                Toast.makeText(this.activity, "体重格式错误！", Toast.LENGTH_SHORT).show();
            }
        }
        prefs.stepDistance = this.activity.savedLevel;
        editor.putInt("stepdistance", prefs.stepDistance);
        editor.apply();

        // The name is trimmed, so spaces added around the current nickname never count as a
        // change.
        String name = this.nameEdit.getText().toString().trim();
        // Only a logged-in user has a nickname on the server.
        if (prefs.loggedIn && !name.isEmpty() && !name.equals(prefs.name)) {
            new Thread(new ProfileTask(this.activity, name, 0)).start();
        }
    }
}
