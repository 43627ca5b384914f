/*
 * Robolectric tests for the home screen: the launcher entry, choosing a template through the
 * searchable dialog, picking a photo and the extras handed to UploadActivity, reloading templates
 * on resume, and the storage-permission paths. home saves templates before building the activity,
 * and choose drives the dialog by typing a search and tapping a row of the filtered list.
 */
package com.zalneza.form.photomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SampleActivityTest {

    private SampleActivity home() {
        // Saved before setup so that onResume, which setup runs, loads both; slot 0 is a pixel
        // template without a limit, and slot 1 is a millimetre one with a 50 KB limit.
        Templates.save(0, "Exam photo", "600", "800", "px", "0", "no", "0");
        Templates.save(1, "Passport form", "35", "45", "mm", "300", "yes", "50");
        return Robolectric.buildActivity(SampleActivity.class).setup().get();
    }

    private void choose(SampleActivity activity, String search, int row) {
        activity.findViewById(R.id.button_choose_template).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.searchBox)).setText(search);
        // row counts within the filtered list, not the full one.
        shadowOf((ListView) dialog.findViewById(R.id.list)).performItemClick(row);
    }

    @Test
    public void launcherOpensHome() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // Checks that the manifest's launcher entry resolves to the home screen.
        assertEquals(SampleActivity.class.getName(), launcher.activityInfo.name);

        Activity activity = Robolectric.buildActivity(SampleActivity.class, main).setup().get();
        activity.findViewById(R.id.button_templates).performClick();
        assertEquals(ViewTemplate.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenTemplateAndPhotoStartUpload() {
        SampleActivity activity = home();
        // Granted up front so the pick button goes straight to the gallery.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The search "PASS" leaves only "Passport form", so filtered row 0 maps back to full-list
        // position 1; the assertion shows that the match ignores case.
        choose(activity, "PASS", 0);
        assertEquals("Passport form", ((TextView) activity.findViewById(R.id.chosen_template)).getText().toString());

        activity.findViewById(R.id.button_pick_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/DCIM/me.jpg")));

        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/me.jpg", upload.getStringExtra("uri"));
        // 35 mm and 45 mm at 300 dpi convert to 413 and 531 pixels.
        assertEquals("413", upload.getStringExtra("width"));
        assertEquals("531", upload.getStringExtra("height"));
        assertEquals("50", upload.getStringExtra("size"));
        HashMap<String, String> passData = new HashMap<>();
        passData.put("resize", "true");
        passData.put("input_width", "35");
        passData.put("input_height", "45");
        passData.put("input_whtype", "mm");
        passData.put("input_dpi", "300");
        // pass_data keeps the template's own units and dpi, not the converted pixels.
        assertEquals(passData, upload.getSerializableExtra("pass_data"));
    }

    @Test
    public void pixelTemplateWithoutLimitPassesItsSizeAndNoLimit() {
        SampleActivity activity = home();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        choose(activity, "", 0);
        activity.findViewById(R.id.button_pick_photo).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));

        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals("600", upload.getStringExtra("width"));
        assertEquals("800", upload.getStringExtra("height"));
        // The pixel template's 600 x 800 passes unchanged, and its missing limit becomes "0".
        assertEquals("0", upload.getStringExtra("size"));
    }

    @Test
    public void templateAddedMeanwhileCanBeChosenOnReturn() {
        ActivityController<SampleActivity> controller = Robolectric.buildActivity(SampleActivity.class).setup();
        // Stopped before the save, so only the resume that follows can pick up Visa; with no other
        // template saved it is row 0.
        controller.pause().stop();
        Templates.save(0, "Visa", "2", "2", "in", "300", "no", "0");
        controller.restart().start().resume();
        choose(controller.get(), "", 0);
        assertEquals("Visa", ((TextView) controller.get().findViewById(R.id.chosen_template)).getText().toString());
    }

    @Test
    public void photoWithoutPermissionAsksForItUnderReadCode() {
        SampleActivity activity = home();
        choose(activity, "", 1);
        activity.findViewById(R.id.button_pick_photo).performClick();
        // Without the grant, and with no rationale wanted, the request goes out at once under the
        // read code.
        assertEquals(BaseActivity.REQUEST_STORAGE_READ_ACCESS_PERMISSION,
                shadowOf(activity).getLastRequestedPermission().requestCode);
        // The permission request is also recorded as an activity started for result under the same
        // code, and it is consumed here so the next call sees the gallery pick.
        assertEquals(BaseActivity.REQUEST_STORAGE_READ_ACCESS_PERMISSION,
                shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // 0 is PERMISSION_GRANTED, which sends the handler on to the gallery pick.
        activity.onRequestPermissionsResult(BaseActivity.REQUEST_STORAGE_READ_ACCESS_PERMISSION,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void rationaleDialogComesFirstWhenTheSystemAsks() {
        SampleActivity activity = home();
        shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        choose(activity, "", 1);
        activity.findViewById(R.id.button_pick_photo).performClick();
        // While the rationale is showing, nothing has been requested yet.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        androidx.appcompat.app.AlertDialog rationale = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work posted by the button click run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BaseActivity.REQUEST_STORAGE_READ_ACCESS_PERMISSION,
                shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void photoWithoutTemplateOnlyToasts() {
        SampleActivity activity = home();
        activity.findViewById(R.id.button_pick_photo).performClick();
        assertEquals("Choose a template first", ShadowToast.getTextOfLatestToast());
        // Neither a gallery pick nor a permission request may follow the toast.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
