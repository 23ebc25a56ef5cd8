/*
 * SAX handler that turns KML placemarks into MenuItem2 places. parseUrl first reads the URL as a
 * zip archive and parses each entry with this handler; only when no entry was parsed does it fetch
 * the URL again and parse it as plain XML. startElement clears the text buffer and characters
 * fills it. endElement copies the text into the current place, and each time a coordinates element
 * closes, that place is added to places and replaced by a fresh one.
 */
package net.peldatix.iacque.model.net;

import android.util.Log;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import net.peldatix.iacque.Utils;
import net.peldatix.iacque.model.MenuItem2;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class KmlHandler extends DefaultHandler {

	/**
	 * The place being filled; fields from elements that close after its coordinates land on the
	 * next place.
	 */
	private MenuItem2 place = new MenuItem2();
	private List places = new ArrayList();
	/**
	 * Counts committed places across every parse run by this handler.
	 */
	private int count = 0;
	StringBuffer text = new StringBuffer();
	private StringBuffer coordinateBuffer;
	private boolean inKml = false;
	private boolean inPlacemark = false;
	private boolean inName = false;
	private boolean inDescription = false;
	private boolean inGeometry = false;
	private boolean inLineString = false;
	private boolean inPoint = false;
	private boolean inCoordinates = false;   
	public KmlHandler() {

	}

	// KML elements are matched by local name, so the parser has to process namespaces
	private static SAXParserFactory namespaceAwareFactory() {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory;
	}

	public List parseUrl(String urlString){
		// Set once a zip entry has been parsed; it decides whether the plain-XML attempt runs.
		boolean tmp = false;
		try {
			// if kml is zipped (google maps specific)
			XMLReader xr = namespaceAwareFactory().newSAXParser().getXMLReader();

			URL url = new URL(urlString);
			xr.setContentHandler(this);

			// For a stream that is not a zip, getNextEntry yields no entry, so tmp stays false and
			// the fallback below runs.
			ZipInputStream stream = new ZipInputStream(url.openStream());
			ZipEntry ze;

			// Every error in either attempt is logged and swallowed, so the caller gets whatever
			// places were collected before it.
			while ((ze = stream.getNextEntry()) != null) {
				System.out.println("Parsing: " + ze.getName());
				InputSource is = new InputSource(stream);
				namespaceAwareFactory().newSAXParser().parse(is,this);
				
				tmp = true;
			}

		}
		catch (IOException e) {
			Log.e("RSS Handler IO", e.getMessage() + " >> " + e.toString());
		}
		catch (SAXException e) {
			Log.e("RSS Handler SAX", e.toString());
		}
		catch (ParserConfigurationException e) {
			Log.e("RSS Handler Parser Config", e.toString());
		}
		catch (Exception e) {
			Log.e("RSS Handler General Exception", e.toString());
		}
		if (!tmp){
			try {
				// plain xml
				XMLReader xr = namespaceAwareFactory().newSAXParser().getXMLReader();

				URL url = new URL(urlString);
				xr.setContentHandler(this);
				// Opens the URL a second time, so plain KML is fetched twice.
				xr.parse(new InputSource(url.openStream()));
			} 
			catch (IOException e) {
				Log.e("RSS Handler IO", e.getMessage() + " >> " + e.toString());
			}
			catch (SAXException e) {
				Log.e("RSS Handler SAX", e.toString());
			}
			catch (ParserConfigurationException e) {
				Log.e("RSS Handler Parser Config", e.toString());
			}
			catch (Exception e) {
				Log.e("RSS Handler General Exception", e.toString());
			}		
		}

		// Returns the handler's own list, never null but possibly empty.
		return places;
	}
	@Override
	public void characters(char ch[], int start, int length) {
		// The parser may deliver one text node in several chunks, so the chunks are appended.
		text.append(new String(ch, start, length));
	}

	@Override
	public void endElement(String namespaceUri, String localName, String qName) throws SAXException {
		if (localName.equalsIgnoreCase("name")){
			place.setTitle(text.toString());
			if (text.toString().indexOf("Fontanello di ")>= 0){
				place.setName(text.toString().split("Fontanello di ")[1]);
			}
			String name = Utils.stripInvalidChars(text.toString());
			place.setKey(name);
			String image = name + ".jpg";
			place.setGroup("file://android_asset/"+image.toLowerCase());
		}else if (localName.equalsIgnoreCase("snippet")){
			place.setShortDescription(text.toString());
		}else if(localName.equalsIgnoreCase("coordinates"))
		{
			// KML lists longitude first, so "10.4,43.7,0" gives longitude 10.4 and latitude 43.7.
			place.setLongitude(Double.parseDouble(text.toString().split(",")[0]));
			place.setLatitude(Double.parseDouble(text.toString().split(",")[1]));
		}
		if (localName.equalsIgnoreCase("coordinates")){
			places.add(place);

			place = new MenuItem2();
			count++;
			// The thousandth place aborts the parse with a SAXException, which parseUrl catches
			// while keeping the places already added.
			if (count >= 1000) { 
				throw new SAXException(); 
			} 
		}
	}

	@Override
	public void startElement(String namespaceUri, String localName, String qName, Attributes attributes){
		// Clearing at every start tag means the buffer holds only the text after the last opening
		// tag.
		text = new StringBuffer();
		if (localName.equals("kml")){
			inKml = true;
		}else if(localName.equals("Placemark")){
			inPlacemark = true;
		}else if (localName.equals("name")){
			inName = true;
		}else if (localName.equals("description")){
			inDescription = true;          
		}else if(localName.equals("GeometryCollection")){
			inGeometry = true;
		}else if(localName.equals("LineString")){
			inLineString = true;
		}else if(localName.equals("point")){
			inPoint = true;
		}else if(localName.equals("coordinates")){
			coordinateBuffer = new StringBuffer();
			inCoordinates = true;
		}
	}

}
