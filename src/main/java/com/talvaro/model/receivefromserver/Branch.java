/*
 * Holds one branch's details, location and image list, plus a random number from 0 to 9 chosen
 * when the constructor runs. The image list is stored by reference, so later changes to the
 * caller's list show through here.
 */
package com.talvaro.model.receivefromserver;

import java.util.ArrayList;
import java.util.Random;

public class Branch {
	/**
	 * The constructor neither takes nor sets this flag, so it stays false unless assigned
	 * afterwards.
	 */
	public boolean active;
	public int branchId;
	public String phoneNumber;
	public String shareImage;
	public String video;
	public String videoPreview;
	public double latitude;
	public double longitude;
	public int credit;
	public String name;
	public String info1;
	public String info2;
	public String info3;
    public String address;
	public String openingHour;
	public ArrayList <BranchImage> branchImage;
	public int favouriteCount;
	public int favouriteId;
	public boolean sponsor;
	public double distance;
    /**
     * Drawn once per object from a new Random, so two branches built from the same data can still
     * differ here.
     */
    public int randomPlaceHolderNum;
	
	public Branch (int branchId, String phoneNumber, String shareImage, String video, String videoPreview, double latitude, double longitude, int credit
						,String name, String info1, String info2, String info3, String address, String openingHour, ArrayList<BranchImage> branchImage, int favouriteCount, int favouriteId, boolean sponsor, double distance) {
		this.branchId = branchId;
		this.phoneNumber = phoneNumber;
		this.shareImage = shareImage;
		this.video = video;
		this.videoPreview = videoPreview;
		this.latitude = latitude;
		this.longitude = longitude;
		this.credit = credit;
		this.name = name;
		this.info1 = info1;
		this.info2 = info2;
		this.info3 = info3;
        this.address = address;
		this.openingHour = openingHour;
		this.branchImage = branchImage;
		this.favouriteCount = favouriteCount;
		this.favouriteId = favouriteId;
		this.sponsor = sponsor;
		this.distance = distance;
        this.randomPlaceHolderNum = new Random().nextInt(10);
	}
}
