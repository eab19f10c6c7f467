/*
 * Post processor for bookindex books: builds the static book indexes twice, once with JavaScript
 * through BookIndex and once without through a tree visitor over the book. Both use the text code
 * of the first uploaded solution. An exception from either step is posted to the log and not
 * rethrown, and a failure in the first skips the second.
 */
package belroria.upload;

import belroria.BelroRiaProperties;
import belroria.book.BookIndex;
import belroria.book.visitor.BookVisitorImplTreeIndex;
import belroria.book.visitor.BookVistorManager;

import java.io.File;

import sb.logger.SbLogger;

class UploadPostProcessImplBookIndex extends UploadPostProcessImplDefault {

    @Override
    public void process(UploadResults updateResult) {
        try {
            SbLogger.postMessage("Creating static indexes", "upload");

            createBookIndexesWithJavaScript(updateResult);
            createBookIndexesWithoutJavaScript(updateResult);
        } catch (Exception e) {
            SbLogger.postMessage(e);
        }
    }

    private void createBookIndexesWithJavaScript(UploadResults uploadResults) throws Exception {
        SbLogger.postMessage("Creating static indexes (with JavaScript)", "upload");
        String tutorIndex = "index.html";
        String bookindexProps = null;
        String outputDir = BelroRiaProperties.getInstance().getBelroRiaWebBase() + BelroRiaProperties.getInstance().getStaticBookIndexesDir();
        BookIndex bi = new BookIndex(uploadResults.getTextCode(), outputDir, tutorIndex, bookindexProps);
        bi.writeIndexes(uploadResults.getLogDirectory().getCanonicalPath());
    }

    private void createBookIndexesWithoutJavaScript(UploadResults uploadResults) throws Exception {
        SbLogger.postMessage("Creating static indexes (without JavaScript)", "upload");
        String textCode = uploadResults.getTextCode();
        // The visitor writes to the parent of the configured non-JavaScript directory, e.g. a
        // joined path ending .../indexes/nojs gives .../indexes.
        String outputDir = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase()+BelroRiaProperties.getInstance().getStaticBookIndexesNonJsDir()).getParent();
        BookVisitorImplTreeIndex treeVisitor = new BookVisitorImplTreeIndex(outputDir);
        BookVistorManager.visitBooks(textCode, treeVisitor);
    }

}
