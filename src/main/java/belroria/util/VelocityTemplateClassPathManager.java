/*
 * Renders Velocity templates found on the classpath, using one lazily built engine configured in
 * the constructor. processTemplate exposes the map's entries as template variables and returns the
 * merged text. close drops the engine, after which processTemplate must not be called, and
 * getInstance keeps returning the same instance.
 */
package belroria.util;

import belroria.BelroRiaException;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

import sb.logger.SbLogger;

public class VelocityTemplateClassPathManager {
	private static VelocityTemplateClassPathManager __instance;
	VelocityEngine _velEngine;
	VelocityContext _velContext;
	
	public static VelocityTemplateClassPathManager getInstance() throws BelroRiaException {
		if(__instance == null)
			__instance = new VelocityTemplateClassPathManager();
		
		return __instance;
	}
	
	protected  VelocityTemplateClassPathManager() throws BelroRiaException {
		try {
			_velEngine = new VelocityEngine();
			// Replaces the class behind Velocity's default "file" loader, so template names are
			// looked up as classpath resources.
			_velEngine.setProperty("file.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
			// #foreach counters start at 0 rather than Velocity's default of 1.
			_velEngine.setProperty("directive.foreach.counter.initial.value", new Integer(0));
			_velEngine.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogSystem");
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
		Template template = _velEngine.getTemplate(templateName);
		
		StringWriter writer = new StringWriter();
		template.merge(context,writer);
		String templateString = writer.toString();
	
		return templateString;
	}
}
