/*
 * Builds the app's HTTP calls to several backend services as static methods, each turning its
 * arguments into a form body or a URL path. The result goes, with a response class and a
 * ResponseCallback, to one of the inherited senders: sendBodyRequest, sendSignedBodyRequest or
 * sendRequest. Base URLs come from getMsiUrl, getApiUrl, getAaiUrl and getIbxUrl, and URL-only and
 * signed calls also pass that base URL as a separate argument. Two private helpers shape the
 * input: nullToEmpty turns null form values into empty strings, and fillUrlTemplate fills {name}
 * placeholders in path templates. The class declares no fields, so no state carries from one call
 * to the next and nothing here requires an order of calls.
 */
package com.talvaro.helper;

import android.content.Context;
import android.support.v4.util.Pair;

import com.talvaro.api.response.AckResponse;
import com.talvaro.api.response.ActionResponse;
import com.talvaro.api.response.AdvertisementResponse;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.api.response.BlogPostListResponse;
import com.talvaro.api.response.BlogPostResponse;
import com.talvaro.api.response.BlogPostSearchResponse;
import com.talvaro.api.response.BloggerResponse;
import com.talvaro.api.response.BookmarkListResponse;
import com.talvaro.api.response.BranchCategoryResponse;
import com.talvaro.api.response.BranchListResponse;
import com.talvaro.api.response.BranchPagedResponse;
import com.talvaro.api.response.BranchResponse;
import com.talvaro.api.response.CardResponse;
import com.talvaro.api.response.CodeResponse;
import com.talvaro.api.response.ConfigResponse;
import com.talvaro.api.response.CountResponse;
import com.talvaro.api.response.CountryCodeListResponse;
import com.talvaro.api.response.DataPlanResponse;
import com.talvaro.api.response.EmptyResponse;
import com.talvaro.api.response.ImageListResponse;
import com.talvaro.api.response.InboxResponse;
import com.talvaro.api.response.LoginResponse;
import com.talvaro.api.response.MemberResponse;
import com.talvaro.api.response.MemberStatusResponse;
import com.talvaro.api.response.MemberVerificationResponse;
import com.talvaro.api.response.MenuResponse;
import com.talvaro.api.response.MessageResponse;
import com.talvaro.api.response.NationListResponse;
import com.talvaro.api.response.PrimaryImageListResponse;
import com.talvaro.api.response.ProfileResponse;
import com.talvaro.api.response.SimValidationResponse;
import com.talvaro.api.response.SocialLoginRequest;
import com.talvaro.api.response.StateListResponse;
import com.talvaro.api.response.StatusResponse;
import com.talvaro.api.response.StringResponse;
import com.talvaro.api.response.TextResponse;
import com.talvaro.api.response.ValueResponse;
import com.talvaro.api.response.WeatherResponse;
import com.talvaro.api.response.ZoneListResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method is static, and each public one builds its own form or URL and ends in exactly one
 * send call, so no request depends on another having run first.
 */
public class ApiClient extends NetworkHelper {

  /**
   * Used on nearly every form value so that a null argument still produces the field, carrying an
   * empty value, rather than a null; the guarded fields elsewhere are left out entirely instead.
   */
  private static String nullToEmpty(String value) {
    return value == null ? "" : value;
  }

  /**
   * Sends email, language and the fixed verTypeCode "F" to /v1/vappusr/. The four verification
   * methods below post to this same URL and parse the same MemberVerificationResponse, so the form
   * contents are the only difference between these requests.
   */
  public static void sendEmailVerification(Context cxt, String email, String languageCode,
      final ResponseCallback callback) {
    // email must not be null: toLowerCase runs before nullToEmpty and would throw a
    // NullPointerException. The same holds in the next four methods and in registerByEmail.
    email = email.toLowerCase();

    final okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("email", nullToEmpty(email));
    body.add("languageCode", nullToEmpty(languageCode));
    body.add("verTypeCode", "F");

    sendBodyRequest(cxt, getMsiUrl() + "/v1/vappusr/", body, true,
        MemberVerificationResponse.class, callback);
  }

  /**
   * Same request as sendEmailVerification plus the code in the vcode field; verTypeCode stays "F".
   */
  public static void confirmEmailVerification(Context cxt, String email, String languageCode, String verificationCode,
      final ResponseCallback callback) {
    email = email.toLowerCase();

    final okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("email", nullToEmpty(email));
    body.add("languageCode", nullToEmpty(languageCode));
    body.add("vcode", nullToEmpty(verificationCode));
    body.add("verTypeCode", "F");

    sendBodyRequest(cxt, getMsiUrl() + "/v1/vappusr/", body, true,
        MemberVerificationResponse.class, callback);
  }

