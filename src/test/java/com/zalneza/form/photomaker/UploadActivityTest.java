/*
 * Robolectric tests for UploadActivity with native graphics, so real JPEGs are written and
 * decoded. writePhoto puts a noisy photo at a fixed path, and resize starts the activity with the
 * extras SampleActivity would send for a 600 x 600 target, in pixel or millimetre form. The tests
 * check the saved file and the info table, the failure dialogs and retry, a missing photo,
 * sharing, the OK button, the write-permission flow and the small helpers.
 */
package com.zalneza.form.photomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadActivityTest {

    /**
     * Fixed path shared by writePhoto and resize; tests that skip writePhoto find no file there.
     */
    private final File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Granted by default so processing starts during setup; one test denies it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Writes a busy photo of the given size, so that a JPEG of it is large. */
    private void writePhoto(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // Seeded so every run draws the same image.
        Random random = new Random(7);
        // 3000 random coloured rectangles leave little for JPEG to smooth away, which keeps the
        // file large enough that a size limit must force compression.
        for (int i = 0; i < 3000; i++) {
            paint.setColor(0xFF000000 | random.nextInt(0xFFFFFF));
            int x = random.nextInt(width), y = random.nextInt(height);
            canvas.drawRect(x, y, x + 4 + random.nextInt(40), y + 4 + random.nextInt(40), paint);
        }
        photo.getParentFile().mkdirs();
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    private UploadActivity resize(String size, String whtype) {
        HashMap<String, String> passData = new HashMap<>();
        passData.put("resize", "true");
        // 50.8 mm at 300 dpi is 2 inches times 300, the same 600 pixels as the width and height
        // extras.
        passData.put("input_width", "mm".equals(whtype) ? "50.8" : "600");
        passData.put("input_height", "mm".equals(whtype) ? "50.8" : "600");
        passData.put("input_whtype", whtype);
        passData.put("input_dpi", "mm".equals(whtype) ? "300" : "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadActivity.class)
                .putExtra("uri", photo.getAbsolutePath()).putExtra("width", "600").putExtra("height", "600")
                .putExtra("size", size).putExtra("pass_data", passData);
        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
        // Idled so that results posted back to the main thread reach the screen before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(UploadActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void resizesAndCompressesIntoTheSaveFolder() throws IOException {
        writePhoto(1200, 900);
        // A 1200 x 900 photo is cut to 600 x 600 under a 60 KB limit.
        UploadActivity activity = resize("60", "mm");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.done_area).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_area).getVisibility());
        File saved = new File(text(activity, R.id.downloaduri));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "FormPhotos"), saved.getParentFile());
        assertTrue(saved.getName().matches("photo_\\d+\\.jpg"));
        // 60 KB is read as 60 * 1024 = 61440 bytes.
        assertTrue(saved.length() <= 60 * 1024);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Decoding bounds only is enough to read the format and size without loading the pixels.
        BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(600, options.outWidth);
        assertEquals(600, options.outHeight);

        assertEquals("600 x 600", text(activity, R.id.resolution_px));
        assertEquals("50.8 x 50.8", text(activity, R.id.resolution_other));
        assertEquals("MM", text(activity, R.id.resolution_other_type));
        assertEquals("300", text(activity, R.id.resolution_other_dpi));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resolution_other_table).getVisibility());
        // The displayed size is the saved length formatted by the same helper.
        assertEquals(activity.getReadableFileSize(saved.length()), text(activity, R.id.image_size));
        assertEquals(".jpg", text(activity, R.id.image_type));
        assertEquals("FormPhotos/" + saved.getName(), text(activity, R.id.image_path));
        assertNotNull(((ImageView) activity.findViewById(R.id.preview_image)).getDrawable());
    }

    private static SweetAlertDialog errorDialog() {
        // The most recent dialog must be an error-type dialog that is still showing.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SweetAlertDialog.ERROR_TYPE, dialog.getAlertType());
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void photoInsideTheBoxFailsAndRetryRunsAgain() throws IOException {
        writePhoto(300, 300);
        // 300 x 300 is smaller than the 600 x 600 target, so processing fails.
        UploadActivity activity = resize("0", "px");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.retry_area).getVisibility());
        assertEquals("your required width & height not greater than original image width and height",
                errorDialog().getContentText());

        writePhoto(1200, 900);
        // Retry reruns processing from the same path, which now holds the larger photo.
        activity.findViewById(R.id.button_retry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.done_area).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.retry_area).getVisibility());
        // A pixel template has no other units, so that table stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.resolution_other_table).getVisibility());
    }

    @Test
    public void limitNoQualityReachesFails() throws IOException {
        writePhoto(1200, 900);
        // 5 KB is the lowest limit allowed when adding a template, and the noisy 600 x 600 image
        // does not fit in it.
        UploadActivity activity = resize("5", "px");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.retry_area).getVisibility());
        assertTrue(errorDialog().getContentText().startsWith("Sorry! can't compress this photo less than "));
    }

    @Test
    public void missingPhotoStartsNoTaskAndHasNothingToShare() {
        // No photo is written, so nothing exists at the path.
        UploadActivity activity = resize("0", "px");
        assertEquals("File not exist", ShadowToast.getTextOfLatestToast());
        // No dialog at all means no processing started.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        ShadowToast.reset();
        activity.findViewById(R.id.button_share).performClick();
        assertEquals("File not exist", ShadowToast.getTextOfLatestToast());
        // Sharing with no saved file shows a toast and starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheSavedFileThroughTheFileProvider() throws IOException {
        writePhoto(1200, 900);
        UploadActivity activity = resize("0", "px");
        activity.findViewById(R.id.button_share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The receiving app reads the content uri through this grant.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.zalneza.form.photomaker.fileprovider", uri.getAuthority());
        // The content path ends with the save folder and the file name shown on screen.
        assertTrue(uri.getPath().endsWith("/FormPhotos/" + new File(text(activity, R.id.downloaduri)).getName()));
    }

    @Test
    public void okGoesHomeInANewTask() {
        UploadActivity activity = resize("0", "px");
        activity.findViewById(R.id.button_ok).performClick();
        assertTrue(activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(SampleActivity.class.getName(), home.getComponent().getClassName());
        // Exactly these flags, so home opens in a new task that replaces the activities of the old
        // one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void storagePermissionIsRequestedAndDenialToasts() throws IOException {
        writePhoto(1200, 900);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UploadActivity activity = resize("0", "px");
        // With write access denied, processing waits and a request goes out under code 112.
        assertEquals(112, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("", text(activity, R.id.downloaduri));

        // -1 is PERMISSION_DENIED: a toast, and still no saved file.
        activity.onRequestPermissionsResult(112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals("You must give access to storage.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.downloaduri));

        // 0 is PERMISSION_GRANTED, after which processing runs and the file is saved.
        activity.onRequestPermissionsResult(112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.done_area).getVisibility());
        assertTrue(new File(text(activity, R.id.downloaduri)).exists());
    }

    @Test
    public void isOnlineFollowsTheActiveNetwork() {
        UploadActivity activity = resize("0", "px");
        assertTrue(activity.isOnline());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline and shows the toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(activity.isOnline());
        assertEquals("No Internet connection!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readableFileSizePicksTheUnit() {
        UploadActivity activity = resize("0", "px");
        // Zero is shown as a bare 0 with no unit.
        assertEquals("0", activity.getReadableFileSize(0));
        // 1000 bytes stay in bytes with a grouping separator; 1536 / 1024 = 1.5 KB; 2359296 /
        // 1048576 = 2.25 MB.
        assertEquals("1,000.0 B", activity.getReadableFileSize(1000));
        assertEquals("1.5 KB", activity.getReadableFileSize(1536));
        assertEquals("2.25 MB", activity.getReadableFileSize(2359296));
    }

    @Test
    public void newImagePathAddsATimeStampInTheSaveFolder() {
        UploadActivity activity = resize("0", "px");
        // Set directly so the name can contain an extra dot.
        activity.imagepath = "/sdcard/DCIM/scan.form.png";
        File path = new File(activity.getNewImagePath("_"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "FormPhotos"), path.getParentFile());
        // The stamp goes after the separator passed in and before the last dot, keeping scan.form
        // and the png extension.
        assertTrue(path.getName(), path.getName().matches("scan\\.form_\\d+\\.png"));
    }
}
