/*
 * Holds one help entry's title, link and text in plain mutable fields; nothing is checked or
 * derived, so any value, null included, is stored and returned exactly as given.
 */
package belroria.help;

/** A single help entry: &lt;item title link&gt;text&lt;/item&gt;
 */
public class HelpItem {
    String title;
    String link;
    String text;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
