/*
 * Shows a checkbox preset from AppController's lock flag, a masked numeric PIN field and a Save
 * button. Save either turns the lock on with the typed PIN or turns it off, then closes the
 * screen. The stored PIN is not shown and is kept unless a new one is saved with the lock on.
 */
package com.zenlavex.mp4player.LockView;

import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlavex.mp4player.AppController;

/**
 * Turns the PIN lock on with a new PIN, or off; both are kept in AppController's settings.
 */
public class LockSettings extends AppCompatActivity {
    CheckBox lockCheck;
    EditText pinText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Lock app");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        lockCheck = new CheckBox(this);
        lockCheck.setText("Lock the app with a PIN");
        lockCheck.setChecked(AppController.isPinLockEnabled());
        pinText = new EditText(this);
        pinText.setHint("PIN");
        pinText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        Button saveButton = new Button(this);
        saveButton.setText("Save");
        saveButton.setOnClickListener(v -> save(lockCheck.isChecked(), pinText.getText().toString()));
        layout.addView(lockCheck);
        layout.addView(pinText);
        layout.addView(saveButton);
        setContentView(layout);
    }

    /**
     * Cases: lock on with "" shows a prompt, saves nothing and stays open. Lock on with "4321"
     * stores the PIN, enables the lock and closes. Lock off with any text only disables the lock
     * and ignores the text.
     */
    void save(boolean lock, String pin) {
        if (lock && pin.isEmpty()) {
            Toast.makeText(this, "Please enter a PIN", Toast.LENGTH_SHORT).show();
            return;
        }
        if (lock) {
            // The PIN is stored before the flag is set, so the lock is never enabled without the
            // new PIN in place.
            AppController.setTxtPassword(pin);
        }
        AppController.setPinLockEnabled(lock);
        finish();
    }
}
