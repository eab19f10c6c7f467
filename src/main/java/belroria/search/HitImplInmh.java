/*
 * Help-topic hit whose name has its first /belroria_help/ prefix removed; the embedding link puts
 * the prefix back, so topics/a.htm links to /belroria_help/topics/a.htm.
 */
package belroria.search;

import org.apache.lucene.document.Document;

public class HitImplInmh extends HitImplBase implements Hit {

	public HitImplInmh(Document doc) {
		super(doc);
		if (name != null) {
			name = name.replaceFirst("/belroria_help/", "");
		}
	}
	
	public String getUrlForEmbeddingInCollaboration() {
	    return "$$LINK {type:'inmh',link:'/belroria_help/"+name+"',label:'"+title+"'}$$";
	}
}
