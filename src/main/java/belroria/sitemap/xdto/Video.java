package belroria.sitemap.xdto;

import java.io.Serializable;

/**
 * Class Video represents <video><thumbnail>...</thumbnail>...</video>
 * 
 *
 */
public class Video implements Serializable {
	/**
	 * VideoSitemapDao never sets content or player, so they stay null.
	 */
	private String _content;
	/**
	 * Defaults to 0. VideoUrlMap compares String.valueOf of this, so lookups must use plain
	 * decimal, e.g. "42" not "042".
	 */
	private int _number;
	private String _player;
	private String _thumbnail;
	/**
	 * Set by VideoSitemapDao with <b>/<i> removed, "& " escaped and two named entities made
	 * numeric.
	 */
	private String _title;
	/**
	 * Returns the content.
	 */
	public String getContent()
	{
		return _content;
	}

	/**
	 * Returns the number.
	 */
	public int getNumber()
	{
		return _number;
	}
	/**
	 * Returns the player.
	 */
	public String getPlayer()
	{
		return _player;
	}

	/**
	 * Returns the thumbnail.
	 */
	public String getThumbnail()
	{
		return _thumbnail;
	}

	/**
	 * Returns the title.
	 */
	public String getTitle()
	{
		return _title;
	}

	/**
	 * Sets the content.
	 */
	public void setContent(String content)
	{
		_content = content;
	}

	/**
	 * Sets the number.
	 */
	public void setNumber(int number)
	{
		_number = number;
	}

	/**
	 * Sets the player.
	 */
	public void setPlayer(String player)
	{
		_player = player;
	}

	/**
	 * Sets the thumbnail.
	 */
	public void setThumbnail(String thumbnail)
	{
		_thumbnail = thumbnail;
	}

	/**
	 * Sets the title.
	 */
	public void setTitle(String title)
	{
		_title = title;
	}



}