  /**
   * Unlike the two methods above, the caller chooses verTypeCode, and the new password travels in
   * the password field.
   */
  public static void resetPassword(Context cxt, String email, String languageCode, String newPassword, String verTypeCode,
      final ResponseCallback callback) {
    email = email.toLowerCase();

    final okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("email", nullToEmpty(email));
    body.add("languageCode", nullToEmpty(languageCode));
    body.add("password", nullToEmpty(newPassword));
    body.add("verTypeCode", nullToEmpty(verTypeCode));

    sendBodyRequest(cxt, getMsiUrl() + "/v1/vappusr/", body, true,
        MemberVerificationResponse.class, callback);
  }

  /**
   * Like sendEmailVerification, but with a caller-chosen verTypeCode and no code field.
   */
  public static void sendVerificationCode(Context cxt, String email, String languageCode, String verTypeCode,
      final ResponseCallback callback) {
    email = email.toLowerCase();

    final okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("email", nullToEmpty(email));
    body.add("languageCode", nullToEmpty(languageCode));
    body.add("verTypeCode", nullToEmpty(verTypeCode));

    sendBodyRequest(cxt, getMsiUrl() + "/v1/vappusr/", body, true,
        MemberVerificationResponse.class, callback);
  }

  /**
   * Parameter order differs from confirmEmailVerification: the code comes before languageCode
   * here, so swapped arguments would send the language as vcode.
   */
  public static void confirmVerificationCode(Context cxt, String email, String verificationCode, String languageCode,
      String verTypeCode, final ResponseCallback callback) {
    email = email.toLowerCase();

    final okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("email", nullToEmpty(email));
    body.add("vcode", nullToEmpty(verificationCode));
    body.add("verTypeCode", nullToEmpty(verTypeCode));
    body.add("languageCode", nullToEmpty(languageCode));

    sendBodyRequest(cxt, getMsiUrl() + "/v1/vappusr/", body, true,
        MemberVerificationResponse.class, callback);
  }

  /**
   * Registers against getApiUrl, not the getMsiUrl used by registerMember, and expects a
   * MemberResponse rather than a MemberStatusResponse.
   */
  public static void registerByEmail(Context cxt, String email, String password, boolean isReceiveNews,
      String deviceToken, String pushType, String userId, String languageCode, final ResponseCallback callback) {
    email = email.toLowerCase();

    final okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("email", nullToEmpty(email));
    body.add("password", nullToEmpty(password));
    // The boolean is sent as its text, "true" or "false".
    body.add("isReceiveNews", "" + isReceiveNews);
    body.add("registrationType", "email");
    body.add("pushToken", nullToEmpty(deviceToken));
    body.add("pushType", nullToEmpty(pushType));
    // deviceType is the fixed string "1" here, while updateDeviceProfile sends "android".
    body.add("deviceType", "1");
    // userID is added only for pushType "B"; for any other or null pushType the field is absent,
    // not empty. Testing pushType for null first keeps equals from being called on null.
    if (pushType != null && pushType.equals("B")) {
      body.add("userID", nullToEmpty(userId));
    }
    body.add("languageCode", nullToEmpty(languageCode));

    sendBodyRequest(cxt, getApiUrl() + "/v1/register/", body, true,
        MemberResponse.class, callback);
  }

  /**
   * Sends the full profile to /v1/register/ on getMsiUrl. email is sent as given, without the
   * lowercasing that registerByEmail applies, and a null email becomes "".
   */
  public static void registerMember(Context cxt, String surname, String givename, String email, String password,
      String title, String dateOfBirth, String mobileNumber, String address1, String address2, String stateCode,
      String countryCode, String travelDocId, String nationCode, String mobileCountryCode, String knowIsim,
      boolean isReceiveNews, String languageCode, final ResponseCallback callback) {

    final okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("surname", nullToEmpty(surname));
    body.add("givename", nullToEmpty(givename));
    body.add("email", nullToEmpty(email));
    body.add("password", nullToEmpty(password));
    // title goes through nullToEmpty, so a null title is sent as "".
    body.add("title", nullToEmpty(title));
    // Dates longer than four characters give both fields, the year being the first four
    // characters: "1990-05-12" gives yearOfBirth "1990". Shorter input, for example just "1990",
    // is sent only as yearOfBirth. A null date also takes this branch and is sent as "".
    if (nullToEmpty(dateOfBirth).length() > 4) {
      body.add("dateOfBirth", dateOfBirth);
      body.add("yearOfBirth", dateOfBirth.substring(0, 4));
    } else {
      body.add("yearOfBirth", nullToEmpty(dateOfBirth));
    }

    // Each optional field from here to knowIsim is added only when non-null and non-empty, so a
    // blank value leaves the field out rather than sending "". The nullToEmpty inside is then a
    // no-op.
    if(mobileNumber != null && !mobileNumber.equals("")) {
      body.add("mobile", nullToEmpty(mobileNumber));
    }
    if(address1 != null && !address1.equals("")) {
      body.add("address1", nullToEmpty(address1));
    }
    if(countryCode != null && !countryCode.equals("")) {
      body.add("countryCode", nullToEmpty(countryCode));
    }
    if(address2 != null && !address2.equals("")) {
      body.add("address2", nullToEmpty(address2));
    }
    if(stateCode != null && !stateCode.equals("")) {
      body.add("stateCode", nullToEmpty(stateCode));
    }
    if(travelDocId != null && !travelDocId.equals("")) {
      body.add("travelDocId", nullToEmpty(travelDocId));
    }
    if(nationCode != null && !nationCode.equals("")) {
      body.add("nationCode", nullToEmpty(nationCode));
    }
    if(mobileCountryCode != null && !mobileCountryCode.equals("")) {
      body.add("mobileCountryCode", nullToEmpty(mobileCountryCode));
    }
    if(knowIsim != null && !knowIsim.equals("")) {
      body.add("knowIsim", nullToEmpty(knowIsim));
    }

    // isReceiveNews and languageCode are always sent, after the optional fields.
    body.add("isReceiveNews", "" + isReceiveNews);
    body.add("languageCode", nullToEmpty(languageCode));

    sendBodyRequest(cxt, getMsiUrl() + "/v1/register/", body, true,
            MemberStatusResponse.class, callback);
  }

