/*
 * Caches a map from '/' plus each sitemap location to its video number as a string, built from the
 * DAO on the first call and reused afterwards. A flusher registered when the class loads clears
 * and drops the map, so the next call rebuilds it.
 */
package belroria.sitemap;

import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;
import belroria.sitemap.xdto.Url;
import belroria.sitemap.xdto.Video;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoUrlMap {
	
	static private Map<String,String> videoUrlMap;
	static {
		// autoregister
		Flushable flusher = new Flushable() {
			@Override
			public synchronized void flush() {
				if(videoUrlMap != null)
					videoUrlMap.clear();
				videoUrlMap=null;
			}
		};
		BelroriaFlusher.getInstance().addFlushable(flusher);
	}

	/** create map of url -> video_number
	 */
	static public Map<String,String> getVideoUrlMap() {
		if(videoUrlMap != null)
			return videoUrlMap;
		
		VideoSitemapDao dao = new VideoSitemapDao();
		List<Url> urls  = dao.getSitemapUrls();
		
		videoUrlMap = new HashMap<String,String>(urls.size());
		for(Url url: urls) {
			Video v = url.getVideo();
			if (v != null) {
				String key = "/" + url.getLoc();
				String val = String.valueOf(v.getNumber());
				videoUrlMap.put(key,val);
			}
		}
		
		return videoUrlMap;
	}
	
	/** Returns video path for video_number
	 */
	static public String getVideoUrlForNum(String videoNum) {
		Iterator<String> i = getVideoUrlMap().keySet().iterator();
		while(i.hasNext()) {
			
			String key = i.next();
			String val = getVideoUrlMap().get(key);
			// Scans every entry; HashMap order is unspecified, so if two paths share a number
			// either may be returned.
			if(val.equals(videoNum))
				return key;
		}
		return null;
	}



}
