/*
 * Lets the user pick a saved template from a searchable dialog and then a gallery photo, and
 * starts UploadActivity with that template converted to pixels. onResume reloads the templates and
 * refills the shared name list in place. The dialog reads that same list, and a tap maps back by
 * position into templates. The pick button proceeds only once a template is chosen and read
 * storage is granted, and a grant that reaches onRequestPermissionsResult resumes the same pick.
 * onActivityResult turns the returned uri into a file path, and StartUpload derives the pixel size
 * and KB limit from the chosen template.
 */
package com.zalneza.form.photomaker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Home screen: choose a saved template, then a photo, and UploadActivity fits the photo to it.
 */
public class SampleActivity extends BaseActivity {

    /**
     * Request code of the gallery pick; onActivityResult ignores results under any other code.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    /**
     * The saved templates, in the same order as their names in items.
     */
    private ArrayList<HashMap<String, String>> templates;
    /**
     * Null until a name is tapped in the dialog, and the photo button refuses to pick while it is
     * null.
     */
    private HashMap<String, String> chosenTemplate;
    private TextView chosenTemplateName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chosenTemplateName = findViewById(R.id.chosen_template);

        // items is still empty here because onResume has not run yet; the dialog keeps this list
        // object and so sees the names added later.
        spinnerDialog = new SpinnerDialog(this, items, "Select template");
        spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                // templates.get works with this position because onResume filled items in the same
                // order as templates.
                chosenTemplate = templates.get(position);
                chosenTemplateName.setText(item);
            }
        });

        findViewById(R.id.button_choose_template).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerDialog.showSpinerDialog();
            }
        });

        findViewById(R.id.button_templates).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SampleActivity.this, ViewTemplate.class));
            }
        });

        findViewById(R.id.button_pick_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chosenTemplate == null) {
                    Toast.makeText(SampleActivity.this, "Choose a template first", Toast.LENGTH_SHORT).show();
                } else if (ContextCompat.checkSelfPermission(SampleActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Once the request is granted, onRequestPermissionsResult continues to
                    // PickImage under this same code.
                    requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                            getString(R.string.permission_read_storage_rationale), REQUEST_STORAGE_READ_ACCESS_PERMISSION);
                } else {
                    PickImage();
                }
            }
        });
    }

    /**
     * Reads the templates again, so that one added on the template screens can be chosen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        templates = ViewTemplate.LoadTemplateList(this);
        // Cleared and refilled rather than replaced, because SpinnerDialog holds this exact list
        // object.
        items.clear();
        for (HashMap<String, String> template : templates) {
            items.add(template.get("name"));
        }
    }

    private void PickImage() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request arrives with an empty grantResults, so the length is checked before
        // the first entry is read; a denial does nothing.
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PickImage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            String path = GetImagePath(data.getData());
            if (path == null) {
                Toast.makeText(this, "File not exist", Toast.LENGTH_SHORT).show();
            } else {
                StartUpload(path);
            }
        }
    }

    /**
     * A file: uri holds the path itself; for a content: uri it is MediaStore's DATA column.
     */
    private String GetImagePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only the first row is read; a null cursor or an empty result leaves path null.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Starts UploadActivity with the chosen template's size in pixels and its KB limit ("0" for
     * none).
     */
    private void StartUpload(String path) {
        String width = chosenTemplate.get("width");
        String height = chosenTemplate.get("height");
        String whtype = chosenTemplate.get("whtype");
        String px_width = width;
        String px_height = height;
        // Pixel templates skip conversion because WidthHeightConvert reports an error for px; for
        // 35 x 45 mm at 300 dpi the conversion gives 413 x 531.
        if (!"px".equals(whtype)) {
            Map<String, Integer> px = AddTemp.WidthHeightConvert(Double.parseDouble(width),
                    Double.parseDouble(height), Double.parseDouble(chosenTemplate.get("dpi")), whtype);
            px_width = Integer.toString(px.get("px_width"));
            px_height = Integer.toString(px.get("px_height"));
        }

        // Keeps the template's own units and dpi next to the pixel size carried in the width and
        // height extras.
        HashMap<String, String> pass_data = new HashMap<String, String>();
        pass_data.put("resize", "true");
        pass_data.put("input_width", width);
        pass_data.put("input_height", height);
        pass_data.put("input_whtype", whtype);
        pass_data.put("input_dpi", chosenTemplate.get("dpi"));

        Intent intent = new Intent(this, UploadActivity.class);
        intent.putExtra("uri", path);
        intent.putExtra("width", px_width);
        intent.putExtra("height", px_height);
        // Only a sizelimit of "yes" passes the stored KB value; anything else sends "0".
        intent.putExtra("size", "yes".equals(chosenTemplate.get("sizelimit")) ? chosenTemplate.get("size") : "0");
        intent.putExtra("pass_data", pass_data);
        startActivity(intent);
    }
}
