/*
 * Base activity that shows activity_sample and offers runtime permission requests with an optional
 * rationale dialog. showAlertDialog keeps the dialog it builds in mAlertDialog, which onStop
 * dismisses if it is still showing.
 */
package com.zalneza.form.photomaker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {


    private AlertDialog mAlertDialog;

    private Button ASButton;

    SpinnerDialog spinnerDialog;

    ArrayList<String> items = new ArrayList<>();



    /**
     * These codes are passed to requestPermission and come back in onRequestPermissionsResult,
     * where subclasses compare against them.
     */
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here keeps a dialog from staying attached after the activity is no longer
        // visible; only the most recently shown dialog is tracked.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * When the system says a rationale should be shown, the rationale dialog appears first and the
     * permission is requested only if the user presses OK; Cancel has no listener and just closes
     * the dialog. Otherwise the request goes straight to the system.
     */
    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showAlertDialog(getString(R.string.permission_title_rationale), rationale,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, requestCode);
                        }

                    }, getString(R.string.label_ok), null, getString(R.string.label_cancel));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    protected void showAlertDialog(String title, String message,
                                   DialogInterface.OnClickListener positiveListener, String positiveLabel,
                                   DialogInterface.OnClickListener negativeListener, String negativeLabel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveLabel, positiveListener);
        builder.setNegativeButton(negativeLabel, negativeListener);
        // builder.show() creates and shows the dialog; storing it replaces any earlier reference.
        mAlertDialog = builder.show();
    }

}
