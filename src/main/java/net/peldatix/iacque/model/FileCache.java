/*
 * Saves one object per file under a base directory with Java serialization and restores it; for
 * MenuItem2 trees it also writes and reads icon bitmaps as separate PNG files named from the
 * item's key after Utils.stripInvalidChars. save writes the object file first and then the icons
 * of the root and its direct children, while load reads the object and then refills missing icons
 * from those PNGs. Every method rebuilds filePath and the stream fields of the instance, so calls
 * on one instance share that state.
 */
package net.peldatix.iacque.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.peldatix.iacque.Utils;

public class FileCache {
	private FileInputStream input;
	private FileOutputStream output;	
	private ObjectInputStream objectInput;
	private ObjectOutputStream objectOutput;
	private Object loaded;
	private String filePath;
	private String baseDir;
	/**
	 * baseDir is joined with "/" and the file name on every call; e.g. baseDir "/data/cache" with
	 * file "menu" gives "/data/cache/menu".
	 */
	public FileCache(String baseDir){
		this.baseDir = baseDir;
	}

	/**
	 * Load from cache file
	 */
	public Object load(String file){
		// load returns null when the file is missing, unreadable or holds no serialized object;
		// every failure is only printed.
		Object tmp = null;
		input = null;
		objectInput = null;
		loaded = null;
		try{
			//it restores the cache file (as an object)
			filePath = baseDir + "/" + file;
			input = new FileInputStream(filePath);
			objectInput = new ObjectInputStream(input);
			loaded = objectInput.readObject();

		}catch(IOException i){
			i.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			//it closes the input stream
			if(objectInput != null){
				try{
					objectInput.close();
				}catch(IOException i){
					i.printStackTrace();
				}
			}else if(input != null){
				try{
					input.close();
				}catch(IOException i){
					i.printStackTrace();
				}
			}
			// Returning inside finally ends load with null here, before any icon handling.
			if(loaded == null){
				return tmp;
			}
		}

		try{
			// Only the root and its direct children get icons back, and only when the icon is
			// absent, group is set and the item is expanded; a failed cast or lookup is printed
			// and the object is still returned.
			MenuItem2 root = (MenuItem2)loaded;
			if (root.getIcon() == null  && root.getGroup() != null && root.isExpanded()){
				root.setIcon(loadBitmap(Utils.stripInvalidChars(root.getKey())));
			}

			for (int i=0; i< root.getChildren().size(); i++){
				if (((MenuItem2)root.getChildren().get(i)).getIcon() == null  && ((MenuItem2)root.getChildren().get(i)).getGroup() != null && ((MenuItem2)root.getChildren().get(i)).isExpanded()){
					((MenuItem2)root.getChildren().get(i)).setIcon(loadBitmap(Utils.stripInvalidChars(((MenuItem2)root.getChildren().get(i)).getKey())));
				}	
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return loaded;
	}


	/**
	 * Write menu items to cache
	 */
	public void save(Object item, String file){
		// Failures writing the object are rethrown unchecked through sneakyThrow; failures writing
		// icons afterwards are only printed.
		try{
			try{
				//it saves the cache file as an object on the disk
				filePath = baseDir + "/" + file;
				objectOutput = null;
				output = new FileOutputStream(filePath);
				objectOutput = new ObjectOutputStream(output);

				objectOutput.writeObject(item);
				// sync forces the written bytes to the storage device before the stream is closed.
				output.getFD().sync();
			}
			catch(Exception e){
				throw new Exception(e);
			}
			finally{
				//it closes the stream
				if(objectOutput != null){
					try{
						objectOutput.close();
					}catch(IOException i){
						throw new Exception(i);
					}
				}else if(output != null){
					output.close();
				}
			}
			try{
				MenuItem2 root = (MenuItem2)item;
				// Icons are written for the same items load refills: the root and direct children
				// that are expanded and have an icon.
				if (root.getIcon() != null && root.isExpanded()){
					saveBitmap(root.getIcon(), Utils.stripInvalidChars(root.getKey()));
				}
				for (int i=0; i< root.getChildren().size(); i++){
					if (((MenuItem2)root.getChildren().get(i)).getIcon() != null  && ((MenuItem2)root.getChildren().get(i)).isExpanded()){
						saveBitmap(((MenuItem2)root.getChildren().get(i)).getIcon(), Utils.stripInvalidChars(((MenuItem2)root.getChildren().get(i)).getKey()));
					}	
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(Exception e){
			throw FileCache.<RuntimeException>sneakyThrow(e);
		}
	}	

	public void saveBitmap( android.graphics.Bitmap bitmap, String file){
		FileOutputStream out = null;
		try{
			filePath = baseDir + "/" + file;
			File filePath2 = new File(filePath);
			out = new FileOutputStream(filePath2);

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		}catch(Exception e){
			e.printStackTrace();
			if(out != null){
				try{
					out.close();
				}catch(IOException i){
				}
			}
		}
	}


	/**
	 * Returns null when the file cannot be opened or decoded.
	 */
	public Bitmap loadBitmap(String file){
		Bitmap bitmap = null;
		try{
			filePath = baseDir + "/" + file;
			File filePath2 = new File(filePath);
			FileInputStream out = new FileInputStream(filePath2);
			bitmap = BitmapFactory.decodeStream(out);

			out.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns false when the file is absent or cannot be deleted; exceptions are swallowed.
	 */
	public boolean delete(String file){
		boolean tmp = false;
		try{
			filePath = this.baseDir + "/" + file;
			File filePath2 = new File(filePath);
			tmp = filePath2.delete();
		}catch(Exception e){
		}
		return tmp;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original checked exception propagates
		// unchanged; the RuntimeException return type only lets callers write throw before the
		// call.
		throw (T) thrown;
	}
}