  /**
   * No lowercasing here, so the email goes out with the case the caller passed, and a null email
   * becomes "".
   */
  public static void loginByEmail(Context cxt, String email, String password, String languageCode,
      final ResponseCallback callback) {
    final okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("email", nullToEmpty(email));
    // A null or empty password is replaced by the two-character text '' (two single quotes), so
    // the password field is never empty.
    if (password != null && !password.equals("")) {
      body.add("password", nullToEmpty(password));
    } else {
      body.add("password", "''");
    }
    // "EM" marks this as the email login; loginBySocial posts to the same /v1/login/ with the
    // caller's loginType instead.
    body.add("loginType", "EM");
    body.add("languageCode", nullToEmpty(languageCode));

    sendBodyRequest(cxt, getMsiUrl() + "/v1/login/", body, true, MemberResponse.class,
        callback);
  }

  /**
   * Sends uid and display name with the caller's loginType; there is no password field.
   */
  public static void loginBySocial(Context cxt, String loginType, String uid, String name, String languageCode,
      final ResponseCallback callback) {
    final okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("loginType", nullToEmpty(loginType));
    body.add("uid", nullToEmpty(uid));
    body.add("username", nullToEmpty(name));
    body.add("languageCode", nullToEmpty(languageCode));
    sendBodyRequest(cxt, getMsiUrl() + "/v1/login/", body, true, MemberResponse.class,
            callback);
  }

  /**
   * Posts through sendSignedBodyRequest with getMsiUrl as an extra base argument, unlike the plain
   * body requests around it; mid goes in the body, not the URL.
   */
  public static void updateDeviceProfile(Context cxt, String languageCode, String devicePushToken,
                                         String pushType, String userID, String regionCode,
                                         String mid, final ResponseCallback callback) {
    final okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("languageCode", nullToEmpty(languageCode));
    body.add("deviceToken", nullToEmpty(devicePushToken));
    body.add("pushType", nullToEmpty(pushType));
    body.add("regionCode", nullToEmpty(regionCode));
    body.add("deviceType", "android");

    // mid is left out when null or exactly "-9999"; any other value, including "", is sent.
    if (mid != null && !mid.equals("-9999")) {
      body.add("mid", nullToEmpty(mid));
    }

    // Only null leaves userId out; an empty string is still sent as an empty field.
    if (userID != null) {
      body.add("userId", nullToEmpty(userID));
    }

    sendSignedBodyRequest(cxt, getMsiUrl() + "/v1/updateDeviceProfile/", body, true,
        getMsiUrl(), BaseResponse.class, callback);
  }

  /**
   * Sends the social identity together with member mid; socialType goes out under the field name
   * snsTypeCode.
   */
  public static void bindSocialAccount(Context cxt, String languageCode, String uid, String name,
                                       String mid, String socialType, final ResponseCallback callback) {
    final okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("languageCode", nullToEmpty(languageCode));
    body.add("snsTypeCode", nullToEmpty(socialType));
    body.add("uid", nullToEmpty(uid));
    body.add("username", nullToEmpty(name));
    body.add("mid", nullToEmpty(mid));
    sendBodyRequest(cxt, getMsiUrl() + "/v1/bundleSns/", body, true, CodeResponse.class,
            callback);
  }

  /**
   * creditAmount is passed on as text, unchanged; no numeric check happens here.
   */
  public static void topUpCredit(Context cxt, String mid, String regionCode, String creditAmount,
                                 String adid, String languageCode, final ResponseCallback callback) {

    final okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("credit", nullToEmpty(creditAmount));
    body.add("mid", nullToEmpty(mid));
    body.add("adid", nullToEmpty(adid));
    body.add("languageCode", nullToEmpty(languageCode));
    body.add("regionCode", nullToEmpty(regionCode));

    sendBodyRequest(cxt, getMsiUrl() + "/v1/topup/", body, true,
        BaseResponse.class, callback);
  }

