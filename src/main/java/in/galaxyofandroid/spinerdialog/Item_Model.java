/*
 * Immutable pair of title and subtitle, set once in the constructor and read back through the
 * getters.
 */
package in.galaxyofandroid.spinerdialog;

/**
 * One row of History_Adapter: a title and a subtitle.
 */
public class Item_Model {

    private String title;
    private String subTitle;

    public Item_Model(String title, String subTitle) {
        this.title = title;
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
