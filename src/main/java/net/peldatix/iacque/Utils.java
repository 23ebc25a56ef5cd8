/*
 * Static helpers used across the app for bitmap loading and reshaping, number and date formatting,
 * DOM lookups, linear searches over untyped ArrayLists, sorting, and device state checks. Nothing
 * is kept between calls; each method works only on its arguments. The finders each compare one
 * field of one element type and return the first match, or its index, with null or -1 when there
 * is none. getErrorMessage builds on findEntryByName to turn a service result code into display
 * text. loadUrlBitmap and fetchImageUrl block on network I/O until the whole response is read.
 */
package net.peldatix.iacque;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import net.peldatix.iacque.model.City;
import net.peldatix.iacque.model.Customer;
import net.peldatix.iacque.model.Invoice;
import net.peldatix.iacque.model.MenuItem2;
import net.peldatix.iacque.model.ServiceContract;
import net.peldatix.iacque.model.XmlElement;
import net.peldatix.iacque.model.net.RequestPart;

import org.w3c.dom.Element;

/**
 * Static helpers for bitmaps, formatting, list lookups and device state; most catch every
 * exception and return null, -1, "" or false instead.
 */
public class Utils {

	/**
	 * sampleSize of 0 or less keeps full size; 2 decodes every second pixel per side, a quarter of
	 * the pixels. Returns null if decoding fails.
	 */
	public static Bitmap loadBitmapResource(Activity act, int pictureResource, int sampleSize)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Starting at 1, full size, means a zero or negative sampleSize leaves the decode
		// unscaled.
		options.inSampleSize = 1;
		if (sampleSize > 0) options.inSampleSize = sampleSize;
		