  /**
   * Filters travel as form fields; cateId and areaId go into fields whose names end in Json and
   * are passed through unchanged.
   */
  public static void searchBranches(Context cxt, String languageCode, String keyword,
                                    String cateId, String districtId, String areaId, String page, String regionCode,
                                    double latitude, double longitude, final ResponseCallback callback) {
    final okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("keyword", nullToEmpty(keyword));
    body.add("languageCode", nullToEmpty(languageCode));
    body.add("categoryMasterIdJson", nullToEmpty(cateId));
    body.add("districtId", nullToEmpty(districtId));
    body.add("areaMasterIdJson", nullToEmpty(areaId));
    body.add("page", nullToEmpty(page));
    body.add("regionCode", nullToEmpty(regionCode));
    // Doubles become text through string concatenation, e.g. 22.3 gives "22.3" and 0 gives "0.0".
    body.add("latitude", latitude + "");
    body.add("longitude", longitude + "");
    sendBodyRequest(cxt, getApiUrl() + "/v40/branches/", body, true,
            BranchListResponse.class, callback);
  }

  /**
   * mid and sid are joined into the path as given; a null becomes the text "null" in the URL.
   */
  public static void getPersonalInfo(Context cxt, String mid, String sid,
                                     final ResponseCallback callback) {
    sendRequest(cxt, getMsiUrl() + "/v1/getPersonalInfo/" + mid + "/" + sid + "/", true,
            getMsiUrl(), ProfileResponse.class, callback);
  }

  /**
   * Builds one of three URL shapes depending on which coordinates are null.
   */
  public static void getWeather(Context cxt, String latitude, String longitude, String languageCode,
      final ResponseCallback callback) {
    String locationUrl = null;
    // Only space characters are stripped, e.g. " 22.3 " becomes "22.3"; tabs and other whitespace
    // stay.
    if (latitude != null && latitude.length() > 0) {
      latitude = latitude.replaceAll("[ ]", "");
    }
    if (longitude != null && longitude.length() > 0) {
      longitude = longitude.replaceAll("[ ]", "");
    }
    // With latitude "22.3", longitude "114.1" and language "en" the path ends
    // /weatherinfo/en/22.3/114.1/. A null longitude drops the last segment, and a null latitude
    // drops both, even when a longitude was given.
    if (latitude != null && longitude != null) {
      locationUrl =
          getApiUrl() + "/weatherinfo/" + languageCode + "/" + latitude + "/" + longitude
              + "/";
    } else if (latitude != null) {
      locationUrl = getApiUrl() + "/weatherinfo/" + languageCode + "/" + latitude + "/";
    } else {
      locationUrl = getApiUrl() + "/weatherinfo/" + languageCode + "/";
    }
    sendRequest(cxt, locationUrl, true, getApiUrl(), WeatherResponse.class, callback);
  }

  /**
   * Values reach the path through fillUrlTemplate, so a null languageCode or regionCode would be
   * passed to String.replace as null and throw.
   */
  public static void getNearbyBranches(Context cxt, String languageCode, String regionCode,
                                       double latitude, double longitude, final ResponseCallback callback) {
    final Map<String, String> parameters = new HashMap<String, String>();
    parameters.put("languageCode", languageCode);
    parameters.put("latitude", latitude + "");
    parameters.put("longitude", longitude + "");
    parameters.put("regionCode", regionCode);
    String url =
        getApiUrl() + "/v40/branches/nearby/{latitude}/{longitude}/{languageCode}/{regionCode}/";
    url = fillUrlTemplate(url, parameters);
    sendRequest(cxt, url, true, getApiUrl(), BranchPagedResponse.class, callback);
  }

  /**
   * All six keys have a placeholder, and page is the last path segment, e.g. page "2" ends the URL
   * with /2/.
   */
  public static void getBranchesByCategory(Context cxt, String languageCode, String regionCode,
                                           String categoryId, double latitude, double longitude, String page, final ResponseCallback callback) {
    final Map<String, String> parameters = new HashMap<String, String>();
    parameters.put("languageCode", languageCode);
    parameters.put("latitude", latitude + "");
    parameters.put("longitude", longitude + "");
    parameters.put("page", page);
    parameters.put("regionCode", regionCode);
    parameters.put("catId", categoryId);
    String url =
            getApiUrl() + "/v40/branches/category/{catId}/{latitude}/{longitude}/{languageCode}/{regionCode}/{page}/";
    url = fillUrlTemplate(url, parameters);
    sendRequest(cxt, url, true, getApiUrl(), BranchCategoryResponse.class, callback);
  }

  public static void getMainButtons(Context cxt, String languageCode, String regionCode, final ResponseCallback callback) {
    final Map<String, String> parameters = new HashMap<String, String>();
    parameters.put("languageCode", languageCode);
    parameters.put("regionCode", regionCode);
    String url = getApiUrl() + "/v40/mainbuttons/{languageCode}/{regionCode}/";
    url = fillUrlTemplate(url, parameters);
    sendRequest(cxt, url, true, getApiUrl(), MenuResponse.class, callback);
  }

