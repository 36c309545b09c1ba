package app.core.launcher;

import app.core.config.ActionDefaults;

import app.core.logging.Logger;
import app.core.pages.PageManager;
import app.desktop.ImageDecoder;
import app.upgrade.icons.layers.IconEntry;

import com.google.common.io.Files;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.util.Pair;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.coobird.thumbnailator.Thumbnails;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A primary icon file, an optional rendered secondary file, both kept in the icon directory, and
 * the layers drawn onto the primary. sizeRange caches the primary's (width, height).
 */
public class IconSet {
    private String primaryFile = "";
    private String secondaryFile = "";
    private ArrayList<IconEntry> items = new ArrayList<>();
    private Pair<Integer, Integer> sizeRange = null;

    public IconSet() {
    }
    
    public static IconSet fromJson(JSONObject input) {
    	IconSet newSet = new IconSet();
    	if(input == null)
    		return newSet;
    	
    	// Goes through the setter so sizeRange is read from the file on disk.
    	newSet.setPrimaryName(input.optString("f", ""));
    	newSet.secondaryFile = input.optString("fe", "");
    	
    	if(input.has("a")) {
    	   	ArrayList<IconEntry> itemList = new ArrayList<IconEntry>();
    		JSONArray itemArray = input.getJSONArray("a");
    		
    		for(int t=0; t < itemArray.length(); t++) {
    			JSONObject line = itemArray.getJSONObject(t);
    			if(line == null)
    				continue;
    			
    			IconEntry item = IconEntry.fromJson(line);
    			if(item != null)
    		    	itemList.add(item);
    		}
    		
    		newSet.setItems(itemList);
    	}
    	
    	return newSet;
    }
    
    public final JSONObject toJson() {
    	JSONObject item = new JSONObject();
    	
    	item.put("f", primaryFile);
    	item.put("fe", secondaryFile);
    	
    	JSONArray itemArray = new JSONArray();
    	for(IconEntry icon : items) {
    		JSONObject source = icon.toJson();
    		itemArray.put(source);
    	}
    	
    	item.put("a", itemArray);
    	
    	return item;
    }
    
    public final void clear() {
    	primaryFile = "";
    	secondaryFile = "";
    	sizeRange = null;
    	items.clear();
    }
    
    /**
     * A name is cleared only if its file existed and was deleted; the layers are cleared in every
     * case.
     */
    public final void deleteFiles() {
        File existing = new File(ActionDefaults.getIconDirectory(), primaryFile);
        if(existing.exists()) {
        	boolean deleted = existing.delete();
        	if(deleted) {
	        	primaryFile = "";
	        	sizeRange = null;
        	}
        }
        
        File existingSec = new File(ActionDefaults.getIconDirectory(), secondaryFile);
        if(existingSec.exists()) {
        	boolean deleted = existingSec.delete();
        	if(deleted)
        		secondaryFile = "";
        }
        
        items.clear();
    }
    
    private boolean deletePrimary() {
        File existing = new File(ActionDefaults.getIconDirectory(), primaryFile);
        if(existing.exists()) {
        	sizeRange = null;
        	return existing.delete();
        }
        
        return false;
    }
    
    public final void deleteSecondary() {
        File existing = new File(ActionDefaults.getIconDirectory(), secondaryFile);
        if(existing.exists()) {
        	existing.delete();
        	secondaryFile = "";
        }
    }

	public final String getPrimaryName() {
		return primaryFile;
	}

	private void setPrimaryName(String primaryFile) {
		this.primaryFile = primaryFile;
		if(this.primaryFile != null && this.primaryFile.isBlank()) {
		}
		
		// Runs even for a blank name; a missing file gives (0, 0).
		sizeRange = readDimensions();
	}

	public final ArrayList<IconEntry> getItems() {
		return items;
	}
	
	public final void setItems(ArrayList<IconEntry> itemArray) {
		items.clear();
		for(IconEntry line : itemArray)
			items.add(line);
	}

	public final String getSecondaryName() {
		return secondaryFile;
	}

	public final String getPrimaryPath() {
		return ActionDefaults.getIconDirectory() + File.separator + primaryFile;
	}

	public final String getIconPath() {
		if(secondaryFile == null || secondaryFile.isBlank())
			return getPrimaryPath();
			
        File iconFile = new File(ActionDefaults.getIconDirectory() + File.separator + secondaryFile);
        if(!iconFile.exists())
			return getPrimaryPath();

        return iconFile.getAbsolutePath();
	}
	
