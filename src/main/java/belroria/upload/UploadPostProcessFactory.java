/*
 * Chooses the post processor for a book's index type: "bookindex" and "testset" have their own,
 * and any other value gets the do-nothing default.
 */
package belroria.upload;

public class UploadPostProcessFactory {

    
    public static UploadPostProcess create(String indexType) {
        
        if(indexType.equals("bookindex"))
            return new UploadPostProcessImplBookIndex();
        else if(indexType.equals("testset"))
            return new UploadPostProcessImplTestSet();
        else
            return new UploadPostProcessImplDefault();
    }
}
