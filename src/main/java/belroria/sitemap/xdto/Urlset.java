package belroria.sitemap.xdto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Class Urlset represents <urlset><url>...</url>...</urlset>
 * 
 *
 */
public class Urlset implements Serializable {
	/**
	 * Raw list that holds only Url or null, because every add and set method takes a Url.
	 */
	private List _urlList;

	/**
	 * Urlset constructor.
	 */
	public Urlset() {
		_urlList = new ArrayList();
	}

	/**
	 * Method addUrl.
	 * 
	 * @param vUrl
	 * @throws IndexOutOfBoundsException
	 */
	public void addUrl(Url vUrl)
		throws IndexOutOfBoundsException
	{
		_urlList.add(vUrl);
	}

	/**
	 * Method addUrl.
	 * 
	 * @param index
	 * @param vUrl
	 * @throws IndexOutOfBoundsException
	 */
	public void addUrl(int index, Url vUrl)
		throws IndexOutOfBoundsException
	{
		// index may equal the size, which appends.
		_urlList.add(index, vUrl);
	}

	/**
	 * Method enumerateUrl.
	 * 
	 * @return Enumeration
	 */
	public Enumeration enumerateUrl()
	{
		return Collections.enumeration(_urlList);
	}

	/**
	 * Method getUrl.
	 * 
	 * @param index
	 * @return Url
	 * @throws IndexOutOfBoundsException
	 */
	public Url getUrl(int index)
		throws IndexOutOfBoundsException
	{
		// check bounds for index
		if (index < 0 || index >= _urlList.size()) {
			// On an empty set the message reads "[0..-1]".
			throw new IndexOutOfBoundsException("getUrl: Index value '" + index + "' not in range [0.." + (_urlList.size() - 1) + "]");
		}

		return (Url) _urlList.get(index);
	}

	/**
	 * Method getUrl.
	 * 
	 * @return Url
	 */
	public Url[] getUrl()
	{
		int size = _urlList.size();
		Url[] mArray = new Url[size];

		// The returned array is new. Changing it leaves the list untouched, but the Url objects
		// are shared.
		return (Url[]) _urlList.toArray(mArray);
	}

	/**
	 * Method getUrlCount.
	 * 
	 * @return int
	 */
	public int getUrlCount()
	{
		return _urlList.size();
	}

	/**
	 * Method iterateUrl.
	 * 
	 * @return Iterator
	 */
	public Iterator iterateUrl()
	{
		return _urlList.iterator();
	}

	/**
	 * Method removeAllUrl.
	 */
	public void removeAllUrl()
	{
		_urlList.clear();
	}

	/**
	 * Method removeUrl.
	 * 
	 * @param vUrl
	 * @return boolean
	 */
	public boolean removeUrl(Url vUrl)
	{
		// Url does not override equals, so this removes by identity.
		boolean removed = _urlList.remove(vUrl);

		return removed;
	}

	/**
	 * Method removeUrlAt.
	 * 
	 * @param index
	 * @return Url
	 */
	public Url removeUrlAt(int index)
	{
		// Relies on ArrayList to throw IndexOutOfBoundsException for a bad index.
		Object obj = _urlList.remove(index);

		return (Url) obj;
	}

	/**
	 * Method setUrl.
	 * 
	 * @param index
	 * @param vUrl
	 * @throws IndexOutOfBoundsException
	 */
	public void setUrl(int index, Url vUrl)
		throws IndexOutOfBoundsException
	{
		// check bounds for index
		if (index < 0 || index >= _urlList.size()) {
			throw new IndexOutOfBoundsException("setUrl: Index value '" + index + "' not in range [0.." + (_urlList.size() - 1) + "]");
		}

		_urlList.set(index, vUrl);
	}

	/**
	 * Method setUrl.
	 * 
	 * @param vUrlArray
	 */
	public void setUrl(Url[] vUrlArray)
	{
		//-- copy array
		_urlList.clear();

		// Copies the elements and keeps no reference to the array. A null array throws only after
		// the list has been cleared.
		for (int i = 0; i < vUrlArray.length; i++) {
			_urlList.add(vUrlArray[i]);
		}
	}

}
