/*
 * Holds app-wide settings as static fields: server base URLs and endpoint paths, web page bases,
 * banner dimensions, link scheme prefixes, placeholder colours, preference key names, cipher
 * parameters and third-party IDs. The final constants never change. Several non-final fields are
 * filled in at runtime, such as server_base_url and passphaseToken in
 * TalvaRoApplication.initSettings, so code that reads them before the application starts sees
 * their initial values.
 */
package com.talvaro.helper;

public class GlobalSettings {
	public static boolean debugging=false;
	public static String debugDate="2015-03-09";
	/**
	 * This value is copied once when the class initializes, so changing debugging later leaves it
	 * unchanged.
	 */
	public static boolean debugMsg=debugging;
	/**
	 * Null until TalvaRoApplication.initSettings picks the DEV or PROD URL from debugging.
	 */
	public static String server_base_url;
    public static final String server_base_url_DEV ="http://203.0.113.10:8080/ISSAPI_2.0.1";
    public static final String server_base_url_PROD ="http://apps.example:8080/ISSAPI";
    
    public static final String shareMobileWebsite_BASE = "http://www.share.example/mobile";
    public static final String aboutUsMobileWebsite_BASE = "http://apps.example/mobile";
    
    /**
     * Each path begins with '/', and the base URLs end without one.
     */
    public static final String checkAuthGet = "/client/checkAuthGet";
    public static final String checkAuthPost = "/client/checkAuthPost";
    public static final String registration = "/client/register";
    public static final String login = "/client/login";
    public static final String addFavourite = "/client/addFavourite";
    public static final String removeFavourite = "/client/removeFavourite";
    public static final String getFavouriteList = "/client/getFavouriteList";
    public static final String getNearbyBranchList = "/merchant/getNearbyBranchList";
    public static final String getCategoryList = "/merchant/getCategoryList";
    public static final String getRollingAdvertisementList = "/advertisement/getRollingAdvertisementList";
    public static final String getFourSquare =  "/highlightPromotion/getFourSquare";
    public static final String getHighlightPromotion =  "/highlightPromotion/getHighlightPromotion";
    public static final String getLBSPromotionList = "/promotion/getLBSPromotionList";
    public static final String search = "/merchant/search";
    public static final String getBranchListByTagMasterId = "/merchant/getBranchListByTagMasterId";
    public static final String getBranchListByTagMasterIdWithGeo = "/merchant/getBranchListByTagMasterIdWithGeo";
    public static final String getBranchDetail = "/merchant/getBranchDetail";
    public static final String getBlogPostListByBlogger = "/blog/getBlogPostListByBlogger";
    public static final String getBlogPostListByVirtualCharacter = "/blog/getBlogPostListByVirtualCharacter";
    public static final String getBlogPostDetail = "/blog/getBlogPostDetail";
    public static final String getBloggerInfo = "/blog/getBloggerInfo";
    public static final String getSessionToken = "/session/getSessionToken";
    public static final String bundleICCID = "/client/bundleIccid";
    public static final String getDataUsage = "/simCard/getDataUsage";
    public static final String recharge = "/simCard/recharge";
    public static final String getGeneralInformation = "/configuration/getGeneralInformation";
    public static final String addAdvertisementImpression = "/advertisement/addAdvertisementImpression";
    public static final String getAdvertisementListByType = "/advertisement/getAdvertisementListByType";
    /**
     * Together these fix a 640:430 proportion; for example, a 1080 px width scaled by 430/640
     * gives about 726 px.
     */
    public static final float bannerImageWidth = 640;
    public static final float bannerImageHeight = 430;

    /**
     * Both the three-slash and the two-slash form of the scheme are listed.
     */
    public static String[] inAppSchemePrefix = new String[]{"talvaro:///","talvaro://"};


    /**
     * There are eleven entries, so a valid index runs from 0 to 10.
     */
    public static final int[] placeHolderColorCode = new int[]{
			  -5009976
			, -7500089
			, -7427641
			, -7487546
			, -7485538
			, -5322867
			, -3881074
			, -3754100
			, -3693683
			, -3699316
			, -3750202
			};

    public static final String hotMobPopUp1x ="talvaro_android_popup_launch";
    public static final String hotMobPopUp2x = "talvaro_android_popup_launch_2x";
    public static final String hotMobPopUp3x = "talvaro_android_popup_launch_3x";

    /**
     * TalvaRoApplication.initSettings loads this from preferences under sessionTokenTag, and it
     * stays empty when nothing is stored.
     */
    public static String passphaseToken="";
    /**
     * These key names are passed to InternalMemory; renaming one makes values saved under the old
     * name unreachable.
     */
    public static String sessionTokenTimeTag="SessionTokenTime";
    public static String sessionTokenTag="SessionToken";
    public static final String encryptionName = "AES";
    /**
     * With NoPadding, data given to this CBC cipher must already be a multiple of the 16-byte AES
     * block size, or the cipher throws.
     */
    public static final String encryptionTransform = "AES/CBC/NoPadding";
    /**
     * AES accepts keys of 16, 24 or 32 bytes, and CBC mode needs a 16-byte IV.
     */
    public static final String myKey="AES_KEY_16_BYTES";
    public static final String ivStr="AES_IV__16_BYTES";
    public static String userTag="GreeniUser";
    public static String iccidTag="GreeniICCID";
    public static String searchCoordinateTag="SearchCoordinateTag";
    public static String searchCoordinateLatitudeTag="SearchCoordinateLatitudeTag";
    public static String searchCoordinateLongitudeTag="SearchCoordinateLongitudeTag";
    public static String branchListCoordinateTag="BranchListCoordinateTag";
    public static String branchListCoordinateLatitudeTag="BranchListCoordinateLatitudeTag";
    public static String branchListCoordinateLongitudeTag="BranchListCoordinateLongitudeTag";    
    /**
     * These stay zero until assigned at runtime, so an integer division by any of them before then
     * throws.
     */
    public static int deviceWidth=0;
    public static int deviceHeight=0;
    public static int bannerHeight=0;    
    public static String favListData="favString";
    public static String userID="";   
    public static final int tencentRequestCode=2002;
    public static final String tencentAppID="YOUR_TENCENT_APP_ID";
    public static final String weiboAppID="YOUR_WEIBO_APP_ID";
    public static final String weiboAppOuthURL="https://api.weibo.com/oauth2/default.html";
    /**
     * Not final; LogActivity passes it to FlurryAgent.init and onStartSession.
     */
    public static String flurryID="YOUR_FLURRY_API_KEY";

}
