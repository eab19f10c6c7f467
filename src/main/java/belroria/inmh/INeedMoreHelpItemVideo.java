/*
 * Video help item whose file value comes from a VideoSet loaded through the connection at
 * construction. If loading fails, the error is logged and videoSet stays null, and getFile then
 * catches the failure and returns "".
 */
package belroria.inmh;

import belroria.thinkwell.VideoSet;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents additional metadata for a INeedMoreHelp Video resource
 */
public class INeedMoreHelpItemVideo extends INeedMoreHelpItem {
    VideoSet videoSet;
    Logger _logger = LoggerFactory.getLogger(INeedMoreHelpItemVideo.class);

    public INeedMoreHelpItemVideo() {
    }
    
    /**
     * The file argument serves as the key to look up the VideoSet and is also passed to the base
     * item.
     */
    public INeedMoreHelpItemVideo(Connection conn, String file, String title) {
        super("video", file, title);
        try {
            videoSet = VideoSet.createVideoSetFrom(conn, file);
        } catch (Exception e) {
            _logger.info("Could not create new INMH video object", e);
        }
    }
 
    @Override
    public String getTitle() {
        return super.getTitle();
    }

    @Override
    public String getFile() {
        // Returns the video parts string instead of the stored file, or "" on any failure,
        // including a missing VideoSet.
        try {
            return this.videoSet.getVideoParts();
        } catch(Exception e) {
            _logger.info("Error getting Video INMH information", e);
            return "";
        }
    }
}
