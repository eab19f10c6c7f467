/*
 * Holds a template file's text, loaded as a resource with newlines turned into spaces, and fills
 * its tokens from a replacement table.
 */
package belroria;

import java.util.Hashtable;

import sb.util.SbException;
import sb.util.SbUtilities;

public class HmTemplate {
  String _sRawText;

  public HmTemplate(String sFileName) throws SbException {
    _sRawText = SbUtilities.getResource(sFileName);
     _sRawText = SbUtilities.replaceSubString(_sRawText, "\n"," ");
  }
  
  public String getProcessedText(Hashtable htReplacements) {
    // A null or empty table returns the stored text unchanged and skips token replacement.
    if (htReplacements == null || htReplacements.size() == 0) {
      return _sRawText;
    }

    return SbUtilities.replaceTokens(_sRawText, htReplacements);
  }
}
