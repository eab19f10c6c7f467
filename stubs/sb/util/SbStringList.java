/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.util;

import java.util.ArrayList;
import java.util.List;

/** A list of strings with a cursor (setHead/isMore/getNext). */
public class SbStringList {

	private final List<String> _list = new ArrayList<String>();
	private int _cursor;

	public SbStringList() {
	}

	/** Splits text on the literal delimiter. */
	public SbStringList(String text, String delim) {
		addElements(text, delim);
	}

	public void addElement(Object o) {
		_list.add(o == null ? null : o.toString());
	}

	public void addElements(String text, String delim) {
		if (text == null)
			return;
		int start = 0;
		int pos;
		while ((pos = text.indexOf(delim, start)) >= 0) {
			_list.add(text.substring(start, pos));
			start = pos + delim.length();
		}
		_list.add(text.substring(start));
	}

	public void clear() {
		_list.clear();
		_cursor = 0;
	}

	public void removeElementAt(int i) {
		_list.remove(i);
	}

	public int getCount() {
		return _list.size();
	}

	public String getElementAt(int i) {
		return _list.get(i);
	}

	public String[] getArray() {
		return _list.toArray(new String[_list.size()]);
	}

	/** Index of the element equal to s, or -1. */
	public int Search(String s) {
		return _list.indexOf(s);
	}

	public void setHead() {
		_cursor = 0;
	}

	public boolean isMore() {
		return _cursor < _list.size();
	}

	/** The current element; the cursor moves to the next. */
	public String getNext() {
		return _list.get(_cursor++);
	}

	public String getCurrent() {
		return _cursor < _list.size() ? _list.get(_cursor) : null;
	}

	public void moveNext() {
		_cursor++;
	}

	public String toString(String delim) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < _list.size(); i++) {
			if (i > 0)
				sb.append(delim);
			sb.append(_list.get(i));
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return toString("\n");
	}
}
