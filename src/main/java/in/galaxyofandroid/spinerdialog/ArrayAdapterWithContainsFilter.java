/*
 * Array adapter over strings with a case-insensitive substring search. getContainsFilter rebuilds
 * the list passed to the constructor in place, using the copy taken at construction as its source,
 * then refreshes the view. getFilter just returns ArrayAdapter's own filter.
 */
package in.galaxyofandroid.spinerdialog;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ArrayAdapterWithContainsFilter<S> extends ArrayAdapter {

    private List<String> items = null;
    private ArrayList<String> arraylist;

    public ArrayAdapterWithContainsFilter(Activity context, int resource, ArrayList<String> objects) {
        super(context, resource, objects);
        this.items = objects;
        arraylist = new ArrayList<String>();
        arraylist.addAll(items);
    }

    /**
     * Lower-cases with the default locale, so "BAN" keeps "Banana" and "Urban". Empty text
     * restores every item.
     */
    public void getContainsFilter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        items.clear();
        if (charText.length() == 0) {
            items.addAll(arraylist);
        } else {
            for (String wp : arraylist) {
                if ( wp.toLowerCase(Locale.getDefault()).contains(charText) ) {
                    items.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return super.getFilter();
    }

}
