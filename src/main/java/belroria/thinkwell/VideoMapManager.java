/*
 * Loads the thinkwell_video_map.txt resource into a map from id to a list of video codes, served
 * through one lazily created shared instance.
 */
package belroria.thinkwell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.util.SbStringList;
import sb.util.SbUtilities;

public class VideoMapManager {
	private static VideoMapManager __instance;
	
	public static VideoMapManager getInstance() throws Exception {
		if(__instance==null) {
			__instance = new VideoMapManager();
		}
		return __instance;
	}
	
	
	public static VideoMapManager getNewInstance() throws Exception {
		// Dropping the cached instance forces the map file to be read again on the next
		// getInstance.
		__instance = null;
		return getInstance();
	}

	/**
	 * The mapfile is of the form ...
	 * 
	 * id|1|Q15
	 * id|2|Q07
	 * ..
	 * ...
	 */
	Logger _logger = LoggerFactory.getLogger(VideoMapManager.class);
	/**
	 * Filled only by the constructor; an id repeated over several lines collects all its codes in
	 * file order.
	 */
	Map<String,List<String>> _fileMap = new HashMap<String,List<String>>();
	public VideoMapManager() throws Exception {
		String s = SbUtilities.getResource("thinkwell_video_map.txt", "", this.getClass());
		SbStringList sbl = new SbStringList(s, "\n");
		_logger.info("Map file: " + sbl.getCount());
		int t = sbl.getCount();
		for(int i=0;i<t;i++) {
			String v = (String)sbl.getElementAt(i);
			// Token 2 of each '|'-separated line is the key and token 3 the value added to its
			// list.
			String id = SbUtilities.getToken(v, 2,"|");
			String vid = SbUtilities.getToken(v, 3,"|");
			List<String> l = _fileMap.get(id);
			if(l == null) {
				l = new ArrayList<String>();
				_fileMap.put(id, l);
			}
			l.add(vid);
		}
	}
	
	
	
	public String[] lookup(String id) {
		List<String> l = _fileMap.get(id);
		if(l != null) {
			// Returns a fresh array, and an empty array for unknown ids, so callers never get
			// null.
			return l.toArray(new String[l.size()]);
		}
		return new String[0];
	}

	public static void main(String[] args) {
		try {
			VideoMapManager vm = VideoMapManager.getInstance();
			vm.lookup("4980");
			System.out.println("Complete");
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
