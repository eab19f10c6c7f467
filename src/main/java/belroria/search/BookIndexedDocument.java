/*
 * Builds the Lucene document for one textbook from the values passed in, tagged with the book
 * type. Title and textName are stored as single untokenized terms for exact matching, while
 * author, publisher and ISBN are tokenized. Name and image are stored only, for display.
 */
package belroria.search;

import belroria.BelroRiaException;

import org.apache.lucene.document.Field;

class BookIndexedDocument extends IndexedDocumentImplDefault {
    public BookIndexedDocument(String textCode, String textName,
            String author, String publisher, String ISBN, String subject,
            String image) throws BelroRiaException {

        _document.add(new Field(HMIndexerConstants.FIELD_TYPE, HMIndexerConstants.TYPE_BOOK, Field.Store.YES,
                Field.Index.NO));
        _document
                .add(new Field(HMIndexerConstants.FIELD_NAME, textCode, Field.Store.YES, Field.Index.NO));
        _document.add(new Field(HMIndexerConstants.FIELD_TITLE, textName,Field.Store.YES,
                Field.Index.UN_TOKENIZED));
        // The combined content field is searched but not stored. Its text joins the values with
        // spaces, so a null argument is indexed as the word null.
        _document.add(new Field(HMIndexerConstants.FIELD_CONTENT, textName + " " + author + " "
                + publisher + " " + ISBN + " " + subject, Field.Store.NO,
                Field.Index.TOKENIZED));
        _document.add(new Field(HMIndexerConstants.FIELD_BOOKIMAGE, image, Field.Store.YES,
                Field.Index.NO));
        _document.add(new Field(HMIndexerConstants.FIELD_TEXTNAME, textName, Field.Store.YES,
                Field.Index.UN_TOKENIZED));
        _document.add(new Field(HMIndexerConstants.FIELD_AUTHOR, author, Field.Store.YES,
                Field.Index.TOKENIZED));
        _document.add(new Field(HMIndexerConstants.FIELD_PUBLISHER, publisher, Field.Store.YES,
                Field.Index.TOKENIZED));
        // Only ISBN is guarded here; a null becomes an empty string.
        _document.add(new Field(HMIndexerConstants.FIELD_ISBN, ISBN != null ? ISBN : "", Field.Store.YES,
                Field.Index.TOKENIZED));
    }

    @Override
    public String getIndexType() {
        return HMIndexerConstants.TYPE_BOOK;
    }
}
