/*
 * Enumerates fixed labels for logging ad types, ad locations and click actions; each constant
 * carries one display string set by the private constructor and read through getVal. The constants
 * fall into groups by prefix: Type_, Location_ and OnClickAction_.
 */
package com.talvaro.model.receivefromserver;

public enum FlurryLog {

    //AdLists
    Type_AdBannerSmall("Ad Banner (Small)"), Type_AdBannerMedium("Ad Banner (Medium)"), Type_AdBannerLarge("Ad Banner (Full Screen)"), Type_HighlightPromotion("Highlight Promotion"),
    Type_SponsorBanner("Sponsor Banner"), Type_CircularBanner("Circular Banner"),

    //Location to show AD
    Location_HomePage("Home Page"), Location_BranchList("Branch List View"), Location_BloggerPost("Blogger Post List View"), Location_BranchDetail("Branch Detail View"),
    Location_BloggerPostDetail("Blogger Post Detail View"), Location_Search("Search View"), Location_SearchResult("Search Result View"),
    Location_DataUsage("Data Usage View"), Location_Language("Language View"),

    //onClick Action

    //Home Page
    OnClickAction_Search("Search Keyword"), OnClickAction_TravelPromotion("Recent Pick Button"), OnClickAction_iSimBlog("iSim Blog Button"),
    OnClickAction_Category("Category Button"), OnClickAction_BlogPost("BlogPost"), OnClickAction_Branch("Branch"),

    //Side Menu
    OnClickAction_SideMenu_Home("Side Menu Button - Home"), OnClickAction_SideMenu_RenewICCID("Side Menu Button - Renew ICCID"),
    OnClickAction_SideMenu_iSimBlog("Side Menu Button - iSim Blog"), OnClickAction_SideMenu_QRPromotion("Side Menu Button - QR Promotion"),
    OnClickAction_SideMenu_Favourite("Side Menu Button - Favourite"), OnClickAction_SideMenu_NearByPromotion("Side Menu Button - NearBy Promotion"),
    OnClickAction_SideMenu_CommonContacts("Side Menu Button - Common Contacts"), OnClickAction_SideMenu_Language("Side Menu Button - Language"),
    OnClickAction_SideMenu_Version("Side Menu Button - Version"), OnClickAction_SideMenu_AboutUs("Side Menu Button - About Us"),
    OnClickAction_SideMenu_Logout("Side Menu Button - Logout"),

    //Advertisement
    OnClickAction_Advertisement_AdBannerSmall("Ad Banner (Small)"), OnClickAction_Advertisement_AdBannerMedium("Ad Banner (Medium)"),
    OnClickAction_Advertisement_AdBannerLarge("Ad Banner (Full Screen)"), OnClickAction_Advertisement_HighlightPromotion("Highlight Promotion"),
    OnClickAction_Advertisement_SponsorBanner("Sponsor Banner"), OnClickAction_Advertisement_CircularBanner("Circular Banner"),

    //Data Usage View
    OnClickAction_DataUsage("Data Usage Button"),

    /**
     * Ends the constant list; the comma before it is legal, so a new constant can be appended
     * above without editing the previous line.
     */
    ;

    /**
     * Never reassigned after construction, so each constant's label stays fixed for the whole run.
     */
    private String val;

    private FlurryLog(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