  public static void getBlogPostsByVirtualCharacterTag(Context cxt, String languageCode, String regionCode,
      String vcId, String tagId, String page, final ResponseCallback callback) {

    final Map<String, String> parameters = new HashMap<String, String>();
    parameters.put("languageCode", languageCode);
    parameters.put("virtualCharacterId", vcId);
    parameters.put("tagId", tagId);
    parameters.put("regionCode", regionCode);
    String url = getApiUrl() + "/v40/blog/posts/vc/{virtualCharacterId}/tag/{tagId}/{languageCode}/{regionCode}/";
    url = fillUrlTemplate(url, parameters);

    sendRequest(cxt, url, true, getApiUrl(),
        BlogPostListResponse.class, callback);
  }

  /**
   * sortingMethodId sits between bloggerId and languageCode in the path; this template has no
   * region segment.
   */
  public static void getBloggerPosts(Context cxt, String languageCode, String bloggerId,
      String sortingMethodId, final ResponseCallback callback) {

    final Map<String, String> parameters = new HashMap<String, String>();
    parameters.put("languageCode", languageCode);
    parameters.put("sortingMethod", sortingMethodId);
    parameters.put("bloggerId", bloggerId);
    String url = getApiUrl() + "/v40/blog/posts/blogger/{bloggerId}/{sortingMethod}/{languageCode}/";
    url = fillUrlTemplate(url, parameters);

    sendRequest(cxt, url, true, getApiUrl(),
            BlogPostSearchResponse.class, callback);
  }

  /**
   * Blogger and virtual character ids both fill the path, followed by language and region.
   */
  public static void getBloggerVirtualCharacterPosts(Context cxt, String languageCode, String regionCode,
      String bloggerId, String virtualCharacterId, final ResponseCallback callback) {

    final Map<String, String> parameters = new HashMap<String, String>();
    parameters.put("languageCode", languageCode);
    parameters.put("regionCode", regionCode);
    parameters.put("bloggerId", bloggerId);
    parameters.put("virtualCharacterId", virtualCharacterId);
    String url = getApiUrl() + "/v40/blog/blogger/{bloggerId}/vc/{virtualCharacterId}/{languageCode}/{regionCode}/";
    url = fillUrlTemplate(url, parameters);

    sendRequest(cxt, url, true, getApiUrl(),
        BloggerResponse.class, callback);
  }

  public static void getBlogPost(Context cxt, String languageCode, String blogPostId, String regionCode,
                                 final ResponseCallback callback) {

    final Map<String, String> parameters = new HashMap<String, String>();
    parameters.put("languageCode", languageCode);
    parameters.put("blogPostId", blogPostId);
    String regionUrl = getApiUrl() + "/v40/blog/post/{blogPostId}/{languageCode}/";
    String url = fillUrlTemplate(regionUrl, parameters);

    sendRequest(cxt, url, true, getApiUrl(),
            BlogPostResponse.class, callback);
  }

  /**
   * catId chooses between two path templates.
   */
  public static void getBranchDetail(Context cxt, String languageCode, String catId, String branchId,
                                     String regionCode, final ResponseCallback callback) {
    final Map<String, String> parameters = new HashMap<String, String>();
    parameters.put("languageCode", languageCode);
    parameters.put("branchId", branchId);
    String url;
    // catId null, "" or "0" all mean no category: with branchId "7", catId "0" and language "en"
    // the URL ends /v40/branch/7/en/, while catId "3" gives /v40/branch/7/category/3/en/. catId is
    // only put in the map on the category branch, where the template has its placeholder.
    if (catId != null && !catId.equals("") && !catId.equals("0")) {
      parameters.put("catId", catId);
      url = getApiUrl() + "/v40/branch/{branchId}/category/{catId}/{languageCode}/";
    } else {
      url = getApiUrl() + "/v40/branch/{branchId}/{languageCode}/";
    }
    String regionUrl = fillUrlTemplate(url, parameters);
    sendRequest(cxt, regionUrl, true, getApiUrl(), BranchResponse.class, callback);
  }

  // Replaces each "{key}" placeholder in the url with the matching parameter value.
  private static String fillUrlTemplate(String url, Map<String, String> parameters){
    // HashMap iteration order is unspecified; since each key has its own placeholder, order only
    // matters if an inserted value itself contains another placeholder's text.
    for (Map.Entry<String, String> entry : parameters.entrySet()) {
      String templateKey = "{" + entry.getKey() + "}";
      // Keys without a placeholder in the template are skipped, and any placeholder without a key
      // stays in the URL literally.
      if(url.contains(templateKey)){
        // replace swaps every occurrence and inserts the value verbatim, without URL encoding; a
        // null value here throws NullPointerException.
        url = url.replace(templateKey, entry.getValue());
      }
    }
    return url;
  }

