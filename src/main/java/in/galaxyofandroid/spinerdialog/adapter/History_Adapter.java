/*
 * List adapter for Item_Model rows showing a title and subtitle, searchable through ItemFilter and
 * highlighting selected rows by position. The constructor makes originalData and filteredData the
 * same list. Each filter pass builds a fresh list of copies from originalData, which
 * publishResults puts in filteredData, so originalData stays the source of every later search.
 * getView always reads filteredData. Selection is a SparseBooleanArray of positions that is
 * cleared whenever a filter result arrives.
 */
package in.galaxyofandroid.spinerdialog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zalneza.form.photomaker.R;

import in.galaxyofandroid.spinerdialog.Item_Model;

import java.util.ArrayList;

public class History_Adapter extends BaseAdapter implements Filterable {

    private ItemFilter mFilter = new ItemFilter();
    private ArrayList<Item_Model> originalData = null;
    private ArrayList<Item_Model> filteredData = null;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Selection is keyed by row position, not by item, so filtering clears it.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public History_Adapter(Context context, ArrayList<Item_Model> filteredData) {
        this.context = context;
        this.filteredData = filteredData;
        this.originalData = filteredData;
        mSelectedItemsIds = new SparseBooleanArray();
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null filteredData is shown as an empty list instead of failing.
        return filteredData != null ? filteredData.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public Item_Model getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when a filter reorders or drops rows.
        return position;
    }

    public int getSelectedCount() {
        // Only selected positions are stored, because selectView deletes the key on false. The
        // size is therefore the number of highlighted rows.
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_row, null);

            // Creates a ViewHolder and store references to the two children views
            // we want to bind data to.
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.sub_title = convertView.findViewById(R.id.sub_title);
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access
            // to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }

        // Line breaks become spaces so the title stays on one line; "Line1\nLine2" shows as "Line1
        // Line2".
        String title = filteredData.get(position).getTitle().replace("\n", " ").replace("\r", " ");

        holder.title.setText(title);
        holder.sub_title.setText(filteredData.get(position).getSubTitle());

        // Unselected rows get a transparent background.
        convertView.setBackgroundColor(mSelectedItemsIds.get(position) ? Color.parseColor("#DFEEFA")
                : Color.TRANSPARENT);                                   /* IF YOU WANT TO CHANGE THE BG, CHANGE THE COLOR CODE */

        return convertView;
    }

    /**
     * Records or removes the highlight for this row position, then redraws so getView picks up the
     * new background.
     */
    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView title;
        TextView sub_title;
    }


    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Matching is by contains on lower-cased text, so an empty constraint keeps every
            // item.
            String filterString = constraint.toString().toLowerCase();
            String filterableString;
            FilterResults results = new FilterResults();
            int count = originalData.size();
            final ArrayList<Item_Model> nlist = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                filterableString = originalData.get(i).getTitle();
                String filterableString2 = originalData.get(i).getSubTitle();
                // A row matches on either field. For example, "pa" matches a title "Passport" or a
                // subtitle "Spain".
                if (filterableString.toLowerCase().contains(filterString) || filterableString2.toLowerCase().contains(filterString)) {
                    // The result holds new Item_Model copies built from title and subtitle, not
                    // the original objects.
                    nlist.add(new Item_Model(originalData.get(i).getTitle(), originalData.get(i).getSubTitle()));
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering always stores an ArrayList<Item_Model> in
            // values.
            filteredData = (ArrayList<Item_Model>) results.values;
            // Cleared because the stored positions refer to the previous list and would highlight
            // the wrong rows after filtering.
            mSelectedItemsIds.clear();
            notifyDataSetChanged();
        }

    }
}
