/*
 * Renders a resource's MathML string as a PNG image named after the resource's id, inside a
 * "resources" folder under the solution's full path. The MathML is parsed into a DOM document
 * first, then the folder is created if needed, and then the converter draws the image using a copy
 * of the default layout context. Any failure is printed and then rethrown to the caller.
 */
package belroria;

import belroria.solution.Solution;
import belroria.solution.SolutionImageResource;

import java.io.File;
import java.io.StringReader;

import javax.xml.transform.stream.StreamSource;

import net.sourceforge.jeuclid.context.LayoutContextImpl;
import net.sourceforge.jeuclid.converter.Converter;
import net.sourceforge.jeuclid.parser.Parser;

import org.w3c.dom.Document;

/** Given a MathMl resource, write out a png image file into the solution's
 * resources directory.
 *
 */
public class MathMlImageWriter  {
    Solution solution;
    SolutionImageResource resource;
    public MathMlImageWriter(Solution solution,  SolutionImageResource resource) {
        this.solution = solution;
        this.resource = resource;
    }
    public void writeImage() throws Exception {
        try {
            StringReader sr = new StringReader(resource.getMathMl());
            Document doc = Parser.getInstance().parseStreamSource(new StreamSource(sr));
            String baseDir = solution.getSolutionPathFull();//base html dir.
            String resourceDir = "resources";
            File outDirFile = new File(baseDir, resourceDir);
            // The exists check must come first, because mkdirs returns false for a folder that is
            // already there, and that would raise an error for every image after the first.
            if(!outDirFile.exists()) {
                if(!outDirFile.mkdirs()) {
                    throw new Exception("Could not create resource directory");
                }
            }

            // For example, id "eq3" gives resources/eq3.png, and a later resource with the same id
            // overwrites that file.
            String fileUrl = resource.getId() + ".png";
            
            LayoutContextImpl impl  = 
                new LayoutContextImpl(LayoutContextImpl.getDefaultLayoutContext());

            // A null result from the converter is treated as a failed render.
            if(Converter.getInstance().convert(doc, new File(outDirFile,fileUrl), "image/png", impl) == null) {
                throw new Exception("Could not create math equation");
            }
        }
        catch(Exception e) {
            // The exception is printed here and then rethrown unchanged, so callers still receive
            // it.
            e.printStackTrace();
            throw e;
        }
    }
}
