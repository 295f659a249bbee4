/*
 * Decides, for an app link, which in-app or external screen to open, returning true when it
 * handled the link and false so the caller can fall back. Both public route methods funnel into
 * dispatchUrl, which checks scheme and path, reads values with extractParam, applies a login gate,
 * then picks a screen by type and, for type 1, by page. With an advertisement, image and video
 * pages open the splash ad screens on a modified copy from withImage or withVideo; without one,
 * plain full-screen viewers open. openHttpLink and openContactLink separately handle web and
 * mailto/tel links.
 */
package com.talvaro.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.talvaro.api.model.Advertisement;
import com.talvaro.main.FullScreenImageActivity;
import com.talvaro.main.FullScreenVideoActivity;
import com.talvaro.main.InternalBrowserActivity;
import com.talvaro.main.advertisement.SplashADImageActivity;
import com.talvaro.main.advertisement.SplashADVideoActivity;
import com.talvaro.main.blog.BlogDetailActivity;
import com.talvaro.main.blog.BloggerBlogListActivity;
import com.talvaro.main.blog.VCBlogListActivity;
import com.talvaro.main.branch.BranchDetailActivity;
import com.talvaro.main.branch.BranchListActivity;
import com.talvaro.main.home.MainMenuActivity;
import com.talvaro.main.login.GuestLoginActivity;
import com.talvaro.main.simcard.DataUsageActivity;
import com.talvaro.main.simcard.RenewICCIDActivity;

/**
 * Routes "talvaro" scheme links with the path /redirect and quoted
 * parameters (type='..', page='..', val='..') to the matching in-app screen.
 */
public class UrlSchemeRouter {

    /**
     * Routes the advertisement's own link, carrying the ad and its analytics strings so image and
     * video pages open the splash ad screens.
     */
    public static boolean routeAdvertisement(Activity activity, Advertisement advertisement,
                                             String categoryLog, String labelLog, String valueLog,
                                             String screenContentLog, String screenName) {
        return dispatchUrl(activity, advertisement.link, advertisement,
                categoryLog, labelLog, valueLog, screenContentLog, screenName);
    }

    /**
     * Routes a bare link with a null advertisement and empty log strings, so image and video pages
     * fall back to the plain full-screen viewers.
     */
    public static boolean routeUrl(Activity activity, String url) {
        return dispatchUrl(activity, url, null, "", "", "", "", "");
    }

