/*
 * Describes one Flash input widget read from a JSON definition and picks the HTML template that
 * renders it. fromJson parses the text with the sdicons JSON parser, maps the parsed value onto
 * this bean's properties, and keeps the raw text in json. getWidgetHtml maps file, type and format
 * to a widget directory under the web base. It returns that directory's widget.html, or an inline
 * error heading when the file is absent.
 */
package belroria;

import com.sdicons.json.mapper.JSONMapper;
import com.sdicons.json.model.JSONValue;
import com.sdicons.json.parser.JSONParser;

import java.io.File;
import java.io.StringReader;

import sb.util.SbFile;

public class FlashWidgetInfo {
	String widgetName;
	
	String id;
	String value;
	String type;
	
	String format;
	
	String width;
	String height;
	
	String file;
	
	String json;

	String symbols;
	String restrict;
	
	public String getWidgetHtml() throws Exception {			
		// Only a file name containing input_comp.swf gets a specific widget. Type mChoice is
		// tested first, then the two number types, then format money or measure_cm, and anything
		// else falls back to plain input_comp. For example, type number_integer gives
		// input_comp-integer whatever the format. file must be set, and type too when file
		// matches.
		if(file.indexOf("input_comp.swf") > -1) {
			if(type.equals("mChoice")) {
				widgetName = "input_comp_multi";
			} else {
				if(type.equals("number_fraction")) {
					widgetName = "input_comp_fraction";
				} else if(type.equals("number_integer")) {
					widgetName = "input_comp-integer";
				} else if(format != null) {
					if(format.equals("money")) {
						widgetName = "input_comp-money";
					} else if(format.equals("measure_cm")){
						widgetName = "input_comp-cm";
					} else {
						widgetName = "input_comp";
					}
				} else {
					widgetName = "input_comp";
				}
			}
		} else {
			widgetName = "default";
		}		
		
		String htmlFile = "/tutor/widget/" + widgetName	 +"/widget.html";
	
		String base = BelroRiaProperties.getInstance().getBelroRiaWebBase();
		// The relative path starts with a slash but is still resolved under base. For example,
		// base /srv/web and widget default give /srv/web/tutor/widget/default/widget.html.
		File f = new File(base, "/" + htmlFile);
		String html = null;
		if(f.exists()) {
			html = new SbFile(f).getFileContents().toString("\n");
		} else {
			html = "<h2>Widget template file not found: " + f.getName() + "</h2>";
		}
		
		return html;		
	}
	
	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}


	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public String getValue() {
		return value;
	}


	public void setValue(String value) {
		this.value = value;
	}


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	public String getFormat() {
		return format;
	}


	public void setFormat(String format) {
		this.format = format;
	}


	public String getWidth() {
		return width;
	}


	public void setWidth(String width) {
		this.width = width;
	}


	public String getHeight() {
		return height;
	}


	public void setHeight(String height) {
		this.height = height;
	}


	public String getRestrict() {
		return restrict;
	}


	public void setRestrict(String restrict) {
		this.restrict = restrict;
	}


	public String getSymbols() {
		return symbols;
	}


	public void setSymbols(String symbols) {
		this.symbols = symbols;
	}


	public String getJson() {
		return json;
	}


	public void setJson(String json) {
		this.json = json;
	}
	
	public static FlashWidgetInfo fromJson(String jsonDef) throws Exception {
		JSONParser parser = new JSONParser(new StringReader(jsonDef));
		JSONValue value = parser.nextValue();
        FlashWidgetInfo fwi = (FlashWidgetInfo)JSONMapper.toJava(value,FlashWidgetInfo.class);
        fwi.setJson(jsonDef);
		return fwi;
	}
}
