package it.privivik.core;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Class UpdateCheckHandler.
 * Reads the stats server's answer to the upload question:
 * &lt;response&gt;&lt;upload&gt;true&lt;/upload&gt;&lt;/response&gt; asks for the file.
 */
public class UpdateCheckHandler extends DefaultHandler {

	/** The text of the current element. */
	private StringBuilder text = new StringBuilder();

	/** True when the server wants the file. */
	private boolean updateAvailable = false;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Cleared at every start tag, so the check below sees only the text after the last one.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Matched ignoring case; with several upload elements the last one wins.
		if ("upload".equalsIgnoreCase(qName)) {
			// Only "true", in any case, gives true; anything else gives false.
			updateAvailable = Boolean.parseBoolean(text.toString().trim());
		}
	}

	/**
	 * @return true when the server asked for the file
	 */
	public boolean isUpdateAvailable() {
		return updateAvailable;
	}
}
