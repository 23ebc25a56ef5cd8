/*
 * Loads an RSS feed and merges its entries into a container's children. The feed address is read
 * from the container's image URL and handed to a new RssHandler. Children are flagged stale,
 * fetched items are matched by key, and unmatched ones are appended until maxItems new ones are
 * in. Stale items and their cache files are dropped only when the feed returned something. The
 * sorted list is cut to keep entries, then icons are downloaded or cleared according to download.
 */
package net.peldatix.iacque.model.net;

import android.graphics.Bitmap;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.peldatix.iacque.Utils;
import net.peldatix.iacque.model.FileCache;
import net.peldatix.iacque.model.MenuItem2;

public class RssFeedLoader {
	
	private List parseFeed(String rssFeed) {
		
		// An empty address gives null, which the guards below treat as a failed fetch that keeps
		// every child.
		if ("".equals(rssFeed)) {
			return null;
		}

		RssHandler xmlHandler = new RssHandler();
		return xmlHandler.parse(rssFeed);
	}
	
	public ArrayList loadItems(String cacheDir, MenuItem2 container, int maxItems, int keep, boolean download) {

			
		FileCache cache = new FileCache(cacheDir);
		
		ArrayList<MenuItem2> actual = new ArrayList<MenuItem2>();
		actual.addAll(container.getChildren());
		MenuItem2 item;
		
		List fetched = parseFeed(container.getImageUrl());
		
		// mark the existing items as stale, fetched ones are unmarked below
		if (fetched != null && fetched.size() > 0)
		for (int i = 0; i < actual.size(); i++) {
			actual.get(i).setVisible(true);
		}
		
		// Only additions count toward maxItems; with 4 children and maxItems 2, the loop stops at
		// 6 entries.
		for (int i = 0; fetched != null && i < fetched.size() && actual.size() - container.getChildren().size() < maxItems; i++) {
			item = (MenuItem2) fetched.get(i);
			item.setParent(container);
			MenuItem2 known = Utils.findItemByKey(actual, item.getKey());
			if (known != null) {
				// Clearing the flag marks a child as still present in the feed; the fetched copy
				// is dropped.
				known.setVisible(false);
			} else {
				actual.add(item);
			}
		}
		
		if (fetched != null && fetched.size() > 0)
		for (int i = 0; i < actual.size(); i++) {
			if (actual.get(i).isVisible()) {
				cache.delete(actual.get(i).getKey());
				actual.remove(i);
				// Step back so the element shifted into slot i is still checked.
				i--;
			}
		}
			
		actual = Utils.sortDescending(actual);
		
		// Removal from the tail keeps indices valid and deletes each dropped item's cached entry.
		for (int i = actual.size() - 1; i >= keep; i--) {
			cache.delete(actual.get(i).getKey());
			actual.remove(i);
		}
		
		if (download) {
			// look up the image link and download a scaled icon
			for (int i = 0; i < actual.size(); i++) {
				if (actual.get(i).getIcon() == null) {
					// Any failure skips only that item's icon.
					try {
						// The item's link is used to look up an image address, which is stored as
						// the group and then downloaded.
						actual.get(i).setGroup(Utils.fetchImageUrl(actual.get(i).getCategory()));
						Bitmap temp = Utils.loadUrlBitmap(null, new URL(actual.get(i).getGroup()), 2);
						temp = Utils.scaleToWidth(temp, 200);
						
						actual.get(i).setIcon(temp);
						actual.get(i).setExpanded(true);
					} catch (Exception e) {}
				}
			}
		} else for (int i = 0; i < actual.size(); i++) {
			try {
				actual.get(i).setIcon(null);
				actual.get(i).setExpanded(false);
			} catch (Exception e) {}
		}
		
		return actual;
	}

}