		Bitmap image = null;
		try  {
			// Exceptions from the resources or the decoder are swallowed, so null is the only
			// failure signal the caller gets.
			image = BitmapFactory.decodeResource(act.getResources(), pictureResource, options);
		}
		catch (Exception ex) {
		}
		return image;
	}	
	
	/**
	 * Decodes a bundled asset by name, removing every occurrence of the android_asset URI prefix
	 * first so both plain names and such URIs resolve. sampleSize works as in loadBitmapResource,
	 * and a missing or undecodable asset gives null.
	 */
	public static Bitmap loadAssetBitmap(Context act, String filename, int sampleSize) 
	{
	    AssetManager assetManager = act.getAssets();

	    BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inDither = false;     //Disable Dithering mode
	    options.inPurgeable = true;   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
	    options.inInputShareable = true; //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
	    // A 32 KB scratch buffer the decoder reuses instead of allocating its own.
	    options.inTempStorage = new byte[32 * 1024]; 
		
		if (sampleSize > 0) options.inSampleSize = sampleSize;
	    InputStream is;
	    Bitmap bitmap = null;
	    try {
	            is = assetManager.open(filename.replace("file://android_asset/", ""));
	            bitmap = BitmapFactory.decodeStream( is, null, options);
	            is.close();
	    }
	    catch(Exception ex) {bitmap = null;}

	    return bitmap;
	}
	
	/**
	 * Downloads and decodes the image at the URL. Only IOException is caught, so runtime
	 * exceptions reach the caller; sampleSize works as in loadBitmapResource.
	 */
	public static Bitmap loadUrlBitmap(Context act, URL filename, int sampleSize) {
	    BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
	    if (sampleSize > 0) options.inSampleSize = sampleSize;
		
	    InputStream is = null;
	    HttpURLConnection con;
	    Bitmap bitmap = null;
	    try {
	            // A URL that is not HTTP or HTTPS fails this cast with a ClassCastException, which
	            // the IOException handler does not catch.
	            con = (HttpURLConnection) filename.openConnection();
	            is = con.getInputStream();
	            // decodeStream gives null for data it cannot decode, and that null is returned as
	            // is.
	            bitmap = BitmapFactory.decodeStream( is, null, options);
	            is.close();
	            con.disconnect();
	    } 
	    catch (IOException e) {
	            bitmap = null;
	    }
	    return bitmap;
	}
	
	/**
	 * Paints an opaque rounded rectangle, then SRC_IN keeps the source pixels only inside it,
	 * leaving the corners transparent. Returns null on any failure.
	 */
	public static Bitmap roundCorners(Bitmap originalBitmap, float radius) {
		Bitmap output = null;
		try {
			int width = originalBitmap.getWidth();
			int height = originalBitmap.getHeight();
			output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		    Canvas canvas = new Canvas(output);
		    
		    final int color = 0xff000000;
		    final Paint paint = new Paint();
		    final Rect rect  = new Rect(0, 0, width, height);
		    final RectF rectF = new RectF(rect);
		    
		    canvas.drawARGB(0, 0, 0, 0);
		    paint.setAntiAlias(true);
		    // Only this colour's alpha matters: SRC_IN keeps the source pixels wherever this shape
		    // is opaque.
		    paint.setColor(color);
		    canvas.drawRoundRect(rectF, radius, radius, paint);
		    
		    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		    // Identical source and destination rects copy the picture 1:1 with no scaling.
		    canvas.drawBitmap(originalBitmap, rect, rect, paint);
			
		} catch (Exception e) {
			output = null;
		}
	    
	    return output;
	}	
	
	/**
	 * Keeps the aspect ratio, truncating the height: 400x300 to width 200 gives 200x150.
	 */
	public static Bitmap scaleToWidth(Bitmap originalBitmap, int destWidth) 
	{
		// Float division is needed; integer division would give 0 for any destWidth smaller than
		// the source width.
		float scaleFactor = destWidth / (float)originalBitmap.getWidth();
        int destHeight = (int)(scaleFactor * originalBitmap.getHeight());
        
        Bitmap destBitmap;
        // filter false skips bilinear filtering, so the result is faster to build but blockier
        // when shrinking.
        destBitmap = Bitmap.createScaledBitmap(originalBitmap, destWidth, destHeight, false);
		return destBitmap;
	}	
	
	/**
	 * 500x300 cropped to 200x200 gives offsets 150 and 50. A size larger than the source is
	 * clamped to it, with a zero offset.
	 */
	public static Bitmap cropCenter(Bitmap originalBitmap, int width, int height) {
		
		Bitmap destBitmap = null;
		// A null bitmap or a non-positive size returns null without touching the bitmap.
		if (originalBitmap == null || width <= 0 || height <= 0) return destBitmap;
		
        int dx = (originalBitmap.getWidth() - width) / 2;
        int dy = (originalBitmap.getHeight() - height) / 2;
        
        // A negative offset means the request is larger than the source on that side, so the crop
        // starts at the edge.
        if (dx < 0) dx = 0; if (dy < 0) dy = 0;
        
        if (originalBitmap.getWidth() < width) width = originalBitmap.getWidth();
        if (originalBitmap.getHeight() < height) height = originalBitmap.getHeight();
        
		try {
			// createBitmap throws for a region outside the source; the exception is swallowed and
			// null is returned.
			destBitmap = Bitmap.createBitmap(originalBitmap, dx, dy, width, height);	
		} catch (Exception e) {
		}
		return destBitmap;
	}	
	
	/**
	 * Zero-pads to depth characters, the sign included: padNumber(42, 5) is "00042", padNumber(-7,
	 * 4) is "-007".
	 */
	public static String padNumber(int number, int depth) {
		String text = Integer.toString(number);
		return zeroPad(text, depth);
	}	
	
	/**
	 * Keeps letters, digits, dots and underscores: "a b-c.txt" becomes "abc.txt". Null gives "".
	 */
	public static String stripInvalidChars(String text) {
		String result = "";
		try {
			// The + removes each run of other characters at once; the result may be empty.
			if (text != null) result = text.replaceAll("[^a-zA-Z0-9\\._]+","");
		} catch (Exception e) {}
		return result;
	}	
	
	/**
	 * Leading zeros in text disappear in the parse and return through the padding: "007" with
	 * depth 5 becomes "00007". A number longer than depth is never cut, so "1234" with depth 2
	 * stays "1234".
	 */
	public static String zeroPad(String text, int depth) {
		// Throws NumberFormatException when the text is not an int.
		return String.format("%0"+Integer.toString(depth)+"d", Integer.parseInt(text));
	}	
	
	/**
	 * A fresh formatter on each call keeps this usable from any thread, as SimpleDateFormat
	 * instances are not thread-safe. A null date throws.
	 */
	public static String formatDate(Date date) {
		// The fixed English locale keeps the output independent of the device locale.
		SimpleDateFormat formatter = new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm:ss", java.util.Locale.ENGLISH);
		return formatter.format(date);
	}
	
	/**
	 * Returns null when the attribute is missing.
	 */
	public static String getAttributeText(Element root, String attributeName) {
		String result = null;
		try {
			// getNamedItem gives null for a missing attribute, and the NullPointerException that
			// follows is what yields null.
			result = root.getAttributes().getNamedItem(attributeName).getTextContent();
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * Sorts the given list in place, newest first, and returns the same list.
	 */
	public static ArrayList sortDescending(ArrayList input) {
		ArrayList result = input;
		try {
			// A comparison failure, such as an element of the wrong type, is swallowed and the
			// list is returned as it stands.
			Collections.sort(result, new DateDescendingComparator());
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * Returns the first item whose key matches; an element that fails the cast or has a null key
	 * ends the search.
	 */
	public static MenuItem2 findItemByKey(ArrayList items, String key) {
		MenuItem2 item = null;
		if (items == null) return item;
		try {
			for (int count = 0; count < items.size(); count++) {
				// A null key argument never matches, so the result is null.
				if (((MenuItem2)items.get(count)).getKey().equals(key)) {
					item = (MenuItem2)items.get(count);
					break;
				}
			}
		} catch (Exception e) {}
		return item;
	}
	
	/**
	 * Each property's name is looked up as a view id; properties with no matching TextView are
	 * skipped one by one.
	 */
	public static void fillViews(MainActivity activity, View parentView) {
		
		// Properties come from the activity's session; null means there is nothing to fill.
		if (activity.session.getProperties() == null) return;
		
		for (int count = 0; count < activity.session.getProperties().size(); count++) {
			try {
				XmlElement e = ((XmlElement)activity.session.getProperties().get(count));
				// getIdentifier gives 0 when no id has that name, findViewById then finds nothing,
				// and setText throws on null, so that property is skipped. A matching view that is
				// not a TextView fails the cast and is skipped the same way.
				int elementId = activity.getResources().getIdentifier(e.getElementName(), "id", activity.getPackageName());
				TextView textView = (TextView)parentView.findViewById(elementId);
				textView.setText(e.getValue());
			} catch (Exception e) {}
		}
	}
	
	/**
	 * true exits through System.exit(0); false kills this process by its own pid.
	 */
	public static void exitApp(boolean gracefully) {
		if (gracefully) {
			System.exit(0);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	
	/**
	 * A connection still being set up counts as available.
	 */
	public static boolean isNetworkAvailable(Activity act) {
		boolean activeNetwork = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			// getActiveNetworkInfo gives null when no network is active, which counts as
			// unavailable.
			activeNetwork = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
		} catch (Exception e) {}
	    return activeNetwork;
	}
	
	
	/**
	 * Index of the first Invoice whose identifier equals value, or -1. A wrong-typed element or a
	 * null identifier ends the search; since a match breaks out first, that case also gives -1.
	 */
	public static int indexOfByIdentifier(ArrayList items, String value) {
		int index = -1;
		if (items == null) return index;
		try {
			for (int count = 0; count < items.size(); count++) {
				if (((Invoice)items.get(count)).getIdentifier().equals(value)) {
					index = count;
					break;
				}
			}
		} catch (Exception e) {}
		return index;
	}
	
	/**
	 * Takes the first matching descendant at any depth; null when there is none.
	 */
	public static String getElementText(Element root, String subElement) {
		String result = null;
		try {
			// item(0) is null when nothing matches, and the NullPointerException on it is what
			// yields null.
			result = root.getElementsByTagName(subElement).item(0).getTextContent();
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * Reorders the given list in place, greatest raw issue date first, and returns the same list;
	 * comparison exceptions are swallowed.
	 */
	public static ArrayList sortByIssueDate(ArrayList input) {
		ArrayList result = input;
		try {
			Collections.sort(result, new IssueDateDescendingComparator());
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * Only ParseException is caught, and it yields the current time; other exceptions propagate.
	 */
	public static Date parseDate(String text) {
		Date date = new Date();
		try {
			// The English locale lets day and month names parse whatever the device language; a
			// null text throws NullPointerException, which is not caught.
			DateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", java.util.Locale.ENGLISH);
			date = formatter.parse(text); 
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	
	
	/**
	 * Checks only the GPS provider, not network location.
	 */
	public static boolean isGpsEnabled(Activity act) {
		boolean active = false;
		try {
			LocationManager locationManager = (LocationManager)act.getSystemService(Context.LOCATION_SERVICE);
			// Any exception from the service lookup or the check leaves the result false.
			active = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {}
		return active;
	}
	
	
	/**
	 * Unlike the other sorts, exceptions propagate to the caller.
	 */
	public static ArrayList sortByDistance(ArrayList input) {
		// Sorts the given list in place, nearest first, and returns the same list.
		Collections.sort(input, new DistanceComparator());
		return input;
	}
	
	/**
	 * Index of the first ServiceContract whose contract key equals value, or -1; a wrong-typed
	 * element or null key ends the search with -1.
	 */
	public static int indexOfByContractKey(ArrayList items, String value) {
		int index = -1;
		if (items == null) return index;
		try {
			for (int count = 0; count < items.size(); count++) {
				if (((ServiceContract)items.get(count)).getContractKey().equals(value)) {
					index = count;
					break;
				}
			}
		} catch (Exception e) {}
		return index;
	}

	/**
	 * Lines are joined without line breaks; the result is the first address after the prefix, up
	 * to the next double quote.
	 */
	public static String fetchImageUrl(String urlAddress) {
		
        StringBuilder html = new StringBuilder();
        String result = "";
        try {
            // Any failure, including a page that never contains the prefix, is printed and leaves
            // the result empty.
            URL url = new URL(urlAddress);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            InputStream in = con.getInputStream();
            BufferedReader read = new BufferedReader(new InputStreamReader(in));
            while (true) {
                String line = read.readLine();
                if (line == null) {
                	String prefix = "http://www.utility.example/sites/default/files/styles/formato_200_150/public/field/image/";
                	// Index 1 of the first split is the text after the prefix's first occurrence;
                	// splitting that at a double quote keeps the rest of the address. Without the
                	// prefix, split returns a single piece, so [1] throws and the catch below
                	// leaves "" as the result.
                	String marker = html.toString().split(prefix)[1].split("\"")[0];
                	result = prefix + marker;
                    break;
                }
                html.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
	}		
	
	/**
	 * Index of the first Customer whose customer code equals value, or -1; a wrong-typed element
	 * or null code ends the search with -1.
	 */
	public static int indexOfByCustomerCode(ArrayList items, String value) {
		int index = -1;
		if (items == null) return index;
		try {
			for (int count = 0; count < items.size(); count++) {
				if (((Customer)items.get(count)).getCustomerCode().equals(value)) {
					index = count;
					break;
				}
			}
		} catch (Exception e) {}
		return index;
	}
	
	/**
	 * No break here, so the last matching item wins, unlike the other finders.
	 */
	public static MenuItem2 findBySubtitle(ArrayList items, String subtitle) {
		MenuItem2 item = null;
		if (items == null || subtitle == null) return item;
		try {
			for (int count = 0; count < items.size(); count++) {
				// A wrong-typed element or a null subtitle ends the loop but keeps the last match
				// found before it.
				item = ((MenuItem2)items.get(count)).getSubtitle().equals(subtitle) ? (MenuItem2)items.get(count) : item; 
			}
		} catch (Exception e) {}
		return item;
	}
	
	/**
	 * Matches on RequestPart's public name field; returns the first match or null.
	 */
	public static RequestPart findPartByName(ArrayList items, String key) {
		RequestPart item = null;
		if (items == null) return item;
		try {
			for (int count = 0; count < items.size(); count++) {
				if (((RequestPart)items.get(count)).name.equals(key)) {
					item = (RequestPart)items.get(count);
					break;
				}
			}
		} catch (Exception e) {}
		return item;
	}
	
	/**
	 * Returns the first XmlElement with that element name or null; getErrorMessage relies on the
	 * null to fall back to the code.
	 */
	public static XmlElement findEntryByName(ArrayList items, String key) {
		XmlElement item = null;
		if (items == null) return item;
		try {
			for (int count = 0; count < items.size(); count++) {
				if (((XmlElement)items.get(count)).getElementName().equals(key)) {
					item = (XmlElement)items.get(count);
					break;
				}
			}
		} catch (Exception e) {}
		return item;
	}	
	
	/**
	 * Matches on each City's text; returns the first match or null.
	 */
	public static City findCityByName(ArrayList items, String key) {
		City item = null;
		if (items == null) return item;
		try {
			for (int count = 0; count < items.size(); count++) {
				if (((City)items.get(count)).getText().equals(key)) {
					item = (City)items.get(count);
					break;
				}
			}
		} catch (Exception e) {}
		return item;
	}	
	
	/**
	 * Looks up "error.wsr."+code; a missing entry falls back to the code itself. A result of "0"
	 * or "0R", any case, becomes a fixed success text.
	 */
	public static String getErrorMessage(ArrayList properties, String code) {
		String result;
		try {
			// A missing entry makes findEntryByName return null, and getValue on null throws,
			// which selects the code as fallback. An entry whose value is null yields null, which
			// passes the checks below unchanged.
			result = Utils.findEntryByName(properties, "error.wsr."+code).getValue(); 
		} catch (Exception e) {
			result = code;
		}
		// Example: code "0" with no entry falls back to "0" and becomes the success text.
		// AccountTest asserts both this text and the 0R one.
		if (result != null && result.equalsIgnoreCase("0")) result = "Operazione eseguita con successo";
		if (result != null && result.equalsIgnoreCase("0R")) result = "Operazione eseguita con successo.\n\nTi è stata inviata una email con la password di attivazione.";
		
		return result;
	}
}