  /**
   * All three values go straight into the path; a null becomes "null".
   */
  public static void getBookmark(Context cxt, String mid, String type, String oid,
                                 final ResponseCallback callback) {
    sendRequest(cxt, getMsiUrl() + "/v1/getBookmark/" + mid + "/" + type + "/" + oid + "/",
            true, getMsiUrl(), BookmarkListResponse.class, callback);
  }

  /**
   * mid, sid and language form the path in that order.
   */
  public static void getDataUsage(Context cxt, String mid, String sid, String languageCode,
                                  final ResponseCallback callback) {
    sendRequest(cxt, getMsiUrl() + "/v1/getDataUsage/" + mid + "/" + sid + "/" + languageCode + "/",
            true, getMsiUrl(), DataPlanResponse.class, callback);
  }

  public static void getNetzoneList(Context cxt, String languageCode,
                                    final ResponseCallback callback) {
    sendRequest(cxt, getMsiUrl() + "/v1/getNetzoneList/" + languageCode + "/", true,
            getMsiUrl(), ZoneListResponse.class, callback);
  }

  /**
   * The template prefixes the version with A, so appVersion "3.2" produces the path segment A3.2.
   */
  public static void getGeneralInfo(Context cxt, String languageCode, String regionCode, String appVersion,
      final ResponseCallback callback) {
    final Map<String, String> parameters = new HashMap<String, String>();
    parameters.put("languageCode", languageCode);
    parameters.put("regionCode", regionCode);
    parameters.put("app_version", appVersion);
    String url = getApiUrl() + "/v40/general_info/A{app_version}/{languageCode}/{regionCode}/";
    url = fillUrlTemplate(url, parameters);
    sendRequest(cxt, url, true, getApiUrl(),
        ConfigResponse.class, callback);
  }

  /**
   * Passes false as the boolean argument where most calls here pass true; getOldUserInfo does the
   * same.
   */
  public static void getAccessToken(Context cxt, String mid, final ResponseCallback callback) {
    sendRequest(cxt, getMsiUrl() + "/v1/getAccessToken/" + mid + "/android/", false, getMsiUrl(),
        LoginResponse.class, callback);
  }

  /**
   * Each pair becomes one repeated bookmarkItems[] field, first and second joined by "|": ("B",
   * "42") is sent as "B|42". An empty list sends only mid and languageCode; setItems itself must
   * not be null.
   */
  public static void deleteBookmarks(Context cxt, String mid, List<Pair<String, String>> setItems, String languageCode,
                                     final ResponseCallback callback) {
    final okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("mid", nullToEmpty(mid));
    for (Pair<String, String> item : setItems) {
        // Pair parts are concatenated directly, so a null part becomes the text "null".
        body.add("bookmarkItems[]",item.first + "|" + item.second);
    }
    body.add("languageCode", nullToEmpty(languageCode));
    sendBodyRequest(cxt, getMsiUrl() + "/v1/deleteBookmark/", body, true, AckResponse.class,
            callback);
  }

  public static void addBookmark(Context cxt, String mid, String type,
                                 String oid, String languageCode, String cateId,
                                 final ResponseCallback callback) {

    final okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("mid", nullToEmpty(mid));
    body.add("bookmarkType", nullToEmpty(type));
    body.add("oid", nullToEmpty(oid));
    body.add("languageCode", nullToEmpty(languageCode));
    // A catId of "0" is sent as "", the same as a null catId; any other value goes through
    // unchanged.
    if (cateId != null && cateId.equals("0")) {
      body.add("catId", "");
    } else {
      body.add("catId", nullToEmpty(cateId));
    }
    sendBodyRequest(cxt, getMsiUrl() + "/v1/addBookmark/", body,
        true, StatusResponse.class, callback);
  }

  /**
   * sid is added only when non-empty; pageType comes from the caller here, while the two methods
   * below fix it.
   */
  public static void getAdvertisement(Context cxt, String languageCode, String regionCode, String pageType,
                                      String sid, final ResponseCallback callback) {
    final okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("languageCode", nullToEmpty(languageCode));
    body.add("regionCode", nullToEmpty(regionCode));
    body.add("pageType", nullToEmpty(pageType));
    if (sid != null && !sid.equals("")) {
      body.add("sid", nullToEmpty(sid));
    }
    sendBodyRequest(cxt, getAaiUrl() + "/getAdvertisement/", body, true,
                    AdvertisementResponse.class, callback);
  }

  /**
   * Fixed page type "BRL" plus the category id; otherwise the same form as getAdvertisement, sent
   * to the same endpoint.
   */
  public static void getCategoryAdvertisement(Context cxt, String languageCode, String regionCode, String catId,
                                              String sid, final ResponseCallback callback) {
    final okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("languageCode", nullToEmpty(languageCode));
    body.add("regionCode", nullToEmpty(regionCode));
    body.add("pageType", "BRL");
    body.add("catId", nullToEmpty(catId));
    if (sid != null && !sid.equals("")) {
      body.add("sid", nullToEmpty(sid));
    }
    sendBodyRequest(cxt, getAaiUrl() + "/getAdvertisement/", body, true,
            AdvertisementResponse.class, callback);
  }

