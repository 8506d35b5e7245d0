/*
 * Builds the About screen. onCreate sets up the toolbar, picks the rate-us icon by platform level
 * and shows the installed version name. onClick maps each tapped view's id to an action: store and
 * community links open ACTION_VIEW intents, and sharing goes through a chooser. The three
 * mail-type items all call showFeedbackDialog, and the mode constant it receives selects the
 * dialog's header texts and the mail subject.
 */
package com.zenlavex.mp4player.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import hd.player.videoplayer.R;

/**
 * Shows the app version and routes About-screen taps to the store, the share sheet and the mail
 * dialogs. The mode constants are the types passed to showFeedbackDialog.
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView versionText;
    /**
     * These are final ints with constant initializers, so they are compile-time constants, which
     * lets showFeedbackDialog use them directly as switch case labels.
     */
    private final int contactMode = 0;
    private final int reportBugMode = 1;
    private final int feedbackMode = 2;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle(R.string.about);
        setSupportActionBar(this.toolbar);
        // The toolbar's navigation icon goes through navigateBack, which behaves exactly like the
        // system back button.
        this.toolbar.setNavigationOnClickListener(view -> navigateBack(view));

        AppCompatImageView icon = (AppCompatImageView) findViewById(R.id.material_design_icon);
        // API 21 and later use rateus_icons; lower levels fall back to rateus_icons_not_vector.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon.setImageResource(R.drawable.rateus_icons);
        } else {
            icon.setImageResource(R.drawable.rateus_icons_not_vector);
        }

        this.versionText = (TextView) findViewById(R.id.tvAppVersion);
        // If the package info cannot be read, the version label is hidden rather than shown
        // without a number.
        try {
            // The label is the literal prefix plus the package's versionName, e.g. versionName
            // "1.2" gives "Version 1.2".
            this.versionText.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            this.versionText.setVisibility(View.GONE);
        }
    }

    private void navigateBack(View view) {
        onBackPressed();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_google_plus:
                Intent googleIntent = new Intent(Intent.ACTION_VIEW);
                googleIntent.setData(Uri.parse("https://plus.google.com/u/0/communities/000000000000000000000"));
                // FLAG_ACTIVITY_NEW_TASK starts the viewing activity in its own task rather than
                // on top of this one.
                googleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(googleIntent);
                return;
            case R.id.contact_us:
                showFeedbackDialog(contactMode);
                return;
            case R.id.feedback_feature:
                showFeedbackDialog(feedbackMode);
                return;
            // Both ids open the same store page, built from the package name, e.g. package a.b
            // gives ...details?id=a.b. Any exception, such as no app able to open the link, is
            // swallowed and the tap does nothing.
            case R.id.rateUs:
            case R.id.rateus_card:
                try {
                    String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return;
                } catch (Exception e3) {
                    return;
                }

            case R.id.report_bug:
                showFeedbackDialog(reportBugMode);
                return;
            case R.id.shareApp:
                ShareCompat.IntentBuilder shareBuilder = ShareCompat.IntentBuilder.from(this);
                shareBuilder.setType("text/plain");
                // The app_share string is used as a format pattern with the package name
                // substituted into it.
                shareBuilder.setText(String.format(getString(R.string.app_share), getPackageName()));
                // The chooser is started only when some installed activity can resolve the
                // plain-text send intent; otherwise the tap has no visible effect.
                boolean canResolve = false;
                Intent intent2 = shareBuilder.getIntent();
                if (intent2.resolveActivity(getPackageManager()) != null) {
                    canResolve = true;
                }
                if (canResolve) {
                    startActivity(Intent.createChooser(intent2, getResources().getText(R.string.action_share)));
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void showFeedbackDialog(int feedbackType) {
        final View contentView = LayoutInflater.from(this).inflate(R.layout.feedback_dialog, null, false);
        final MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        // This default subject is kept only when feedbackType matches none of the three modes, and
        // then the header views keep whatever text the layout gives them.
        String str = "Contact us" + getString(R.string.app_name);
        TextView txtHeader = (TextView) contentView.findViewById(R.id.tvGeneral);
        TextView headerDesc = (TextView) contentView.findViewById(R.id.txt_desc);
        final EditText feedbackDetails = (EditText) contentView.findViewById(R.id.edFeedbackDetails);
        switch (feedbackType) {
            case contactMode:
                str = "Contact us : " + getString(R.string.app_name);
                txtHeader.setText(R.string.contact_us);
                headerDesc.setText(R.string.contact_us_desc);
                break;
            case reportBugMode:
                str = "Report Bug : " + getString(R.string.app_name);
                txtHeader.setText(R.string.report_bug);
                headerDesc.setText(R.string.report_bug_desc);
                break;
            case feedbackMode:
                str = "Feedback & Feature : " + getString(R.string.app_name);
                txtHeader.setText(R.string.feedback_feature);
                headerDesc.setText(R.string.feedback_feature_desc);
                break;
        }
        final String subject = str;
        // autoDismiss(false) keeps the dialog open after either button is pressed. This lets empty
        // input or a failed send leave it showing, so each callback must dismiss it explicitly.
        dialogBuilder.customView(contentView, false).autoDismiss(false).positiveText("Send Mail").positiveColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorAccent)).negativeText("Cancel").negativeColor(androidx.core.content.ContextCompat.getColor(this, R.color.black)).onPositive(new MaterialDialog.SingleButtonCallback() {
            public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                String feedbackDetail = feedbackDetails.getText().toString();
                // Empty text only shows a toast; the dialog stays open so the user can type and
                // press Send again.
                if (!TextUtils.isEmpty(feedbackDetail)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent.putExtra(Intent.EXTRA_TEXT, feedbackDetail);
                        try {
                            // The single recipient comes from the contactus_email resource, and
                            // the message/rfc822 type marks the intent as an email.
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{AboutActivity.this.getResources().getString(R.string.contactus_email)});
                            intent.setType("message/rfc822");
                            // Limiting the intent to the Gmail package means that, without that
                            // app, startActivity throws. The outer catch then leaves the dialog
                            // open and tells the user.
                            intent.setPackage("com.google.android.gm");
                        } catch (Exception ignore) {
                        }
                        AboutActivity.this.startActivity(intent);
                        // Dismissal happens only after startActivity returns without throwing, so
                        // a failed launch keeps the typed text in the dialog.
                        materialDialog.dismiss();
                    } catch (Exception ignore) {
                        Toast.makeText(AboutActivity.this, "No mail app found.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AboutActivity.this, "Please enter something.", Toast.LENGTH_SHORT).show();
                }
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                materialDialog.dismiss();
            }
        });
        dialogBuilder.show();
    }
}
