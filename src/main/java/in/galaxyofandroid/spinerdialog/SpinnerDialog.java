/*
 * Builds and shows a searchable list dialog over a caller-owned list of strings, and reports the
 * tapped item to one bound listener. Every showSpinerDialog call inflates a fresh view, adapter
 * and dialog, so the search box starts empty each time. bindOnSpinerListener must run before an
 * item is tapped, since the listener is read only at click time.
 */
package in.galaxyofandroid.spinerdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneza.form.photomaker.R;

import java.util.ArrayList;

/**
 * A searchable list dialog: a title, a search field, the items and a close control.
 */
public class SpinnerDialog {

    private ArrayList<String> items;
    private Activity context;
    private String dTitle;
    private OnSpinerItemClick onSpinerItemClick;
    /**
     * Set anew by each show, so the click and close handlers dismiss the dialog that is currently
     * open.
     */
    private AlertDialog alertDialog;

    /**
     * items is kept by reference, so changes to it show the next time the dialog opens.
     */
    public SpinnerDialog(Activity activity, ArrayList<String> items, String dialogTitle) {
        this.items = items;
        this.context = activity;
        this.dTitle = dialogTitle;
    }

    public void bindOnSpinerListener(OnSpinerItemClick onSpinerItemClick) {
        this.onSpinerItemClick = onSpinerItemClick;
    }

    public void showSpinerDialog() {
        View v = context.getLayoutInflater().inflate(R.layout.spinner_dialog, null);
        ((TextView) v.findViewById(R.id.spinerTitle)).setText(dTitle);
        ListView listView = v.findViewById(R.id.list);
        EditText searchBox = v.findViewById(R.id.searchBox);

        // The adapter filters the list it is given in place, so it gets a copy.
        final ArrayAdapterWithContainsFilter<String> adapter = new ArrayAdapterWithContainsFilter<String>(
                context, android.R.layout.simple_list_item_1, new ArrayList<String>(items));
        listView.setAdapter(adapter);
        alertDialog = new AlertDialog.Builder(context).setView(v).create();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position here counts rows of the filtered adapter, so the item is read from the
                // adapter, not from items.
                String selected = (String) adapter.getItem(position);
                alertDialog.dismiss();
                // indexOf turns the filtered row back into the full-list index; with duplicate
                // names it gives the first match.
                onSpinerItemClick.onClick(selected, items.indexOf(selected));
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs with the whole current text after every edit, so a cleared box is passed as
                // an empty string.
                adapter.getContainsFilter(s.toString());
            }
        });

        v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }
}
