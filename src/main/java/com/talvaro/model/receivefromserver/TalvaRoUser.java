/*
 * Holds one user's profile and sign-in details as public fields, each copied from the
 * constructor's twelve arguments in declaration order.
 */
package com.talvaro.model.receivefromserver;

public class TalvaRoUser {
    public String name;
    public String phoneNumber;
    public String email;
    public int userId;
    public String registrationType;
    public String registrationId;
    /**
     * Stored as passed with public access, so any code holding this object can read or change the
     * token.
     */
    public String thirdPartyToken;
    public String dateOfBirth;
    public String gender;
    /**
     * A String, while isActive and isFirstLogin are booleans, so this flag must be read by
     * comparing its text.
     */
    public String isReceiveNews;
    public boolean isActive;
    public boolean isFirstLogin;
    
    public TalvaRoUser (String name, String phoneNumber, String email, int userId, String registrationType, String registrationId, String thirdPartyToken
    						,String dateOfBirth, String gender, String isReceiveNews, boolean isActive, boolean isFirstLogin) {
    	this.name = name;
    	this.phoneNumber = phoneNumber;
    	this.email = email;
    	this.userId = userId;
    	this.registrationType = registrationType;
    	this.registrationId = registrationId;
    	this.thirdPartyToken = thirdPartyToken;
    	this.dateOfBirth = dateOfBirth;
    	this.gender = gender;
    	this.isReceiveNews = isReceiveNews;
    	this.isActive = isActive;
    	this.isFirstLogin = isFirstLogin;
    }
}
