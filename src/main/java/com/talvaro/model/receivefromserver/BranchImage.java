/*
 * Holds one image reference, its creation time as a string and a flag marking it as a thumbnail.
 */
package com.talvaro.model.receivefromserver;

public class BranchImage {
	public String image;
	public String createdAt;
	public boolean thumbnailImage;
	
	public BranchImage (String image, String createdAt, boolean thumbnailImage) {
		this.image = image;
		this.createdAt = createdAt;
		this.thumbnailImage = thumbnailImage;
	}
}
