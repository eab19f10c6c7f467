/*
 * Renders Velocity templates read from a directory on disk, using one lazily built engine. The
 * directory is the web base from BelroRiaProperties, read and logged once in the constructor, so
 * later changes to that property do not reach the existing instance. processTemplate exposes the
 * map entries as template variables and returns the merged text. close drops the engine, after
 * which processTemplate must not be called.
 */
package belroria.util;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

import sb.logger.SbLogger;

public class VelocityTemplateFilePathManager {
	private static VelocityTemplateFilePathManager __instance;
	VelocityEngine _velEngine;
	VelocityContext _velContext;
	
	public static VelocityTemplateFilePathManager getInstance() throws BelroRiaException {
		if(__instance == null)
			__instance = new VelocityTemplateFilePathManager();
		
		return __instance;
	}
	
	protected  VelocityTemplateFilePathManager() throws BelroRiaException {
		try {
			_velEngine = new VelocityEngine();
			
			String velocityLoadDir = BelroRiaProperties.getInstance().getBelroRiaWebBase();
			
			SbLogger.postMessage("Using '" + velocityLoadDir + "' for velocity templates", "velocity");
			
			_velEngine.setProperty("file.resource.loader.class", "org.apache.velocity.runtime.resource.loader.FileResourceLoader");		
			// Template names passed to processTemplate are resolved relative to this directory.
			_velEngine.setProperty("file.resource.loader.path", velocityLoadDir);
			_velEngine.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogSystem");
			_velEngine.setProperty("directive.foreach.counter.initial.value", new Integer(0));
			_velEngine.init();
		} catch (Exception e) {
			throw new BelroRiaException(e, "Could not initialize velocity template reader");
		}
	}
	
	public void close() {
		try {
			_velEngine = null;
		} catch (Exception e) {
			SbLogger.postMessage(e);
		}
	}
	
	public String processTemplate(String templateName, Map mapIn) throws Exception {
		VelocityContext context = new VelocityContext(mapIn);
		// A missing or unparsable template throws here, and the exception propagates out of
		// processTemplate.
		Template template = _velEngine.getTemplate(templateName);
		
		StringWriter writer = new StringWriter();
		template.merge(context,writer);
		String templateString = writer.toString();
	
		return templateString;
	}
}
