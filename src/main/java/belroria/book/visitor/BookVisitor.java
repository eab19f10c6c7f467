package belroria.book.visitor;

import belroria.BookInfo;

/**
 * Callback applied to each book by BookVistorManager; an implementation may throw any exception.
 */
public interface BookVisitor {
    
   
    /** visit a book
     * 
     * @param book
     *             the bookinfo instance
     */
    
    public void visitBook(BookInfo book) throws Exception;
}
