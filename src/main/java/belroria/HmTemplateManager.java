package belroria;

import java.util.HashMap;
import java.util.Map;

import sb.util.SbException;

public class HmTemplateManager {
	
	private static HmTemplateManager _instance;

	public static HmTemplateManager getInstance() {
		if (_instance == null) {
			_instance = new HmTemplateManager();
		}
		return _instance;
	}

	/**
	 * Returns the named template from the given template directory, or from
	 * the default template directory when none is given. Templates are cached.
	 * 
	 * @param sTemplateDir
	 * @param sName
	 * @return
	 * @throws SbException
	 */
	public static HmTemplate getTemplate(String sTemplateDir, String sName)
			throws SbException {
		return getInstance().getTemplateAux(sTemplateDir, sName);
	}

	Map _mapTemplates = new HashMap();

	/**
	 * Read once, when the singleton is created.
	 */
	String _sTemplateDirectory = BelroRiaProperties.getInstance()
			.getDefaultBelroriaTutorTemplate();

	private HmTemplateManager() {
	}

	public HmTemplate getTemplateAux(String sTemplateDir, String sName)
			throws SbException {
		// The cache key is the bare name for the default directory and name_dir otherwise. The
		// same name in different directories is therefore cached separately.
		String sTempKey = sName;
		if (sTemplateDir != null) {
			sTempKey = sTempKey + "_" + sTemplateDir;
		} else {
			sTemplateDir = _sTemplateDirectory;
		}

		// A cached template is reused until flush, so edits to its file are not seen before then.
		HmTemplate template = (HmTemplate) _mapTemplates.get(sTempKey);
		if (template == null) {
			String sFile = sTemplateDir;
			sFile = sFile + "/" + sName;
			template = new HmTemplate(sFile);
			_mapTemplates.put(sTempKey, template);
			BelroRiaLogger.logMessage("debug", "Template opened: " + sFile, "");

		}

		return template;
	}

	public void flush() {
		_mapTemplates.clear();
	}
}
