/*
 * Makes HTMLEditorKit's protected getParser callable from outside the Swing kit.
 */
package belroria.util.linkcheck;

import javax.swing.text.html.HTMLEditorKit;

public class HTMLParse extends HTMLEditorKit
{
	public Parser getParser()
	{
		return super.getParser();
	}
}