    private static boolean dispatchUrl(Activity activity, String url, Advertisement advertisement,
                                       String categoryLog, String labelLog, String valueLog,
                                       String screenContentLog, String screenName) {
        if (activity == null || url == null) return false;

        Uri uri = Uri.parse(url);
        Log.e("UrlSchemeRouter", "url: " + url + " scheme: " + uri.getScheme() + " host: " + uri.getHost() + " authority: " + uri.getAuthority() + " path: " + uri.getPath() );
        Log.e("UrlSchemeRouter", "advertisement exists: " + (advertisement != null) + " categoryLog: " + categoryLog + " labelLog: " + labelLog + " valueLog: " + valueLog);

        if (uri.getScheme() == null || !uri.getScheme().equals("talvaro")) return false;

        if (uri.getPath() == null || !uri.getPath().equals("/redirect")) return false;

        // An absent value comes back as an empty string, never null, so the equals checks below
        // cannot see null.
        String linkUrl = extractParam(url, "url");
        String type = extractParam(url, "type");
        String page = extractParam(url, "page");
        String val = extractParam(url, "val");
        String word = extractParam(url, "word");
        String memberonly = extractParam(url, "memberonly");

        Log.e("UrlSchemeRouter", "type: " + type + " page: " + page + " val: " + val + " word: " + word + " url: " + linkUrl + " memberonly: " + memberonly);

        // With memberonly='1' and no logged-in user, the guest login screen opens instead of the
        // target and true is still returned, so the link counts as handled.
        if (memberonly.equals("1"))
        {
            if (!UserSession.getInstance(activity).isLoggedIn())
            {
                activity.startActivity(new Intent(activity, GuestLoginActivity.class));
                return true;
            }
        }


        // Types 2 and 3 both open the internal browser on the url value and pass the member-only
        // flag through; they differ only in the fourth argument, false here and true for type 3.
        if (type.equals("2")) {
            InternalBrowserActivity.openInternalBrowser(activity, linkUrl, advertisement, false, memberonly.equals("1"));
            return true;
        } else if (type.equals("3")) {
            InternalBrowserActivity.openInternalBrowser(activity, linkUrl, advertisement, true, memberonly.equals("1"));
            return true;
        } else if (type.equals("4")) {
            String redirectUrl = linkUrl.startsWith("http://") || linkUrl.startsWith("https://") ? linkUrl : "http://" + linkUrl;
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)));
            return true;
        } else if (type.equals("1")) {
            // Id pages fall through to the next test when val is empty, ending in false if nothing
            // else matches; a non-empty, non-numeric val makes Integer.parseInt throw
            // NumberFormatException out of this method.
            if (page.equals("branchDetail") && !val.equals("")) {
                Intent branchDetailIntent = new Intent(activity, BranchDetailActivity.class);
                branchDetailIntent.putExtra("branchId", Integer.parseInt(val));
                branchDetailIntent.putExtra("catID", word);
                activity.startActivity(branchDetailIntent);
                return true;
            } else if (page.equals("blogDetail") && !val.equals("")) {
                Intent blogDetailIntent = new Intent(activity, BlogDetailActivity.class);
                blogDetailIntent.putExtra("blogPostId", Integer.parseInt(val));
                activity.startActivity(blogDetailIntent);
                return true;
            } else if (page.equals("search")) {
                BranchListActivity.startSearch(activity, word, -1, -1);
                return true;
            } else if (page.equals("branchList")) {
                // Unlike the id pages there is no empty check here, so an empty val reaches
                // startCategory as is.
                BranchListActivity.startCategory(activity, val);
                return true;
            } else if (page.equals("blogList") && !val.equals("")) {
                Intent blogListIntent = new Intent(activity, VCBlogListActivity.class);
                blogListIntent.putExtra("virtualCharacterMasterId", val);
                activity.startActivity(blogListIntent);
                return true;
            } else if (page.equals("blogger") && !val.equals("")) {
                Intent bloggerIntent = new Intent(activity, BloggerBlogListActivity.class);
                bloggerIntent.putExtra("bloggerId", Integer.parseInt(val));
                bloggerIntent.putExtra("title", "");
                activity.startActivity(bloggerIntent);
                return true;
            } else if (page.equals("image")) {
                // With an advertisement, val becomes the image URL of a fresh copy whose link is
                // the url value; the passed advertisement itself is not modified.
                if (advertisement != null) {
                    SplashADImageActivity.start(activity, withImage(advertisement, val, linkUrl),
                            categoryLog, labelLog, valueLog, screenContentLog, screenName);
                } else {
                    FullScreenImageActivity.openFullScreenImage(activity, val, linkUrl);
                }
                return true;
            } else if (page.equals("video")) {
                if (advertisement != null){
                    Advertisement redirectVideo = withVideo(advertisement, val, linkUrl);
                    // The splash video screen receives only the first three log strings;
                    // screenContentLog and screenName stop here.
                    SplashADVideoActivity.start(activity, redirectVideo,
                            categoryLog, labelLog, valueLog);
                } else {
                    FullScreenVideoActivity.openFullScreenVideo(activity, val);
                }
                return true;
            } else if (page.equals("dataUsage")) {
                activity.startActivity(new Intent(activity, DataUsageActivity.class));
                return true;
            } else if (page.equals("iccidRenew")) {
                activity.startActivity(new Intent(activity, RenewICCIDActivity.class));
                return true;
            } else if (page.equals("mainmenu")) {
                activity.startActivity(new Intent(activity, MainMenuActivity.class));
                return true;
            } else if (page.equals("nearByShops")) {
                BranchListActivity.startNearby(activity, -1.0, -1.0);
                return true;
            }
        }

        // Reached for an unknown type, an unknown page, or an id page with an empty val.
        return false;
    }

    // Copies the advertisement with the given image URL and link.
    private static Advertisement withImage(Advertisement source, String imageUrl, String link) {
        // Builds a new Advertisement and copies the nine fields below; any field not listed keeps
        // its default, and only image and link differ from the source.
        Advertisement result = new Advertisement();
        result.adid = source.adid;
        result.name = source.name;
        result.image = imageUrl;
        result.bucket = source.bucket;
        result.credit = source.credit;
        result.link = link;
        result.regionCode = source.regionCode;
        result.video = source.video;
        result.orderNumber = source.orderNumber;
        return result;
    }

    /**
     * Same copy as withImage, but keeps the source image and replaces video and link instead.
     */
    private static Advertisement withVideo(Advertisement source, String videoUrl, String link) {
        Advertisement result = new Advertisement();
        result.adid = source.adid;
        result.name = source.name;
        result.image = source.image;
        result.bucket = source.bucket;
        result.credit = source.credit;
        result.link = link;
        result.regionCode = source.regionCode;
        result.video = videoUrl;
        result.orderNumber = source.orderNumber;
        return result;
    }

    /**
     * Finds the first occurrence of name=' anywhere in the raw string by plain substring search,
     * not query parsing, and returns the text up to the next single quote. Example: with
     * page='search'&word='tea', asking for word returns tea; a name not present returns an empty
     * string.
     */
    private static String extractParam(String url, String paramName) {
        String param = paramName + "='";
        String paramValue = "";
        if (url.contains(param)) {
            int paramStartIndex = url.indexOf(param) + param.length();
            paramValue = url.substring(paramStartIndex);
            int paramEndIndex = paramValue.indexOf("'");
            paramValue = paramValue.substring(0, paramEndIndex);
        }
        return paramValue;
    }

    public static boolean openHttpLink(Activity activity, String url) {
        boolean success = false;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            InternalBrowserActivity.openInternalBrowser(activity, url, null, false, false);
            success = true;
        }
        return success;
    }

    /**
     * Hands mailto: and tel: links to an external app; any exception from startActivity, such as
     * no app for the scheme, is printed and reported as false.
     */
    public static boolean openContactLink(Activity activity, String url) {
        boolean success = false;
        if (url.startsWith("mailto:") || url.startsWith("tel:")) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }
}
