/*
 * Directory walk that runs SpriteWriter on each file whose name ends in tutor_steps_2.html,
 * printing any failure and going on. Visiting a directory writes out the pending tutor.css SbFile,
 * if there is one, and resets the per-directory state. Matching files under it then open a fresh
 * tutor.css SbFile in their own folder.
 */
package belroria.sprite;

import belroria.util.visitor.FileVisitorManager;
import belroria.util.visitor.HmFileVisitor;

import java.io.File;

import sb.util.SbException;
import sb.util.SbFile;

/**
 * Process all html files to extract tutor stuff from html to create CSS.
 * sprites
 * 
 */
class SpriteVisitorManager extends FileVisitorManager {

    public SpriteVisitorManager(HmFileVisitor visitor) {
        super(visitor);
    }

    boolean newFile = false;

    SbFile fileOut;
    int imageCnt = 0;
    SpriteWriter extractor = new SpriteWriter();

    @Override
    public void processFile(File fileIn, int depth) throws SbException {
        if (fileIn.isDirectory()) {
            // directory
            if (fileOut != null) {
                fileOut.writeFileOut();
            }
            fileOut = null;
            imageCnt = 0;
            newFile = true;
        }

        if (fileIn.getName().endsWith("tutor_steps_2.html")) {

            // newFile stays true once a directory has been seen, so every later match makes a new
            // SbFile.
            if (newFile) {
                String cssName = fileIn.getParent() + "/tutor.css";
                fileOut = new SbFile(cssName);
            }

            try {
                extractor.processHtml(fileIn, "/THE_SPRITE_IMAGE_URL");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
