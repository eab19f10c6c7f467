package belroria.tokenmap;

/** Configuration Data for a token entry and mouse over html
 * 
 *
 */
public class TokenMapEntry {

	String _token;
	String _image;
	
	// the text mouse over
	String _text;
	
	// the html mouse over
	String _html;
	
	
	public String getImage() {
		return _image;
	}
	public void setImage(String image) {
		_image = image;
	}
	public String getName() {
		return _token;
	}
	public void setName(String name) {
		_token = name;
	}
	
	/**
	 * A mouseover with no type attribute reaches here with a null type and counts as html; any
	 * type other than "html" goes to the text field.
	 */
	public void setMouseOver(String type, String output) {
		if(type == null || type.equals("html")) {
			_html = output;
		} else {
			_text = output;
		}
	}
	/**
	 * This one-argument form always sets the text mouseover.
	 */
	public void setMouseOver(String output) {
		_text = output;
		
	}
	
	
}
