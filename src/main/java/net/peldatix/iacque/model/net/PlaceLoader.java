/*
 * Merges places read from the KML at menuItem's image URL into a copy of menuItem's children. New
 * places are appended up to size, a place whose key already exists keeps the existing child, and
 * existing children absent from the KML are dropped together with their cached file. The visible
 * flag serves as a temporary mark for that last step.
 */
package net.peldatix.iacque.model.net;

import android.graphics.Bitmap;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.peldatix.iacque.Utils;
import net.peldatix.iacque.model.FileCache;
import net.peldatix.iacque.model.MenuItem2;
import net.peldatix.iacque.model.Screen;

public class PlaceLoader {

	public PlaceLoader(){
	}

	/**
	 * Returns null when parsing throws.
	 */
	private List parseKml(String address){
		List tmp = null;
		try{
			if (address == ""){
				return tmp;
			}
			KmlHandler kmlHandler = new KmlHandler();
			tmp = kmlHandler.parseUrl(address);

		}catch(Exception e){
		}
		return tmp;
	}

	public ArrayList loadPlaces(String cacheDir, MenuItem2 menuItem, long size, boolean downloadIcon){
		FileCache fileCache = new FileCache(cacheDir);
		
		ArrayList tmp = new ArrayList();
		// Working on a copy lets items be added and removed without touching menuItem's own list.
		tmp.addAll(menuItem.getChildren());
		List places = parseKml(menuItem.getImageUrl());

		// existing items stay marked visible only if they are no longer in the KML; those get removed below
		if (places != null && places.size() > 0 ){
			for (int indexMenuItem = 0; indexMenuItem < tmp.size(); indexMenuItem++){
				((MenuItem2)tmp.get(indexMenuItem)).setVisible(true);
			}
		}
		
		for (int index = 0; places != null && index < places.size(); index++){
			// The difference counts the places appended so far; e.g. size 3 stops after three new
			// places.
			if ( tmp.size() - menuItem.getChildren().size() >= size){
				break;
			}
			MenuItem2 place = (MenuItem2)places.get(index);
			place.setParent(menuItem);
			place.setScreen(Screen.MAP_VIEW);

			MenuItem2 tmpItem = Utils.findItemByKey(tmp, place.getKey());
			if (tmpItem != null){
				// Clearing the mark keeps this existing child; the parsed duplicate is discarded.
				tmpItem.setVisible(false);
				continue;
			}

			if (downloadIcon){
				String imageUrl = Utils.fetchImageUrl(place.getCategory());
				place.setGroup(imageUrl);
				try{
					// group is replaced by the fetched image URL, and a failed download leaves the
					// icon unset.
					Bitmap bitmap = Utils.loadUrlBitmap(null, new URL(place.getGroup()), 1);
					place.setIcon(bitmap);
				}catch(Exception e){

				}
			}else{
				try{
					place.setIcon(null);
				}catch(Exception e){

				}
			}
			tmp.add(place);
		}
		if (places != null && places.size() > 0 ){
			for (int indexMenuItem = 0; indexMenuItem < tmp.size(); indexMenuItem++){
				if (((MenuItem2)tmp.get(indexMenuItem)).isVisible()){
					fileCache.delete(((MenuItem2)tmp.get(indexMenuItem)).getKey());
					// Stepping the index back revisits the slot the next item shifted into.
					tmp.remove(indexMenuItem);
					indexMenuItem--;
				}
			}
		}
		return tmp;
	}
}
