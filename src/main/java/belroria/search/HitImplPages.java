/*
 * Page hit that uses its indexed name as the link, both directly and inside a page link token
 * labelled with the title.
 */
package belroria.search;

import org.apache.lucene.document.Document;

public class HitImplPages extends HitImplBase implements Hit {

    public HitImplPages(Document doc) {
        super(doc);
        url = name;
    }

    @Override
    public String getUrlForEmbeddingInCollaboration() {
        return "$$LINK {type:'page',link:'" + name + "',label:'" + title + "'}$$";
    }

}