	public final void setPrimaryFromImage(String sourceFile) {
		// The primary is scaled to fit 256 px. Nothing changes when the copy fails, and the old
		// primary file is deleted only after the new copy succeeds.
		String foundFile = copyScaledImage(sourceFile, 256);
		
		if(foundFile != null && !foundFile.isBlank()) {
			deletePrimary();
			
			primaryFile = foundFile;
			sizeRange = readDimensions();
		}
	}
	
	public final void setSecondaryFromImage(String sourceFile) {
		// Scales to 128 px and replaces the secondary file.
		String foundFile = copyScaledImage(sourceFile, 128);
		
		if(foundFile != null && !foundFile.isBlank()) {
			deleteSecondary();
			
			secondaryFile = foundFile;
		}
	}
	
	private static String copyScaledImage(String sourceFile, int maxWidth) {
		String destinationName = ".png";
		
		String originalName = sourceFile.toLowerCase();
		// The type is taken from a substring match, so "a.jpg.png" counts as JPEG. The file name
		// is a millisecond timestamp, so two copies in the same millisecond would collide.
		if(originalName.contains(".jpg"))
			destinationName = ".jpg";
		else if(originalName.contains(".gif"))
			destinationName = ".gif";

		// GIF files are copied as they are
		boolean scale = !destinationName.equals(".gif");
		destinationName = new Date().getTime() + destinationName;
		
        File source = new File(sourceFile);
        File destination = new File(ActionDefaults.getIconDirectory(), destinationName);
        
        try {
        	if(scale) {
        		BufferedImage sourceImage = ImageIO.read(source);
        		// An image already exactly maxWidth square is copied byte for byte; anything else
        		// is fitted inside maxWidth x maxWidth while keeping its aspect ratio.
        		if(sourceImage != null && sourceImage.getWidth() == maxWidth && sourceImage.getHeight() == maxWidth) {
        			Files.copy(source, destination);
        		}
        		else {
        			Thumbnails.of(sourceFile).size(maxWidth, maxWidth)
    	        	.imageType(BufferedImage.TYPE_INT_ARGB)
    	        	.toFile(destination);
        		}
        	}
        	else {
        		Files.copy(source, destination);
        	}
        }
        catch(IOException e) {
        	// An empty name tells callers the copy failed.
        	destinationName = "";
        }
        
        return destinationName;
	}
	
	/**
	 * Creates a secondary icon with dynamic components drawn on it.
	 */
	public final void render() {
		if(items == null || items.size() <= 0)
			return;
		
		Image refImage = new Image(new File(getPrimaryPath()).toURI().toString());
		int imgWidth = (int)refImage.getWidth();
		int imgHeight = (int)refImage.getHeight();
		WritableImage writeImage = new WritableImage(imgWidth, imgHeight);
		writeImage = ImageDecoder.toWritableImage(refImage);
		
		for(IconEntry item : items)
			item.draw(writeImage, refImage);
		
		if(secondaryFile == null || secondaryFile.isBlank()) {
			Random rand = new Random();
			// An 8-digit suffix keeps the rendered file distinct from the primary, e.g. "123.png"
			// becomes "123-v12345678.png". A primary that is neither .png nor .jpg (a GIF) gets
			// the suffix and ".png" added, so the PNG data never overwrites it.
			String variation = "-v" + rand.nextInt(10000000, 99999999);
			
			secondaryFile = primaryFile.replace(".png", variation + ".png");
			secondaryFile = secondaryFile.replace(".jpg", variation + "x.jpg");
			if (secondaryFile.equals(primaryFile)) secondaryFile = primaryFile + variation + ".png";
		}
	
		BufferedImage bImage = SwingFXUtils.fromFXImage(writeImage, null);
		File newFile = new File(ActionDefaults.getIconDirectory() + File.separator + secondaryFile);
		
		try {
			ImageIO.write(bImage, "png", newFile);
		}
		catch(IOException e) {
            Logger.getInstance().error("Icon Editor", "Recreating editted images - Could not save the edits on the image. Please restart Touch Portal fully and try again.");
		}

		// Compares height against the key and width against the value, but sizeRange stores
		// (width, height); this relies on sizeRange having been set, otherwise it throws.
		if(imgHeight > sizeRange.getKey() || imgWidth > sizeRange.getValue()) {
			try {
	        	Thumbnails.of(newFile).size(sizeRange.getKey(), sizeRange.getValue())
	        	.imageType(BufferedImage.TYPE_INT_ARGB)
	        	.toFile(newFile);
			}
			catch(IOException e) {
	            Logger.getInstance().info("Icon Editor", "Recreating editted images - Failed at resizing: " + e.getMessage());
			}
		}
	}
	
