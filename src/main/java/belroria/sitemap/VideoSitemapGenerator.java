package belroria.sitemap;

import belroria.sitemap.xdto.Url;
import belroria.sitemap.xdto.Urlset;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * VideoSitemapGenerator
 * 
 *
 */
public class VideoSitemapGenerator
{
    /**
     * Filled in order by loadArgs, init and create. Templates read the state through the getters.
     */
    VelocityEngine engine;
    VelocityContext context;

    String sitemapTemplateFilepath;
    String urlmapTemplateFilepath;
    String sitemapFilepath;
    String urlmapFilepath;
    String hostname;

    Urlset urlSet;

    /**
     * Initialize VelocityEngine.
     * 
     * @throws Exception
     *             on errors.
     */
    public void init() throws Exception
    {
        engine = new VelocityEngine();
        engine.init();
        // The local host name is used only when no -hostname= argument was given, because main
        // runs loadArgs first.
        if (hostname == null)
        {
            InetAddress localhostAddr = InetAddress.getLocalHost();
            hostname = localhostAddr.getHostName();
        }
    }

    /**
     * Load program arguments.
     * 
     * @param args
     *            includes -sitemap=, -sitemap-template=, -urlmap= and -urlmap-template.
     * @throws Exception
     *             on error.
     */
    public void loadArgs(String[] args) throws Exception
    {
        boolean error = false;
        for (int i = 0; i < args.length; i++)
        {
            String arg = args[i];
            // "-sitemap=" never matches "-sitemap-template=", so the branch order does not matter.
            // The value is everything after the first '='. Unknown arguments are ignored, and a
            // repeated argument overwrites the earlier one.
            if (arg.startsWith("-sitemap="))
            {
                sitemapFilepath = arg.substring(arg.indexOf("=") + 1);
            }
            else if (arg.startsWith("-sitemap-template="))
            {
                sitemapTemplateFilepath = arg.substring(arg.indexOf("=") + 1);
                // fileExists runs before "|| error", so every missing template is reported, not
                // just the first.
                error = !fileExists("sitemap-template", sitemapTemplateFilepath) || error;
            }
            else if (arg.startsWith("-urlmap="))
            {
                urlmapFilepath = arg.substring(arg.indexOf("=") + 1);
            }
            else if (arg.startsWith("-urlmap-template="))
            {
                urlmapTemplateFilepath = arg.substring(arg.indexOf("=") + 1);
                error = !fileExists("urlmap-template", urlmapTemplateFilepath) || error;
            }
            else if (arg.startsWith("-hostname="))
            {
                hostname = arg.substring(arg.indexOf("=") + 1);
            }
        }
        // The four paths are required and -hostname= is optional. This check wins over the
        // missing-file error. Only the templates are checked for existence; output files are
        // created.
        if (sitemapFilepath == null || sitemapTemplateFilepath == null || urlmapFilepath == null || urlmapTemplateFilepath == null)
        {
            throw new IllegalArgumentException(
                    "parameters: -sitemap-template=sitemapTemplate -sitemap=outputSitemap"
                            + " -urlmap-template=urlmapTemplate -urlmap=outputUrlmap required.");
        }
        if (error)
        {
            throw new Exception("One or more files is not accessible.");
        }
    }

    /**
     * If the file does not exist, its pathname and "not accessible" is reported to stderr.
     * 
     * @param argName
     *            sitemap-template or urlmap-template.
     * @param path
     *            pathname.
     * @return true if the file exists.
     */
    private boolean fileExists(String argName, String path)
    {
        // Checks existence only, not readability.
        boolean exists = new File(path).exists();
        if (!exists)
        {
            System.err.println(argName + " File '" + path + " ' is not accessible");
        }
        return exists;
    }

    /**
     * Return the Urlset.
     * 
     * @return a Urlset object.
     */
    public Urlset getUrlset()
    {
        return urlSet;
    }

    /**
     * Return the hostname.
     * 
     * @return hostname.
     */
    public String getHostname()
    {
        return hostname;
    }

    /**
     * Load urlSet data from DAO, fill a velocity context with this object, create output files from templates.
     * 
     * @throws Exception
     *             on error.
     */
    public void create() throws Exception
    {
        urlSet = loadVideoSitemapData();

        Map<String, VideoSitemapGenerator> map = new HashMap<String, VideoSitemapGenerator>();
        // Templates see this generator as "vsg", so $vsg.urlset and $vsg.hostname resolve through
        // getUrlset and getHostname.
        map.put("vsg", this);

        // Must follow loadVideoSitemapData, since the templates read urlSet. Both templates share
        // this context.
        context = new VelocityContext(map);

        createVideoSitemap();
        createVideoUrlmap();
    }

    /**
     * Fill the sitemap template and write it to the sitemap output file.
     * 
     * @throws Exception
     */
    private void createVideoSitemap() throws Exception
    {
        // FileWriter creates or truncates the output file. "LOG" below is only the tag Velocity
        // uses in its log messages.
        Writer writer = new FileWriter(sitemapFilepath);
        Reader reader = new FileReader(sitemapTemplateFilepath);

        engine.evaluate(context, writer, "LOG", reader);
        writer.close();
        reader.close();
    }

    /**
     * Fill the urlmap template and write it to the urlmap output file.
     * 
     * @throws Exception
     */
    private void createVideoUrlmap() throws Exception
    {
        Writer writer = new FileWriter(urlmapFilepath);
        Reader reader = new FileReader(urlmapTemplateFilepath);

        engine.evaluate(context, writer, "LOG", reader);
        writer.close();
        reader.close();
    }

    /**
     * Load the list of URLs from the DAO.
     * 
     * @return the Urlset object
     */
    private Urlset loadVideoSitemapData()
    {
        VideoSitemapDao dao = new VideoSitemapDao();
        List<Url> urls = dao.getSitemapUrls();
        // A null result from the DAO causes a NullPointerException here, which ends create.
        Url[] array = new Url[urls.size()];
        Urlset urlSet = new Urlset();
        urlSet.setUrl(urls.toArray(array));
        return urlSet;
    }

    /**
     * VideoSitemapGenerator main program.
     * 
     * @param args
     *            including -sitemap-template=, -sitemap=, -urlmap-template= and -urlmap=.
     * @throws Exception
     */
    public static void main(String[] args) throws Exception
    {
        VideoSitemapGenerator vsg = new VideoSitemapGenerator();
        try
        {
            vsg.loadArgs(args);
            vsg.init();
            vsg.create();
            System.out.println("+++ Done +++");
            // On success the program exits with status 0. On failure the message goes to stdout
            // and main returns.
            System.exit(0);
        }
        catch (Exception e)
        {
            System.out.println("Exception: " + e.getLocalizedMessage());
        }
    }
}