  /**
   * Fixed page type "DTU"; the form otherwise matches getAdvertisement and goes to the same
   * endpoint.
   */
  public static void getDtuAdvertisement(Context cxt, String languageCode, String regionCode, String catId,
                                         String sid, final ResponseCallback callback) {
    final okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("languageCode", nullToEmpty(languageCode));
    body.add("regionCode", nullToEmpty(regionCode));
    body.add("pageType", "DTU");
    if (sid != null && !sid.equals("")) {
      body.add("sid", nullToEmpty(sid));
    }
    sendBodyRequest(cxt, getAaiUrl() + "/getAdvertisement/", body, true,
            AdvertisementResponse.class, callback);
  }

  /**
   * Each optional field is sent only when non-empty; title and languageCode are always sent, and
   * mid goes into the URL path rather than the body.
   */
  public static void updatePersonalInfo(Context cxt, String mid, String identityNumber, String numberPhone,
                                        String nationality, String birthday, String title, String languageCode,
                                        String mobileCountryCode, final ResponseCallback callback) {
    final okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    if (nullToEmpty(identityNumber).length() > 0) {
      body.add("travelDocId", nullToEmpty(identityNumber));
    }
    if (nullToEmpty(numberPhone).length() > 0) {
      body.add("mobile", nullToEmpty(numberPhone));
    }
    if (nullToEmpty(nationality).length() > 0) {
      body.add("nationCode", nullToEmpty(nationality));
    }
    if (nullToEmpty(mobileCountryCode).length() > 0) {
      body.add("mobileCountryCode", nullToEmpty(mobileCountryCode));
    }
    // Same split as in registerMember: "1990-05-12" gives yearOfBirth "1990" and dateOfBirth
    // "1990-05-12", with yearOfBirth added first here. Four characters or fewer, null included, go
    // out as yearOfBirth only; the length check runs on nullToEmpty(birthday), so substring is
    // only reached for a non-null value.
    if (nullToEmpty(birthday).length() > 4) {
      body.add("yearOfBirth", nullToEmpty(birthday.substring(0, 4)));
      body.add("dateOfBirth", nullToEmpty(birthday));
    } else {
      body.add("yearOfBirth", nullToEmpty(birthday));
    }
    body.add("title", nullToEmpty(title));
    body.add("languageCode", nullToEmpty(languageCode));
    sendSignedBodyRequest(cxt, getMsiUrl() + "/v1/updatePersonalInfo/" + mid + "/", body, true,
            getMsiUrl(), TextResponse.class, callback);
  }

  /**
   * Each address field is sent only when non-empty, languageCode always; mid goes into the URL
   * path.
   */
  public static void updateAddress(Context cxt, String mid, String address1, String address2,
      String stateCode, String countryCode, String languageCode,
      final ResponseCallback callback) {
    final okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    if (nullToEmpty(address2).length() > 0) {
      body.add("address2", nullToEmpty(address2));
    }
    if (nullToEmpty(stateCode).length() > 0) {
      body.add("stateCode", nullToEmpty(stateCode));
    }
    if (nullToEmpty(address1).length() > 0) {
      body.add("address1", nullToEmpty(address1));
    }
    if (nullToEmpty(countryCode).length() > 0) {
      body.add("countryCode", nullToEmpty(countryCode));
    }
    body.add("languageCode", nullToEmpty(languageCode));
    sendSignedBodyRequest(cxt, getMsiUrl() + "/v1/updateAddress/" + mid + "/",
        body, true, getMsiUrl(), ValueResponse.class, callback);
  }

  /**
   * Plain body request with mid and language; the reply is parsed as EmptyResponse.
   */
  public static void logout(Context cxt, String mid, String languageCode,
      final ResponseCallback callback) {
    final okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("mid", nullToEmpty(mid));
    body.add("languageCode", nullToEmpty(languageCode));
    sendBodyRequest(cxt, getMsiUrl() + "/v1/logout/", body, true, EmptyResponse.class,
        callback);
  }

  /**
   * mid and messageId appear both in the path and in the body; "" + messageId turns a null id into
   * the text "null" in the body.
   */
  public static void readMemberMessage(Context cxt, String mid, String messageId,
                                       final ResponseCallback callback) {
    okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("mid", nullToEmpty(mid));
    body.add("messageId", "" + messageId);
    sendSignedBodyRequest(cxt, getIbxUrl() + "/readMemberMessage/" + mid + "/" + messageId + "/", body, true, getIbxUrl(),
            StringResponse.class, callback);
  }

  /**
   * The language field is named langCode here, not languageCode. mid is added only when non-empty,
   * so the report can go out without a member.
   */
  public static void reportCurrentLocation(Context cxt, String mid, String latitude, String longitude,
                                           String devicePushToken, String language,
                                           final ResponseCallback callback) {
    okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("latitude", nullToEmpty(latitude));
    body.add("longitude", nullToEmpty(longitude));
    body.add("deviceToken", nullToEmpty(devicePushToken));
    body.add("langCode", nullToEmpty(language));
    if (mid != null && !mid.equals("")) {
      body.add("mid", nullToEmpty(mid));
    }
    sendBodyRequest(cxt, getIbxUrl() + "/reportCurrentLocation/", body, true,
            ActionResponse.class, callback);
  }

