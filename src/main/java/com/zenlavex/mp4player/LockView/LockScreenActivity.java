/*
 * Builds a masked numeric PIN field and an Unlock button in code. A tap checks the entry against
 * the PIN kept by AppController and finishes this activity on a match, uncovering the screen
 * beneath it. An empty entry only prompts the user, and a wrong one clears the field. Back closes
 * the task's activities instead of going past the lock.
 */
package com.zenlavex.mp4player.LockView;

import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlavex.mp4player.AppController;

/**
 * Shown over the app when the PIN lock is on (extra Type=Unlock): only the PIN kept in
 * AppController lets the user in; back leaves the app.
 */
public class LockScreenActivity extends AppCompatActivity {
    EditText pinText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Enter PIN");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pinText = new EditText(this);
        // Limits the field to digits and masks them as they are typed.
        pinText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        Button unlockButton = new Button(this);
        unlockButton.setText("Unlock");
        unlockButton.setOnClickListener(v -> unlock(pinText.getText().toString()));
        layout.addView(pinText);
        layout.addView(unlockButton);
        setContentView(layout);
    }

    /**
     * The empty case is checked first, so an empty entry is never compared with the stored PIN.
     * For example, "" prompts, "1234" against a stored "1234" finishes, and "12" clears the field.
     */
    void unlock(String pin) {
        if (pin.isEmpty()) {
            Toast.makeText(this, "Please enter your PIN", Toast.LENGTH_SHORT).show();
        } else if (pin.equals(AppController.getTxtPassword())) {
            finish();
        } else {
            pinText.setText("");
            Toast.makeText(this, "Wrong PIN", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // finishAffinity also finishes the activities below this one in the task, so back cannot
        // reveal the locked app.
        finishAffinity();
    }
}
