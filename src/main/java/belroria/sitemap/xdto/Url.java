package belroria.sitemap.xdto;

import java.io.Serializable;

/**
 * Class for representing a <url><loc>loc value</loc><video>video</video></url>
 * 
 *
 */
public class Url implements Serializable {
	/**
	 * VideoSitemapDao fills loc with the joined title path, and VideoUrlMap prefixes '/' to it.
	 */
	private String _loc;
	private Video _video;

	/**
	 * Returns the loc value.
	 */
	public String getLoc()
	{
		return _loc;
	}

	/**
	 * Returns the video value.
	 */
	public Video getVideo()
	{
		return _video;
	}

	/**
	 * Sets the loc value.
	 */
	public void setLoc(String loc)
	{
		_loc = loc;
	}

	/**
	 * Sets the video value.
	 */
	public void setVideo(Video video)
	{
		_video = video;
	}

}
