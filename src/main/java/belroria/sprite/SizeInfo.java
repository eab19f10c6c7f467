/*
 * Holds an image's width and height, read from disk with ImageIO, together with its on-disk path
 * and the URL it was referenced by.
 */
package belroria.sprite;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

class SizeInfo {
    public int w;
    public int h;
    public String imageUrl;
    public String fullPath;

    /**
     * The constructor takes height before width.
     */
    public SizeInfo(String fullPath, String imageUrl, int h, int w) {
        this.h = h;
        this.w = w;
        this.fullPath = fullPath;
        this.imageUrl = imageUrl;
    }
    
    /**
     * Get size of image
     * 
     * @param imageFile
     * @return size info
     * @throws IOException
     */
    static SizeInfo getSizeInfo(String imageFile, String imageUrl) throws IOException {
        // Try-with-resources closes the stream whether or not the read succeeds.
        try (FileInputStream is = new FileInputStream(imageFile)) {
            BufferedImage img = ImageIO.read(is);
            return new SizeInfo(imageFile, imageUrl, img.getHeight(), img.getWidth());
        }
    }
}
