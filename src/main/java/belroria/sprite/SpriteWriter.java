package belroria.sprite;

import belroria.BelroRiaProperties;

import java.io.File;
import java.util.Map;

import org.carrot2.labs.smartsprites.SmartSprites;
import org.htmlparser.Parser;
import org.htmlparser.util.NodeList;

import sb.util.SbFile;

public class SpriteWriter {

    // HtmlParser
    Parser htmlParser = new Parser();

    /**
     * Read/parse an HTML file from disk
     * 
     * @param fileIn
     * @param spriteWebPath
     * @return new inline HTML
     * @throws Exception
     */
    public String processHtml(File fileIn, String spriteWebPath) throws Exception {

        String htmlContents = new SbFile(fileIn).getFileContents().toString("\n");
        return processHtml(fileIn.getParentFile(), spriteWebPath, htmlContents);
    }

    /**
     * Convert CSS to inline and generate CSS file for sprite.
     * 
     * @param parentFile
     * @param spriteWebPath
     * @param htmlContents
     * @return new inline HTML
     * @throws Exception
     */
    public String processHtml(File parentFile, String spriteWebPath, String htmlContents) throws Exception {

        String webBase = BelroRiaProperties.getInstance().getBelroRiaWebBase();

        // Set the input
        htmlParser.setInputHTML(htmlContents);

        // visit all nodes, giving image tags without an 'id' attribute an id and a spacer src
        NodeVisitorPass1 pass1 = new NodeVisitorPass1(webBase);
        NodeList nodes = htmlParser.parse(null);
        nodes.visitAllNodesWith(pass1);

        // Create sprite
        File cssFileName = new File(parentFile, "tutor.css");
        SbFile cssFile = new SbFile(cssFileName);

        String cssHead = "/** " +
                         "sprite: tutor-sprite; " +
                         "sprite-image: url('tutor-sprite.png'); " +
                         "sprite-layout: vertical; " +
                         "*/\n\n";

        String css = "";

        /**
         * For all images, create sprite CSS entries
         */
        Map<String, SizeInfo> images = pass1.getImages();

        for (String img : images.keySet()) {
            SizeInfo sizeInfo = images.get(img);

            String tagName = img.split("\\.")[0];
            css += "#" + tagName + "{\n" + "background-image: url(" + sizeInfo.imageUrl + ") " +
                   "/** sprite-ref: tutor-sprite;**/\n" + "width: " + sizeInfo.w + "px;\n" + "height: " +
                   sizeInfo.h + "px;\n" + "}\n" + "\n";
        }

        cssFile.setFileContents(cssHead + css);
        cssFile.writeFileOut();

        /**
         * Write out new HTML File
         */
        String nodeHtml = nodes.toHtml();
        File file = new File(parentFile, "tutor_steps-processed.html");
        SbFile fileOut = new SbFile(file);
        fileOut.setFileContents(nodeHtml);
        fileOut.writeFileOut();

        /**
         * Create the sprite PNG and sprite CSS.
         */
        String args[] = new String[] {
                                      "--root-dir-path",
                                      file.getParent(),
                                      "--document-root-dir-path",
                                      webBase,
                                      "--log-level",
                                      "WARN"
        };

        SmartSprites.main(args);

        /**
         * Read back in html file and set inline styles
         */
        NodeVisitorPass2 pass2 = new NodeVisitorPass2(file);
        htmlParser.reset();
        htmlParser.setInputHTML(nodeHtml);
        nodes = htmlParser.parse(null);
        nodes.visitAllNodesWith(pass2);

        nodeHtml = nodes.toHtml();
        /**
         * Replace Image URL
         */
        file.getParent().replace("\\", "/");
        String fullPath = spriteWebPath + "/tutor-sprite.png";
        nodeHtml = nodeHtml.replaceAll("tutor-sprite.png", fullPath);

        return nodeHtml;
    }

    public static void main(String[] args) {
        try {
            String dir = args.length > 1 ? args[0] : "/dev/local/gwt2/cm/src/main/webapp/cm_temp/test";
            String htmlContents = new SbFile(
                                             new File(
                                                      dir + "/tutor_steps.html")).getFileContents()
                    .toString("\n");
            new SpriteWriter().processHtml(new File(dir),
                    args.length > 1 ? args[1] : "/cm_temp/test", htmlContents);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
