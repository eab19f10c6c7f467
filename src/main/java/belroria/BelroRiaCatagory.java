/*
 * Holds one category row, meaning its name, display label and availability count; a null label
 * falls back to the name.
 */
package belroria;

public class BelroRiaCatagory {
	String _sName;

	String _sLabel;

	int _iLevel;

	int _iAvailable;

	public BelroRiaCatagory(String sName, String sLabel, int iAvailable) {
		_sName = sName;
		_iAvailable = iAvailable;
		if (sLabel == null)
			_sLabel = sName;
		else
			_sLabel = sLabel;
	}

	public String getName() {
		return _sName;
	}

	public String getLabel() {
		return _sLabel;
	}

	/**
	 * Any positive count means available; zero or a negative value does not.
	 */
	public boolean isAvailable() {
		if (_iAvailable > 0)
			return true;
		else
			return false;
	}
}
