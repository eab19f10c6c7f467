/*
 * Names shared by writers and searchers. These are the field names used when documents are built
 * and queries are parsed, and the type strings that key index writers, searchable indexes and the
 * type field. A field name must be spelled the same on both sides, since Lucene field names are
 * case-sensitive; textName and bookImage keep their camel case.
 */
package belroria.search;

/** Constants for Search Indexes and Index Writers.
 * 
 *
 */
public class HMIndexerConstants {

    /* Field Names */
    
    public static final String FIELD_AUTHOR = "author";
    public static final String FIELD_BOOKIMAGE = "bookImage";
    public static final String FIELD_BOOK_TITLE = "book_title";
    public static final String FIELD_CONTENT = "content";
    public static final String FIELD_GROUP_TITLE = "group_title";
    public static final String FIELD_ISBN = "isbn";
    public static final String FIELD_LASTMODIFIED = "lastmodified";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_PARENTID = "parent_id";
    public static final String FIELD_PUBLISHER = "publisher";
    public static final String FIELD_RUNTIME = "runtime";
    public static final String FIELD_SETNUMBER = "set_number";
    public static final String FIELD_SUBJECT = "subject";
    public static final String FIELD_SUMMARY = "summary";
    public static final String FIELD_TEXTNAME = "textName";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_VIDEO_NUMBER = "video_number";
    public static final String FIELD_KEYWORDS = "keywords";
    
    
    /* Index/Document types */       
    
    static final String TYPE_BOOK = "book";
    static final String TYPE_INMH = "inmh";
    static final String TYPE_PAGES = "pages";
    static final String TYPE_SOLUTION = "solution";
    static final String TYPE_VIDEO = "video";
    static final String TYPE_ACTIVITIES = "activities";

}
