/*
 * Keeps the user out of MainActivity until the privacy policy is accepted and the storage
 * permission is held. On first launch the policy layout is shown, and the start button only goes
 * on once the checkbox is ticked, saving the acceptance in AppController. On later launches the
 * layout is hidden, and MainActivity opens after 500 ms if PermissionHelper.checkPermission()
 * returns true, or always below Android M. A denied permission result can show a dialog that leads
 * to the app's system settings, and coming back from there with request code 122 opens
 * MainActivity.
 */
package com.zenlavex.mp4player.Activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenlavex.mp4player.AppController;
import com.zenlavex.mp4player.MainActivity;
import com.zenlavex.mp4player.Utils.PermissionHelper;

import hd.player.videoplayer.R;

public class PermissionActivity extends AppCompatActivity {

    private PermissionHelper permissionHelper;
    private TextView versionText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        permissionHelper = new PermissionHelper(this);

        this.versionText = findViewById(R.id.txt_app_version);

        // Any failure to read the package info hides the version label. A null versionName would
        // read "Version null" through String.valueOf.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionText.setText(("Version ".concat(String.valueOf(versionName))));
        } catch (Exception e) {
            versionText.setVisibility(View.GONE);
        }

        final CheckBox policyCheck = findViewById(R.id.signup_policy);
        final LinearLayout privacyPolicyLayout = findViewById(R.id.privacy_policy_layout);

        if (AppController.isPrivacyPolicyAccepted()) {

            privacyPolicyLayout.setVisibility(View.GONE);

            // Below Android M storage permissions are granted at install, so the delayed start
            // needs no check there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (permissionHelper.checkPermission()) {
                    // If checkPermission returns false, nothing is scheduled and the user stays
                    // here until the permission result or the start button moves things on.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            Intent intent = new Intent(PermissionActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 500);
                }
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        Intent intent = new Intent(PermissionActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 500);
            }
        } else {
            privacyPolicyLayout.setVisibility(View.VISIBLE);
        }

        Button btnGetStarted = findViewById(R.id.btn_get_started);
        btnGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An unticked checkbox keeps the policy layout showing and only brings up a toast.
                if (policyCheck.isChecked()) {

                    privacyPolicyLayout.setVisibility(View.GONE);
                    AppController.setPrivacyPolicyAccepted(Boolean.TRUE);

                    // Without the permission, checkPermission asks for it (request 102), and
                    // onRequestPermissionsResult goes on once it is granted.
                    if (permissionHelper.checkPermission()) {
                        Intent intent = new Intent(PermissionActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    privacyPolicyLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(PermissionActivity.this, "Accept the privacy policy.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        TextView checkPolicy = findViewById(R.id.checkPolicy);
        checkPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from opening the policy link, such as no installed app being able
                // to view it, is swallowed, so the tap does nothing.
                try {
                    String privacyLink = getString(R.string.privacypolicy_link);
                    Intent in = new Intent(Intent.ACTION_VIEW);
                    in.setData(Uri.parse(privacyLink));
                    startActivity(in);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Shows a non-cancelable dialog sending the user to the app's settings page. It only appears
     * on Android M or later, while WRITE_EXTERNAL_STORAGE is not granted and no rationale should
     * be shown.
     */
    private void showStoragePermissionDialog() {
        String storageWritePer = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // Starts as denied, so below M the outer test passes, but the inner M test skips
        // everything and no dialog appears.
        int lastPermissionCheck = PackageManager.PERMISSION_DENIED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            lastPermissionCheck = checkSelfPermission(storageWritePer);
        }

        if (lastPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.Custom_dialog);
                    dialog.setCancelable(false);
                    dialog.setTitle("You need to Allow Write to Storage permission to access videos");
                    dialog.setMessage(" Navigate to- Permissions > Storage >Allow");
                    DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            // Request code 122 is the one onActivityResult checks for.
                            startActivityForResult(intent, 122);
                        }
                    };
                    dialog.setPositiveButton("Retry", retryListener);
                    dialog.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Deny calls this method again, so the same dialog comes back while
                            // the permission is still missing.
                            showStoragePermissionDialog();
                        }
                    });
                    dialog.create().show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are passed on to super.
        if (requestCode == PermissionHelper.REQUEST_CODE) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // do with permission granted
                startActivity(new Intent(PermissionActivity.this, MainActivity.class));
                finish();

            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissionHelper)) {
                Log.d("", "onRequestPermissionsResult: ");
            } else {
                // When the system says a rationale should be shown, neither branch runs and the
                // screen stays as it is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showStoragePermissionDialog();
                } else if (!permissionHelper.checkPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showStoragePermissionDialog();
                }
                Log.d("", "onRequestPermissionsResult: ");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the settings screen opens MainActivity; neither resultCode nor the
        // permission is checked again.
        if (requestCode == 122) {
            startActivity(new Intent(PermissionActivity.this, MainActivity.class));
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