  /**
   * pageIndex is an Integer joined into the path after startMessageId; null gives "null".
   */
  public static void getMemberMessageList(Context cxt, String mid, String startMessageId,
                                          Integer pageIndex, final ResponseCallback callback) {
    sendRequest(cxt, getIbxUrl() + "/getMemberMessageList/" + mid + "/" + startMessageId + "/" + pageIndex + "/", true,
            getIbxUrl(), InboxResponse.class, callback);
  }

  /**
   * Country and state lists are fetched as body requests, whereas getNationList below builds a
   * URL-only request.
   */
  public static void getCountryList(Context cxt, String languageCode,
                                    final ResponseCallback callback){
    okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("languageCode", nullToEmpty(languageCode));
    sendBodyRequest(cxt, getMsiUrl() + "/v1/getCountryList/", body, true, CountryCodeListResponse.class,
            callback);
  }

  public static void getStateList(Context cxt, String countryCode, String languageCode,
                                  final ResponseCallback callback){
    okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("countryCode", nullToEmpty(countryCode));
    body.add("languageCode", nullToEmpty(languageCode));
    sendBodyRequest(cxt, getMsiUrl() + "/v1/getStateList/", body, true, StateListResponse.class,
            callback);
  }

  /**
   * checkBundleCard, bindBundleCard and switchSid send identical forms (mid, sid, languageCode)
   * and differ only in endpoint and response class.
   */
  public static void checkBundleCard(Context cxt, String mid, String sid,
                                     String languageCode, final ResponseCallback callback){
    okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("mid", nullToEmpty(mid));
    body.add("sid", nullToEmpty(sid));
    body.add("languageCode", nullToEmpty(languageCode));
    sendBodyRequest(cxt, getMsiUrl() + "/v1/checkBundleCard/", body, true, SimValidationResponse.class,
            callback);
  }

  public static void bindBundleCard(Context cxt, String mid, String sid,
                                    String languageCode, final ResponseCallback callback){
    okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("mid", nullToEmpty(mid));
    body.add("sid", nullToEmpty(sid));
    body.add("languageCode", nullToEmpty(languageCode));
    sendBodyRequest(cxt, getMsiUrl() + "/v1/bundleCard/", body, true, CardResponse.class,
            callback);
  }

  public static void switchSid(Context cxt, String mid, String sid,
                               String languageCode, final ResponseCallback callback){
    okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("mid", nullToEmpty(mid));
    body.add("sid", nullToEmpty(sid));
    body.add("languageCode", nullToEmpty(languageCode));
    sendBodyRequest(cxt, getMsiUrl() + "/v1/switchSid/", body, true, MessageResponse.class,
            callback);
  }

  /**
   * Passes false as the boolean argument, as getAccessToken does, and parses the reply as
   * SocialLoginRequest.
   */
  public static void getOldUserInfo(Context cxt, String accessToken,
                                    String languageCode, final ResponseCallback callback){
    okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
    body.add("accessToken", nullToEmpty(accessToken));
    body.add("languageCode", nullToEmpty(languageCode));
    sendBodyRequest(cxt, getMsiUrl() + "/v1/getOldUserInfo/", body, false, SocialLoginRequest.class,
            callback);
  }

  /**
   * Takes sid before mid, but the path puts mid first, then sid; getBundleHistory does the same.
   */
  public static void getBundleInfo(Context cxt, String sid, String mid,
                                   final ResponseCallback callback) {
    sendRequest(cxt, getMsiUrl() + "/v1/getBundleInfo/" + mid + "/" + sid + "/", true,
            getMsiUrl(), PrimaryImageListResponse.class, callback);
  }

  public static void getBundleHistory(Context cxt, String sid, String mid,
                                      final ResponseCallback callback) {
    sendRequest(cxt, getMsiUrl() + "/v1/getBundleHistory/" + mid + "/" + sid + "/", true,
            getMsiUrl(), ImageListResponse.class, callback);
  }

  /**
   * languageCode is the only path value; a null becomes "null".
   */
  public static void getNationList(Context cxt, String languageCode,
                                   final ResponseCallback callback){
    sendRequest(cxt, getMsiUrl() + "/v1/getNationList/" + languageCode + "/", true, getMsiUrl(),
            NationListResponse.class, callback);
  }

  /**
   * Uses getIbxUrl, like the inbox message calls, and parses the reply as CountResponse.
   */
  public static void getUnreadNumber(Context cxt, String mid,
                                     final ResponseCallback callback){
    sendRequest(cxt, getIbxUrl() + "/getMemberUnreadNumber/" + mid + "/", true, getIbxUrl(),
            CountResponse.class, callback);
  }
}
