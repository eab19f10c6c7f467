/*
 * Serves category lists per user type from a cache that fills on demand. getCatagories goes
 * through the singleton to getCatagoriesAux. That method returns the cached array for a user type,
 * or else queries the CATAGORIES table, builds the array in LOADORDER order and stores it. flush
 * empties the cache, so the next request for each user type queries again.
 */
package belroria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.util.SbUtilities;

public class BelroRiaCatagoryManager {
  private static BelroRiaCatagoryManager __instance;

  public synchronized static BelroRiaCatagory[] getCatagories(String sUserType) throws BelroRiaException {
    return BelroRiaCatagoryManager.getInstance().getCatagoriesAux(sUserType);
  }

  public static BelroRiaCatagoryManager getInstance() {
    if (__instance == null) {
      __instance = new BelroRiaCatagoryManager();
    }
    return __instance;
  }

  /**
   * Maps a user type to its category array. A stored array is returned as the same reference on
   * every later call, so all callers share it.
   */
  Map<String, BelroRiaCatagory[]> _mapCats = new HashMap<String,BelroRiaCatagory[]>();

  private BelroRiaCatagoryManager() {
  }

  public void flush() {
    _mapCats.clear();
  }

  public BelroRiaCatagory[] getCatagoriesAux(String sUserType) throws BelroRiaException {
    BelroRiaCatagory[] cats = null;

    // A failed build throws before put, so no entry is stored and the next call for that user type
    // retries the query.
    if (_mapCats.containsKey(sUserType)) {
      cats = _mapCats.get(sUserType);
    }
    else {
      cats = buildCatagoryObjects(sUserType);
      _mapCats.put(sUserType, cats);
    }

    return cats;
  }

  private BelroRiaCatagory[] buildCatagoryObjects(String sUserType) throws BelroRiaException {

    try {
      // escape single quotes so the user type cannot break out of the SQL literal
      String sSafeUserType = sUserType == null ? null : sUserType.replace("'", "''");
      // A null user type is concatenated as the text null inside the quotes, not as SQL NULL, so
      // it matches only a USERTYPE stored as that word.
      String sQuery = "SELECT * FROM CATAGORIES WHERE USERTYPE = '" + sSafeUserType + "' ORDER BY LOADORDER";
      String sBelroRiaDataSource = BelroRiaProperties.getInstance().getDataSource();
      DataSource source = DataSourceManager.getInstance().getDataSource(sBelroRiaDataSource);
      
      SbRecordSet rsCats = source.getSbDBConnection().createRecordSet("catagories", sQuery);
      List<BelroRiaCatagory> listCats = new ArrayList<BelroRiaCatagory>();

      for (int iRow = 0; iRow < rsCats.getTotalRowCount(); iRow++) {
        SbRecordSetRow row = rsCats.getRow(iRow);
        int iAvailable = SbUtilities.getInt(row.getColumnValue("available"));
        BelroRiaCatagory cat = new BelroRiaCatagory(row.getString("Catagory"), row.getString("label"), iAvailable);
        listCats.add(cat);
      }
      return listCats.toArray(new BelroRiaCatagory[listCats.size()]);
    }
    catch (Exception e) {
      throw new BelroRiaException(e, "Error while building Catagory objects");
    }

  }
}
