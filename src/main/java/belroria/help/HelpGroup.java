/*
 * Holds one named help group and its items, and renders those items as an HTML fragment. Digester,
 * driven from HelpManager.parseXML, fills a group through setName and setInclude and appends items
 * one by one through addItem. getHtml then walks the items in insertion order and joins one block
 * of markup per item.
 */
package belroria.help;

import belroria.BelroRiaException;
import belroria.BelroRiaUtilities;

import java.util.ArrayList;
import java.util.List;

public class HelpGroup {
    
    /**
     * Group key, which HelpManager.getGroup matches case-insensitively.
     */
    String name;
    /**
     * Name of another group, as given by the include attribute; nothing in this class reads it
     * beyond the getter.
     */
    String include;
    
    /**
     * Raw list of HelpItem objects, in the order addItem was called.
     */
    List items = new ArrayList();
    

    /**
     * @return the include
     */
    public String getInclude() {
        return include;
    }

    /**
     * @param includeGroup the include to set
     */
    public void setInclude(String includeGroup) {
        this.include = includeGroup;
    }


    /**
     * @return the items
     */
    public HelpItem[] getItems() {
        // Copies into a typed array, so the cast holds only while every element really is a
        // HelpItem.
        return (HelpItem[]) items.toArray(new HelpItem[items.size()]);
    }


    /**
     * @param items the items to set
     */
    public void setItems(List items) {
        // Replaces the backing list itself, so later addItem calls write into the caller's list.
        this.items = items;
    }


    /**
     * @return the name
     */
    public String getName() {
        return name;
    }


    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }


    /**
     * @param item the item to add
     */
    public void addItem(HelpItem item) {
        this.items.add(item);
    }

    /**
     * Emits, per item, a wrap div holding a help_title span and a help_text div; when the item has
     * a link, an arrow image wrapped in that link comes before the text. Item values go into the
     * markup as they are. Any failure is wrapped in BelroRiaException.
     */
    public String getHtml() throws BelroRiaException {
        try {
            HelpGroup hg = this;

            HelpItem[] items = hg.getItems();

            String fullHtml = "";
            for (int i = 0; i < items.length; i++) {
                String hLink = null;
                if (items[i].getLink() != null) {
                    hLink = items[i].getLink();
                }
                String lineHtml = "<div class='wrap'> <span class='help_title'>" + items[i].getTitle()
                        + "</span>" + "<div class='help_text'>";
                if (hLink != null) {
                    lineHtml += "<a href='" + hLink + "' " + ">"
                            + "<img style='padding-right: 10px; border: none;' src='/images/trifco/info-arrow.gif'/>"
                            + "</a>";
                }

                lineHtml += items[i].getText() + "</div>" + "</div>";

                fullHtml += lineHtml;
            }

            String[] sa = new String[items.length];
            for (int i = 0; i < sa.length; i++) {
                // Each entry is title, text and link joined by '|', then passed through
                // BelroRiaUtilities.getEscapedText; the returned HTML does not use this array.
                String s = items[i].getTitle() + "|" + items[i].getText() + "|" + items[i].getLink();
                sa[i] = BelroRiaUtilities.getEscapedText(s);
            }

            return fullHtml;
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error getting category help");
        }
    }    

}
