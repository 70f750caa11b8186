/*
 * Mutable pair of a drawable resource id and a name. PhotoWallAdapter shows the id as a grid
 * cell's image.
 */
package com.dratevik.play.entity;

/**
 * 个性图库中的头像（图片ID与名称）
 */
public class AvatarBean {

	private int imageID;
	private String imageName;

	public int getImageID() {
		return imageID;
	}

	public void setImageID(int imageID) {
		this.imageID = imageID;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
}
