/*
 * Renders Velocity template text passed in as a string rather than loaded by name, through one
 * lazily built engine with no resource loader settings. #foreach counters start at 0 and engine
 * logging is discarded. close drops the engine, after which processTemplate must not be called.
 */
package belroria.util;

import belroria.BelroRiaException;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

import sb.logger.SbLogger;

public class VelocityTemplateFromStringManager {
    private static VelocityTemplateFromStringManager __instance;
    VelocityEngine _velEngine;
    VelocityContext _velContext;

    public static VelocityTemplateFromStringManager getInstance() throws BelroRiaException {
        if (__instance == null) {
            __instance = new VelocityTemplateFromStringManager();
        }

        return __instance;
    }

    protected VelocityTemplateFromStringManager() throws BelroRiaException {
        try {
            _velEngine = new VelocityEngine();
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

    public String processTemplate(String templateText, Map mapIn) throws Exception {
        VelocityContext context = new VelocityContext(mapIn);
        StringWriter writer = new StringWriter();
        // The "LOG" tag only names this evaluation in engine log messages; template errors surface
        // as exceptions from this call.
        _velEngine.evaluate(context, writer, "LOG", templateText);

        return writer.getBuffer().toString();
    }
}