	/**
	 * The layers are compared in order; file names are compared ignoring case.
	 */
	public final boolean isSameAs(IconSet oldSet) {
		if(items.size() != oldSet.items.size())
			return false;

		for(int i=0; i < items.size(); i++) {
			IconEntry existingIcon = this.items.get(i);
			if(!existingIcon.isSameAs(oldSet.items.get(i)))
				return false;
		}
		
		return primaryFile.equalsIgnoreCase(oldSet.primaryFile)
			&& items.size() == oldSet.items.size()
			&& secondaryFile.equalsIgnoreCase(oldSet.secondaryFile);
	}
	
	public final IconSet copy() {
		IconSet newSet = new IconSet();
		
		newSet.setPrimaryName(this.primaryFile);
		newSet.secondaryFile = this.secondaryFile;
		newSet.sizeRange = this.sizeRange;
		
		if(items != null && items.size() > 0) {
	    	ArrayList<IconEntry> itemList = new ArrayList<IconEntry>();
			
			// Each layer is cloned through a JSON round trip so the copy shares no layer objects.
			for(IconEntry item : items) {
				JSONObject source = item.toJson();
				IconEntry copy = IconEntry.fromJson(source);
				
		    	itemList.add(copy);
				
			}

			newSet.setItems(itemList);
		}
		
		return newSet;
	}

	/**
	 * Forgets the file names without touching the files or the layers.
	 */
	public final void reset() {
		primaryFile = "";
		secondaryFile = "";
		sizeRange = null;
	}
	
    /**
     * A file is deleted only when no other page references it; a name is cleared only if its file
     * existed.
     */
    public final void removeUnused(String thisPageId) {
		if(!primaryFile.trim().isEmpty() && !PageManager.getInstance().isUsedElsewhere(primaryFile, thisPageId)) {
	        File existing = new File(ActionDefaults.getIconDirectory() + File.separator + primaryFile);
	        if(existing.exists()) {
	        	existing.delete();

	        	primaryFile = "";
	        	sizeRange = null;
	        }
		}

		if(!secondaryFile.trim().isEmpty() && !PageManager.getInstance().isUsedElsewhere(secondaryFile, thisPageId)) {
	        File existing = new File(ActionDefaults.getIconDirectory() + File.separator + secondaryFile);
	        if(existing.exists()) {
	        	existing.delete();

	        	secondaryFile = "";
	        }
		}
	}

	public final void duplicatePrimary() {
		String imageLocation = ActionDefaults.getIconDirectory() + File.separator + primaryFile;
		
		String fileExtension = ".png";
		
		String originalName = primaryFile.toLowerCase();
		// Unlike copyScaledImage, ".gif" wins over ".jpg" when both appear.
		if(originalName.contains(".jpg"))
			fileExtension = ".jpg";
		if(originalName.contains(".gif"))
			fileExtension = ".gif";
		
		// Copies the primary image to a new time-stamped file
		String objectId = String.valueOf(new Date().getTime()) + fileExtension;
		
        File source = new File(imageLocation);
        if(!source.exists())
        	return;
        
        File destination = new File(ActionDefaults.getIconDirectory() + File.separator + objectId);
        try {
        	Files.copy(source, destination);
        }
        catch(IOException e) {
        	return;
        }

        // The primary is switched only after the copy succeeds; sizeRange is kept because the
        // content is identical.
        primaryFile = objectId;
	}

	public final ArrayList<File> getExistingFiles() {
		ArrayList<File> itemFiles = new ArrayList<File>();

		File file1 = new File(ActionDefaults.getIconDirectory() + File.separator + primaryFile);
		if(!file1.isDirectory() && file1.exists())
			itemFiles.add(file1);

		File file2 = new File(ActionDefaults.getIconDirectory() + File.separator + secondaryFile);
		if(!file2.isDirectory() && file2.exists())
			itemFiles.add(file2);
		
		return itemFiles;
	}

	/**
	 * Reads only the image header for the first frame; a missing or unreadable file gives (0, 0).
	 */
	public final Pair<Integer, Integer> readDimensions() {
        File iconPath = new File(ActionDefaults.getIconDirectory() + File.separator + primaryFile);
        if(!iconPath.isFile())
            return new Pair<>(0, 0);

        try (ImageInputStream input = ImageIO.createImageInputStream(iconPath)) {
            if (input == null)
                return new Pair<>(0, 0);

            Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
            if (!readers.hasNext())
                return new Pair<>(0, 0);

            ImageReader reader = readers.next();
            try {
                reader.setInput(input);
                int width = reader.getWidth(0);
                int height = reader.getHeight(0);
                return new Pair<>(width, height);
            } finally {
                reader.dispose();
            }
        }
        catch(Exception e) {
            
        }

        return new Pair<>(0, 0);
    }


}
