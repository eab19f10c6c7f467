/*
 * Reads every row of the access table into an in-memory map once, when the first getInstance call
 * builds the singleton, and then checks logins against that map. Names and stored passwords are
 * lowercased at load time. Lookups by name therefore ignore case, and the password check uses
 * equalsIgnoreCase. flushCache drops the singleton, so the next getInstance reads the table again.
 */
package belroria;

import java.util.HashMap;
import java.util.Map;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.util.SbUtilities;

public class BelroRiaAccessManager {
	private static BelroRiaAccessManager __instance;

	public synchronized static BelroRiaAccessManager getInstance()
			throws BelroRiaException {
		if (__instance == null) {
			__instance = new BelroRiaAccessManager();
		}
		return __instance;
	}

	public static void flushCache() {
		__instance = null;
	}

	/**
	 * Maps a lowercased access key to its BelroRiaAccess. Only the constructor fills it, so
	 * picking up table changes needs flushCache followed by getInstance.
	 */
	Map _userMap = new HashMap();

	private BelroRiaAccessManager() throws BelroRiaException {
		try {
			DataSource source = DataSourceManager.getInstance().getDataSource(
					BelroRiaProperties.getInstance().getDataSource());

			SbRecordSet rs = source.getSbDBConnection().createRecordSet("",
					"SELECT * FROM HOTMATHACCESS");
			_userMap.clear();

			for (int iRow = 0; iRow < rs.getTotalRowCount(); iRow++) {
				SbRecordSetRow row = rs.getRow(iRow);
				String sName = row.getString("accesskey");
				String sPass = row.getString("password");
				String sStartPage = row.getString("startpage");
				boolean bIsBeta = SbUtilities.getBoolean(row
						.getColumnValue("isbeta"));
				boolean bIsAdmin = SbUtilities.getBoolean(row
						.getColumnValue("isadministrator"));
				BelroRiaAccess access = new BelroRiaAccess(sName.toLowerCase(),
						sPass.toLowerCase(), sStartPage, bIsBeta, bIsAdmin);
				_userMap.put(sName.toLowerCase(), access);
			}
		} catch (Exception e) {
			throw new BelroRiaException(e,
					"Error creating new BelroRiaAccessManager");
		}
	}

	public BelroRiaAccess getAccess(String sUser, String sPass)
			throws BelroRiaException {
		BelroRiaAccess access = (BelroRiaAccess) _userMap
				.get(sUser.toLowerCase());

		// The wrong-password case is tested before the unknown-user case, so each gets its own
		// message. For example, 'Bob'/'SECRET' matches a stored 'bob'/'secret'. sUser must not be
		// null, because it is lowercased before the lookup.
		if (access != null && !access.getPassword().equalsIgnoreCase(sPass)) {
			throw new BelroRiaException("Invalid password for '" + sUser + "'");
		} else if (access == null) {
			throw new BelroRiaException("Login '" + sUser + "' not found");
		}

		return access;
	}
}
