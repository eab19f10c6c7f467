package belroria.tutor;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import sb.util.SbFile;

/**
 * The tutor templates: the page of each template folder under
 * &lt;BelroRiaWebBase&gt;/tutor_templates (as tutor_ajax/index.html, that
 * TutorServlet forwards to), read once and kept by name.
 */
public class TutorTemplateManager {

    private static TutorTemplateManager __instance;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance and one
     * cache.
     */
    public static synchronized TutorTemplateManager getInstance() {
        if (__instance == null)
            __instance = new TutorTemplateManager();
        return __instance;
    }

    Map<String, String> _templates = new HashMap<String, String>();

    private TutorTemplateManager() {
    }

    /** the html of template 'name' (tutor_templates/&lt;name&gt;/index.html) */
    public synchronized String getTemplate(String name) throws BelroRiaException {
        // A template is read from disk once and then served from the map, so later edits to the
        // file are not seen by this instance. Only successful reads are cached, so a missing or
        // unreadable template is looked up again on every call.
        String html = _templates.get(name);
        if (html == null) {
            File file = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase(), "tutor_templates/" + name + "/index.html");
            // A missing path and a directory are both rejected before any read is tried.
            if (!file.isFile())
                throw new BelroRiaException("No such tutor template: " + name);
            try {
                html = new SbFile(file).getFileContents().toString("\n");
            } catch (Exception e) {
                throw new BelroRiaException(e, "Could not read tutor template: " + name);
            }
            _templates.put(name, html);
        }
        return html;
    }
}
