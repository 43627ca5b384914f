/*
 * Callback through which SpinnerDialog reports the tapped item and its index.
 */
package in.galaxyofandroid.spinerdialog;

public interface OnSpinerItemClick {
    /**
     * position is the item's index in the full list given to SpinnerDialog, also after filtering.
     */
    void onClick(String item, int position);
}
