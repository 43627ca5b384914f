/*
 * Robolectric tests for the template list and the add screen, working directly on the "MYTEMP"
 * preferences that both screens share. Templates are seeded with the Templates helper, list builds
 * ViewTemplate and drains the main looper, and addScreen reaches AddTemp through the list's add
 * menu item. The tests cover listing, adding and its validation, the unit controls, pixel
 * conversion, single and full delete, the network check and the two static helpers.
 */
package com.zalneza.form.photomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TemplateScreensTest {

    @Before
    public void runTasksInPlace() {
        // Runs any AsyncTask work inline on the calling thread, so its results exist as soon as
        // the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static ViewTemplate list(Intent intent) {
        ViewTemplate activity = Robolectric.buildActivity(ViewTemplate.class, intent).setup().get();
        // Idling delivers whatever the loading work posted back to the main thread before the
        // caller inspects the rows.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView rows(ViewTemplate activity) {
        return activity.findViewById(R.id.lv_countries);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Map<String, ?> saved() {
        // Reads every stored entry, so tests can check what a screen wrote or left behind.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MYTEMP", Context.MODE_PRIVATE).getAll();
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idled after the click so that work posted by the button handler has run before the test
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsSavedTemplatesOrTheNoTemplatesMessage() {
        ViewTemplate empty = list(null);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_temp_msg).getVisibility());
        assertEquals(0, rows(empty).getAdapter().getCount());

        Templates.save(0, "Passport form", "35", "45", "mm", "300", "yes", "50");
        ViewTemplate activity = list(null);
        assertEquals(View.GONE, activity.findViewById(R.id.no_temp_msg).getVisibility());
        View row = rows(activity).getAdapter().getView(0, null, rows(activity));
        // filetype reads jpg because the Templates helper always stores it, and temp_id reads 0
        // for the entry in slot 0.
        assertEquals(Arrays.asList("Passport form", "35", "45", "mm", "300", "yes", "50", "jpg", "0"), Arrays.asList(
                text(row, R.id.temp_name), text(row, R.id.temp_width), text(row, R.id.temp_height),
                text(row, R.id.temp_whtype), text(row, R.id.temp_dpi), text(row, R.id.temp_sizelimit_yn),
                text(row, R.id.temp_sizelimit), text(row, R.id.temp_filetype), text(row, R.id.temp_id)));
    }

    private static AddTemp addScreen() {
        ViewTemplate activity = list(null);
        shadowOf(activity).clickMenuItem(R.id.add);
        // The AddTemp intent is the one the list started for the add menu item.
        return Robolectric.buildActivity(AddTemp.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private static void type(AddTemp activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    @Test
    public void addStoresTheTemplateAndReturnsToTheList() {
        AddTemp add = addScreen();
        type(add, R.id.add_tempname, "Passport form");
        add.findViewById(R.id.rb_tpye_mm).performClick();
        type(add, R.id.edit_text_max_width, "35");
        type(add, R.id.edit_text_max_height, "45");
        // Decimal dpi and size are accepted and later shown exactly as typed, 300.5 and 50.5.
        type(add, R.id.edit_text_dpi, "300.5");
        add.findViewById(R.id.checkbox_sizelimit).performClick();
        type(add, R.id.edit_text_max_size, "50.5");
        add.findViewById(R.id.radio_png).performClick();
        add.findViewById(R.id.button_add).performClick();

        assertEquals("Add Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // One new entry in the previously empty preferences.
        assertEquals(1, saved().size());
        // The intent AddTemp started on success builds the list that should show the new row.
        ViewTemplate activity = list(shadowOf(add).getNextStartedActivity());
        View row = rows(activity).getAdapter().getView(0, null, rows(activity));
        assertEquals("Passport form", text(row, R.id.temp_name));
        assertEquals("mm", text(row, R.id.temp_whtype));
        assertEquals("300.5", text(row, R.id.temp_dpi));
        assertEquals("50.5", text(row, R.id.temp_sizelimit));
        assertEquals("png", text(row, R.id.temp_filetype));
    }

    @Test
    public void addRejectsBadInputWithoutStoring() {
        AddTemp add = addScreen();
        type(add, R.id.edit_text_max_width, "35");
        type(add, R.id.edit_text_max_height, "45");
        add.findViewById(R.id.button_add).performClick();
        // The name is checked first: width and height are filled, but the empty name alone is
        // reported.
        assertEquals("Enter template name", ShadowToast.getTextOfLatestToast());

        type(add, R.id.add_tempname, "Visa");
        add.findViewById(R.id.rb_tpye_cm).performClick();
        type(add, R.id.edit_text_max_width, "3.5");
        type(add, R.id.edit_text_max_height, "4.5");
        type(add, R.id.edit_text_dpi, "99");
        add.findViewById(R.id.button_add).performClick();
        // 99 is rejected because the lowest accepted dpi is 100.
        assertEquals("Minimum DPI limit 100", ShadowToast.getTextOfLatestToast());

        type(add, R.id.edit_text_dpi, "300");
        add.findViewById(R.id.checkbox_sizelimit).performClick();
        type(add, R.id.edit_text_max_size, "4");
        add.findViewById(R.id.button_add).performClick();
        // With the limit on, 4 KB is rejected because the lowest accepted size is 5 KB.
        assertEquals("Minimum Size limit 5 KB", ShadowToast.getTextOfLatestToast());

        assertTrue(saved().isEmpty());
        // Each rejection leaves storage empty and the screen open.
        assertFalse(add.isFinishing());
    }

    @Test
    public void unitAndSizeLimitControlsResetAndShowTheirFields() {
        AddTemp add = addScreen();
        // The dpi row starts hidden before any unit is chosen.
        assertEquals(View.GONE, add.findViewById(R.id.rl_dpi).getVisibility());
        type(add, R.id.edit_text_max_width, "600");
        add.findViewById(R.id.rb_tpye_in).performClick();
        EditText width = add.findViewById(R.id.edit_text_max_width);
        // Changing the unit clears the width already typed, 600 here.
        assertEquals("", width.getText().toString());
        assertEquals("Width (IN)", width.getHint().toString());
        assertEquals("INCH", text(add.findViewById(android.R.id.content), R.id.size_type_name));
        // Choosing inches fills in 200 as the starting dpi.
        assertEquals("200", ((EditText) add.findViewById(R.id.edit_text_dpi)).getText().toString());
        assertEquals(View.VISIBLE, add.findViewById(R.id.rl_dpi).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_view_inpx).getVisibility());

        add.findViewById(R.id.rb_tpye_px).performClick();
        // Going back to pixels clears the dpi and hides both the dpi row and the pixel-check area.
        assertEquals("", ((EditText) add.findViewById(R.id.edit_text_dpi)).getText().toString());
        assertEquals("Width (PX)", width.getHint().toString());
        assertEquals(View.GONE, add.findViewById(R.id.rl_dpi).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.ll_view_inpx).getVisibility());

        add.findViewById(R.id.checkbox_sizelimit).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.size_input_layout).getVisibility());
        add.findViewById(R.id.checkbox_sizelimit).performClick();
        // The size field follows the checkbox in both directions.
        assertEquals(View.GONE, add.findViewById(R.id.size_input_layout).getVisibility());
    }

    @Test
    public void checkPixelsShowsTheSizeOrAsksForInput() {
        AddTemp add = addScreen();
        add.findViewById(R.id.rb_tpye_mm).performClick();
        type(add, R.id.edit_text_max_width, "35");
        type(add, R.id.edit_text_max_height, "45");
        type(add, R.id.edit_text_dpi, "300");
        add.findViewById(R.id.check_px).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("413", ((TextView) dialog.findViewById(R.id.widthinpx)).getText().toString());
        // 35 x 45 mm at 300 dpi shows as 413 x 531 px in the check dialog.
        assertEquals("531", ((TextView) dialog.findViewById(R.id.heightinpx)).getText().toString());

        type(add, R.id.edit_text_max_width, "abc");
        add.findViewById(R.id.check_px).performClick();
        // A non-numeric width shows a toast instead of the dialog.
        assertEquals("Enter Input", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressDeletesOneTemplateAndTapOnlyHints() {
        Templates.save(0, "Exam", "600", "800", "px", "0", "no", "0");
        Templates.save(1, "Passport", "35", "45", "mm", "300", "yes", "50");
        Templates.save(2, "Visa", "2", "2", "in", "300", "no", "0");
        ViewTemplate activity = list(null);
        ListView lv = rows(activity);
        // A plain tap only shows the hint and deletes nothing.
        lv.getOnItemClickListener().onItemClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
        assertEquals("Long press to delete", ShadowToast.getTextOfLatestToast());

        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(1, null, lv), 1, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The deleted slot keeps its key, now holding the value DELETED instead of being removed,
        // and the list screen finishes itself.
        assertEquals("DELETED", saved().get("MYTEMP_1"));
        assertTrue(activity.isFinishing());

        // The relaunched list skips the DELETED slot, so Visa from slot 2 moves up to row 1.
        ListView reloaded = rows(list(shadowOf(activity).getNextStartedActivity()));
        assertEquals(2, reloaded.getAdapter().getCount());
        // Adapter items are the template maps, looked up here by their name key.
        assertEquals("Exam", ((HashMap<?, ?>) reloaded.getAdapter().getItem(0)).get("name"));
        assertEquals("Visa", ((HashMap<?, ?>) reloaded.getAdapter().getItem(1)).get("name"));
    }

    @Test
    public void deleteAllAsksAndClearsOnlyOnYes() {
        Templates.save(0, "Exam", "600", "800", "px", "0", "no", "0");
        Templates.save(1, "Passport", "35", "45", "mm", "300", "yes", "50");
        ViewTemplate activity = list(null);
        shadowOf(activity).clickMenuItem(R.id.delate_all_temp);
        answer(DialogInterface.BUTTON_NEGATIVE);
        // No leaves both entries stored.
        assertEquals(2, saved().size());

        shadowOf(activity).clickMenuItem(R.id.delate_all_temp);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Yes removes every entry, unlike the single delete, which leaves a marker behind.
        assertTrue(saved().isEmpty());
        assertEquals("Template deleted", ShadowToast.getTextOfLatestToast());
        ViewTemplate reloaded = list(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, reloaded.findViewById(R.id.no_temp_msg).getVisibility());
    }

    @Test
    public void isOnlineFollowsTheActiveNetwork() {
        AddTemp add = addScreen();
        ViewTemplate view = list(null);
        // Robolectric reports an active network by default, so both screens start online.
        assertTrue(add.isOnline());
        assertTrue(view.isOnline());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Reset so the count below covers only the two offline calls, each of which shows the
        // toast.
        ShadowToast.reset();
        assertFalse(add.isOnline());
        assertFalse(view.isOnline());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("No Internet connection!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void widthHeightConvertTakesPhysicalUnitsOnly() {
        assertEquals(Integer.valueOf(413), AddTemp.WidthHeightConvert(35, 45, 300, "mm").get("px_width"));
        // 4.5 cm at 300 dpi: 4.5 / 2.54 inches times 300 is about 531.496, reported as 531.
        assertEquals(Integer.valueOf(531), AddTemp.WidthHeightConvert(4.5, 3.5, 300, "cm").get("px_width"));
        Map<String, Integer> inches = AddTemp.WidthHeightConvert(2, 1, 300, "in");
        assertEquals(Integer.valueOf(0), inches.get("error"));
        assertEquals(Integer.valueOf(600), inches.get("px_width"));
        // 2 x 1 inches at 300 dpi is 600 x 300, with error 0 marking success.
        assertEquals(Integer.valueOf(300), inches.get("px_height"));

        for (Map<String, Integer> error : Arrays.asList(AddTemp.WidthHeightConvert(600, 800, 300, "px"),
                AddTemp.WidthHeightConvert(35, 45, 300, ""), AddTemp.WidthHeightConvert(0, 45, 300, "mm"),
                AddTemp.WidthHeightConvert(35, 45, -300, "mm"))) {
            // Pixel units, an empty unit, a zero width and a negative dpi all give error 1 and no
            // pixel entries.
            assertEquals(Integer.valueOf(1), error.get("error"));
            assertNull(error.get("px_width"));
        }
    }

    @Test
    public void isNumericAcceptsOnlyNumbers() {
        assertTrue(AddTemp.isNumeric("35"));
        assertTrue(AddTemp.isNumeric("3.5"));
        assertFalse(AddTemp.isNumeric("abc"));
        // The empty string counts as not numeric.
        assertFalse(AddTemp.isNumeric(""));
    }
}
