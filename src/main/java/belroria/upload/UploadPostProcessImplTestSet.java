/*
 * Post processor for testset books: regenerates the test set static files from a local server
 * address and logs any failure instead of throwing.
 */
package belroria.upload;

import belroria.testset.TestSet;

import sb.logger.SbLogger;

public class UploadPostProcessImplTestSet extends UploadPostProcessImplDefault {

    @Override
    public void process(UploadResults updateResult) {
        try {
            TestSet.createStaticFiles("http://localhost:8080");
        } catch (Exception e) {
            SbLogger.postMessage("error creating testset static files", "upload", e);
        }
    }

}
