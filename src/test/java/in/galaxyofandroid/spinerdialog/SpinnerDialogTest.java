/*
 * Exercises three search-and-pick pieces under Robolectric: the array adapter's contains filter,
 * History_Adapter's asynchronous filtering, row binding and selection, and SpinnerDialog's search
 * box with its click callback. Each test builds its own adapter or dialog on the shared activity
 * and checks the visible results. Asynchronous filtering is driven through the filter helper,
 * which pumps the main looper until results arrive.
 */
package in.galaxyofandroid.spinerdialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneza.form.photomaker.R;

import in.galaxyofandroid.spinerdialog.adapter.History_Adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class SpinnerDialogTest {

    /**
     * JUnit creates a fresh instance per test, so each test gets a newly set-up activity to serve
     * as context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Copies into an ArrayList because Arrays.asList is fixed-size and the contains filter removes
     * and re-adds entries.
     */
    private static ArrayList<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    @Test
    public void containsFilterIgnoresCaseAndEmptyTextRestoresAll() {
        ArrayList<String> shown = list("Passport", "Visa form", "EXAM pass");
        ArrayAdapterWithContainsFilter<String> adapter =
                new ArrayAdapterWithContainsFilter<>(activity, android.R.layout.simple_list_item_1, shown);
        // The filter edits the passed list in place, so the assertions read `shown`; "PASS"
        // matches "Passport" and "EXAM pass" regardless of case and drops "Visa form".
        adapter.getContainsFilter("PASS");
        assertEquals(list("Passport", "EXAM pass"), shown);
        adapter.getContainsFilter("");
        assertEquals(list("Passport", "Visa form", "EXAM pass"), shown);
    }

    /**
     * Filter.filter works on a background thread and posts its results to the main looper, which
     * Robolectric holds until idled. This polls for at most 500 rounds of 10 ms (about 5 s) and
     * returns quietly on timeout, so a slow filter fails the later asserts instead.
     */
    private static void filter(Filter filter, String text) throws InterruptedException {
        final AtomicBoolean done = new AtomicBoolean();
        filter.filter(text, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                done.set(true);
            }
        });
        for (int i = 0; i < 500 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void historyAdapterFiltersBindsAndSelects() throws InterruptedException {
        History_Adapter adapter = new History_Adapter(activity, new ArrayList<>(Arrays.asList(
                new Item_Model("Exam\nphoto", "600 x 800 px"), new Item_Model("Passport", "35 x 45 mm"))));
        // A null convertView forces a fresh inflate; the bound title shows the newline as a space.
        View row = adapter.getView(0, null, null);
        assertEquals("Exam photo", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("600 x 800 px", ((TextView) row.findViewById(R.id.sub_title)).getText().toString());

        // "MM" matches only the subtitle "35 x 45 mm", so the filter also checks subtitles and
        // ignores case.
        filter(adapter.getFilter(), "MM");
        assertEquals(1, adapter.getCount());
        assertEquals("Passport", adapter.getItem(0).getTitle());
        filter(adapter.getFilter(), "exam");
        assertEquals("Exam\nphoto", adapter.getItem(0).getTitle());

        adapter.selectView(0, true);
        // A fresh getView after selecting shows the highlight colour comes from the selection
        // state, not a recycled row; deselecting gives colour 0.
        assertEquals(0xFFDFEEFA, ((ColorDrawable) adapter.getView(0, null, null).getBackground()).getColor());
        adapter.selectView(0, false);
        assertEquals(0, adapter.getSelectedCount());
        assertEquals(0, ((ColorDrawable) adapter.getView(0, null, null).getBackground()).getColor());

        adapter.selectView(0, true);
        // Filtering again clears the selection, and empty text brings back the full list in its
        // original order.
        filter(adapter.getFilter(), "");
        assertEquals("Exam\nphoto", adapter.getItem(0).getTitle());
        assertEquals(0, adapter.getSelectedCount());
    }

    @Test
    public void spinnerDialogFiltersAndHandsBackFullListPosition() {
        ArrayList<String> items = list("Exam photo", "Passport", "Visa photo");
        final String[] picked = new String[2];
        SpinnerDialog dialog = new SpinnerDialog(activity, items, "Select template");
        dialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                picked[0] = item;
                picked[1] = Integer.toString(position);
            }
        });
        dialog.showSpinerDialog();

        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select template", ((TextView) shown.findViewById(R.id.spinerTitle)).getText().toString());
        ((EditText) shown.findViewById(R.id.searchBox)).setText("visa");
        ListView listView = shown.findViewById(R.id.list);
        assertEquals(1, listView.getAdapter().getCount());
        shadowOf(listView).performItemClick(0);

        // The single visible row is passed back with its index in the full list (2), not its
        // filtered index (0).
        assertArrayEquals(new String[]{"Visa photo", "2"}, picked);
        assertFalse(shown.isShowing());
        // Unlike the adapter test above, the caller's list keeps all three items.
        assertEquals(3, items.size());
    }
}
