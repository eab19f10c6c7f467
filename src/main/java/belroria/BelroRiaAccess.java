/*
 * Holds one login entry, meaning name, password, start page and beta and admin flags, all set by
 * the constructor. The class offers getters and no setters. The access manager passes the name and
 * password in already lowercased.
 */
package belroria;

public class BelroRiaAccess {
  String _sName;

  String _sPass;

  String _sStartPage;

  boolean _bIsBeta;

  boolean _bIsAdmin;

  public BelroRiaAccess(String sName, String sPass, String sStart, boolean bIsBeta, boolean bIsAdmin) {
    _sName = sName;
    _sPass = sPass;
    _sStartPage = sStart;
    _bIsBeta = bIsBeta;
    _bIsAdmin = bIsAdmin;
  }

  public String getName() {
    return _sName;
  }

  public String getPassword() {
    return _sPass;
  }

  public String getStartPage() {
    return _sStartPage;
  }

  public boolean isBeta() {
    return _bIsBeta;
  }

  public boolean isAdmin() {
    return _bIsAdmin;
  }
}
