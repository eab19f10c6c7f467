/*
 * Keeps deny prefixes read once from RT_SECURITY_RESTRICTION in a lazily built singleton.
 * checkIfAllowed throws BelroRiaSecurityException when an address starts with any stored prefix. A
 * flush clears the instance, so the next call reloads the list. If loading fails, the error is
 * logged and the list keeps only the rows already added.
 */
package belroria.collab.security;

import belroria.BelroRiaProperties;
import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetIterator;

public class SecurityManager {
	private static SecurityManager __instance;

	public static SecurityManager getInstance() {
		if (__instance == null)
			__instance = new SecurityManager();
		return __instance;
	}

	public static void checkIfAllowed(String address)
			throws BelroRiaSecurityException {
		if (getInstance().isDenied(address)) {
			throw new BelroRiaSecurityException(address);
		}
	}

	static {
		BelroriaFlusher.getInstance().addFlushable(new Flushable() {
			@Override
			public void flush() {
				__instance = null;
			}
		});
	}

	/**
	 * Filled only by the constructor. Entries are compared as plain string prefixes.
	 */
	List<String> _restrictDomains = new ArrayList<String>();

	private SecurityManager() {
		try {
			String sql = "select address_deny from RT_SECURITY_RESTRICTION ";

			SbRecordSet rs = BelroRiaProperties.getInstance()
					.getDataSourceObject().getSbDBConnection()
					.createRecordSet("", sql);
			new SbRecordSetIterator(rs);
			for (int i = 0; i < rs.getTotalRowCount(); i++) {
				_restrictDomains.add(rs.getRow(i).getString("address_deny"));
			}
		} catch (Exception e) {
			// Construction still succeeds after a load failure; with no rows loaded, isDenied
			// returns false for every address.
			LoggerFactory.getLogger(this.getClass()).error(
					"Could not not read RT_SECURITY_RESTRICTION", e);
		}
	}

	/**
	 * Denied if the address starts with any restricted prefix
	 */
	public boolean isDenied(String domain) {
		for (String d : _restrictDomains) {
			if (domain.startsWith(d)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds its own instance outside the singleton, which needs the database configured, and
	 * checks one sample address.
	 */
	public static void main(String[] args) {
		SecurityManager sm = new SecurityManager();
		sm.isDenied("203.0.113.10");
	}
}
