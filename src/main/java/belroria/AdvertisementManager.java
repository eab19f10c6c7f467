/*
 * Loads every row of the ADVERTISEMENTS table once into an in-memory list when the singleton is
 * first created, then serves ads from that list either by case-insensitive index lookup or by
 * random pick. The static accessors route through getInstance, so the first call triggers the
 * database read, and flush empties the list and reloads it. A failed query is only logged and
 * leaves the list empty. Both lookups then fall back to one shared empty Advertisement whose
 * fields are null.
 */
package belroria;

import java.util.ArrayList;
import java.util.List;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.logger.SbLogger;
import sb.util.SbException;
import sb.util.SbUtilities;

/**
 * Provides advertisements read from the database, either by index or at random.
 */
public class AdvertisementManager {

	private static AdvertisementManager __instance;
	public static AdvertisementManager getInstance() {
		if(__instance == null) {
			__instance = new AdvertisementManager();
		}
		return __instance;
	}
	
	/**
	 * An exception from the random pick is logged and replaced by a fresh empty Advertisement, so
	 * callers get an empty ad rather than an exception.
	 */
	public synchronized static Advertisement getAdvertisement() {
		try {
			return getInstance().getAd();
		} catch (Exception e) {
			SbLogger.postMessage("Error getting advertisement", "error", e);
			return new Advertisement();
		}
	}

	public synchronized static Advertisement getAdvertisement(String index) {		
		return getInstance().getAd(index);
	}

    /**
     * Builds a list of six ads by fixed key, in this order; a key with no matching row adds the
     * shared empty ad, so a missing key does not shorten the list.
     */
    public static List<Advertisement> getAdvertisements() {

    	List<Advertisement> ads = new ArrayList<Advertisement>();

    	ads.add(getAdvertisement("prob-index-1"));
    	ads.add(getAdvertisement("prob-index-5"));
    	ads.add(getAdvertisement("logo_ccv"));
    	ads.add(getAdvertisement("prob-index-4"));
    	ads.add(getAdvertisement("prob-index-6"));
    	ads.add(getAdvertisement("logo_gaggledotnet"));

    	return ads;
    }
    	
	List<Advertisement> _listAds = new ArrayList<Advertisement>();
	Advertisement _emptyAdvertisement = new Advertisement();
	
	private AdvertisementManager() {
		addAdvertisements();	
	}
	
	/**
	 * Clearing before reloading keeps rows from being listed twice.
	 */
	public void flush() {
		this._listAds.clear();
		addAdvertisements();
	}
	
	private void addAdvertisements() {
		SbLogger.postMessage("Initializaing AdvertisementManager", "advertisement");		
		try {
			DataSource dataSource = BelroRiaProperties.getInstance().getDataSourceObject();
			SbRecordSet rsAds = dataSource.getSbDBConnection().createRecordSet("", "select * from ADVERTISEMENTS ORDER BY ADINDEX");
			// Rows arrive sorted by ADINDEX, so the list keeps that order.
			for(int i = 0; i < rsAds.getTotalRowCount(); i++) {
				SbRecordSetRow rowAd = rsAds.getRow(i);
				String index = rowAd.getString("ADINDEX");
				String html = rowAd.getString("ADHTML");
				String size = rowAd.getString("ADSIZE");
				_listAds.add(new Advertisement(index, html, size));
			}
		} catch(SbException se) {
			SbLogger.postMessage("Error reading advertisements from database", "error", se);
		}			
	}

	private Advertisement getAd(String index) {
		
		for(int i = 0; i < _listAds.size(); i++) {
			Advertisement ad = _listAds.get(i);
			// The first match wins and case is ignored, so "LOGO_CCV" finds the row stored as
			// "logo_ccv".
			if ( ad.getIndex().equalsIgnoreCase(index)) {
				return ad;
			}
		}
		
		return _emptyAdvertisement;
	}

	private Advertisement getAd() throws BelroRiaException {
		
		// An empty list is answered before asking for a random position.
		if(_listAds.size() == 0) {
			return _emptyAdvertisement;
		}
		// The list size is the bound, and the result is used directly as a list position.
		int iRandom = SbUtilities.getRandomNumber(_listAds.size());
		Advertisement ad = _listAds.get(iRandom);
		if(ad == null) {
			ad = _emptyAdvertisement;
		}	
		
		return ad;
	}
}
