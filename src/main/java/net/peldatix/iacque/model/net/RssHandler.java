/*
 * SAX handler that streams an RSS feed from a URL into at most ten MenuItem2 objects. parse opens
 * the stream and registers this object as the content handler. startElement then clears the text
 * buffer, characters collects text, and endElement copies it into currentItem by local element
 * name. Each closing item tag stores currentItem and starts a new one. Elements outside any item,
 * such as the channel title, are written into the object that becomes the first item, unless that
 * item's own elements overwrite them.
 */
package net.peldatix.iacque.model.net;

import android.text.Html;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.peldatix.iacque.Utils;
import net.peldatix.iacque.model.MenuItem2;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class RssHandler extends DefaultHandler {
	
	private MenuItem2 currentItem = new MenuItem2();
	private List items = new ArrayList();

	private int itemCount = 0;
	StringBuffer text = new StringBuffer();

	public List parse(String url) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness makes localName drop prefixes, so creator and encoded match
			// their prefixed tags.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			URL sourceUrl = new URL(url);
			xr.setContentHandler(this);
			xr.parse(new InputSource(sourceUrl.openStream()));
		}
		catch (IOException ie) {
			Log.e("RSS Handler IO", ie.getMessage() + " >> " + ie.toString());
		} catch (SAXException e) {
			Log.e("RSS Handler SAX", e.toString());
		} catch (ParserConfigurationException e) {
			Log.e("RSS Handler Parser Config", e.toString());
		}
		// Items parsed before an error, or before the ten-item stop, are still returned.
		return items;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// The buffer is reset only when an element starts, so it holds the text since the latest
		// start tag.
		text.append(new String(ch, start, length));
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
	throws SAXException {

		if (localName.equalsIgnoreCase("title")) {
			currentItem.setTitle(text.toString());
		} else if (localName.equalsIgnoreCase("creator")) {
			currentItem.setLabel(text.toString());
		} else if (localName.equalsIgnoreCase("guid")) {
			currentItem.setKey(text.toString());
		} else if (localName.equalsIgnoreCase("description")) {
            // Html.fromHtml strips markup, so only the plain text of the description is stored.
            currentItem.setCode(Html.fromHtml(text.toString()).toString());
        } else if (localName.equalsIgnoreCase("pubDate")) {
			currentItem.setDate(Utils.parseDate(text.toString()));
        } else if (localName.equalsIgnoreCase("encoded")) {
			currentItem.setSummary(text.toString());
		} else if (!localName.equalsIgnoreCase("item")
				&& localName.equalsIgnoreCase("link")) {
			try {
				// Building a URL checks the link; a malformed one is logged and the category left
				// unset.
				currentItem.setCategory(new URL(text.toString()).toString());
				
			} catch (MalformedURLException e) {
				Log.e("RSA Error", e.getMessage());
			}
		} 
		
		// stop parsing after ten items
		if (localName.equalsIgnoreCase("item")) { 
			items.add(currentItem);
			currentItem = new MenuItem2();
			itemCount++;
			// The count lives in the instance, which RssFeedLoader creates anew for every load.
			if(itemCount>=10){
				// Throwing aborts the SAX parse; parse catches the exception, logs it and returns
				// the ten items.
				throw new SAXException();
			}
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		text = new StringBuffer();
	}
	
}
