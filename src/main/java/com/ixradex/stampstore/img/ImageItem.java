/*
 * Serializable holder for one picture's id, thumbnail path, image path and selection flag.
 */
package com.ixradex.stampstore.img;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
