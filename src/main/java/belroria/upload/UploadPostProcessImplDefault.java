/*
 * Fallback post processor that does nothing but print a note.
 */
package belroria.upload;

public class UploadPostProcessImplDefault implements UploadPostProcess {

    @Override
    public void process(UploadResults updateResult) {
        System.out.println("Post Process: do nothing");
    }
}
