/*
 * Lazily created singleton that logs the request and builds a fresh UserStats for each call,
 * keeping no cache.
 */
package belroria.subscriber.stats;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserStatsManager {

	private static UserStatsManager __instance;

	public static UserStatsManager getInstance() {
		if (__instance == null)
			__instance = new UserStatsManager();

		return __instance;
	}

	Logger _logger = LoggerFactory
			.getLogger(UserStatsManager.class);
	
	private UserStatsManager() {
	}

	public UserStats getUserStats(String id, boolean uniqueIt, Calendar beginCal, Calendar endCal) throws Exception {

		_logger.debug("Creating Solutions Stats Data for '" + id + "'");

		// Each call runs the database query again; failures inside UserStats are logged there
		// rather than thrown.
		UserStats userStats = new UserStats (id, uniqueIt, beginCal, endCal);

		return userStats;
	}
}
