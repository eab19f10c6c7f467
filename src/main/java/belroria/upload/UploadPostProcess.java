package belroria.upload;

/** Post processing after file(s) uploaded
 * 
 *
 */
public interface UploadPostProcess {

    /**
     * Runs after a solutions upload. The book's index type picks the implementation.
     */
    void process(UploadResults updateResult);
    
}
