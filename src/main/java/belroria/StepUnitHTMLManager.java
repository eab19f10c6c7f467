package belroria;

import java.util.HashMap;
import java.util.Map;

import sb.util.SbMessage;

/**
 * StepUnitHTMLManager keeps HTML text registered under generated indexes
 * so it can be looked up later.
 */
public class StepUnitHTMLManager {
	/**
	 * getRegisteredHTMLText static access to the singleton's registered text
	 * @param sIndex
	 * @return HTML text for this index, empty if not found
	 */
	public static String getRegisteredHTMLText(String sIndex) {
		// A missing index is logged and yields an empty string rather than an error.
		try {
			return getInstance().getRegisteredHTMLTextAux(sIndex);
		} catch (BelroRiaException se) {
			SbMessage.println(se, "Error getting registered HTML text");
			return "";
		}
	}

	/** singleton instance */
	static StepUnitHTMLManager __instance;

	/**
	 * getInstance only one instance of StepUnitHTMLManager
	 * @return 
	 */
	public static StepUnitHTMLManager getInstance() {
		// Lazy creation without a lock.
		if (__instance == null)
			__instance = new StepUnitHTMLManager();

		return __instance;
	}

	/** map of registered HTML text keyed by index */
	Map _mapText = new HashMap();

	/** HTML indexing */
	long _iHTMLIndex = 0;

	/** constructor */
	private StepUnitHTMLManager() {
	}

	/**
	 * registerHTMLText, register HTML text for future retrieval
	 * @param sText
	 * @return index
	 */
	public synchronized String registerHTMLText(String sText) {
		// Indexes are sequential decimal strings starting at "0": first call gives "0", next "1".
		// Entries are never removed here, so the map only grows.
		String sIndex = new Long(_iHTMLIndex++).toString();
		_mapText.put(sIndex, sText);
		return sIndex;
	}

	/**
	 * getRegisteredHTMLTextAux
	 * @param sIndex
	 * @return HTML text
	 * @throws BelroRiaException
	 */
	public synchronized String getRegisteredHTMLTextAux(String sIndex) throws BelroRiaException {
		String sText = (String) _mapText.get(sIndex);

		if (sText == null) {
			throw new BelroRiaException("Registered HTML text (" + sIndex + ") not found");
		}

		return sText;
	}
}
