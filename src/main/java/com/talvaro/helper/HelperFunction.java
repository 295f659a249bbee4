/*
 * Collects static helpers shared across screens: dialogs, language choice kept in InternalMemory,
 * version and date comparisons, image loading with placeholder fallbacks, and a favourites list
 * stored locally as a Gson JSON array. The largest part reads in-app scheme URLs and starts the
 * matching activity. Such a URL is a prefix from GlobalSettings.inAppSchemePrefix, then a tag such
 * as infoDetail, fullSizeBanner or redirect, then '&'-separated key=value pairs after '?'. Many
 * helpers read static state on TalvaRoApplication (context, screenDPI, simCardData, user) and the
 * static lists on HomePageActivity, so that state must be filled before those helpers are called.
 * Ad impressions are sent to both Flurry and the server, and a SIM recharge is posted only while
 * the SIM expiry date has not passed.
 */
package com.talvaro.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.talvaro.R;
import com.talvaro.main.BloggerHomePageActivity;
import com.talvaro.main.BloggerListViewActivity;
import com.talvaro.main.BranchesListActivity;
import com.talvaro.main.simcard.DataUsageActivity;
import com.talvaro.main.FullScreenAdvertisementActivity;
import com.talvaro.main.HomePageActivity;
import com.talvaro.main.InternalBrowserActivity;
import com.talvaro.main.PostDetailActivity;
import com.talvaro.main.SearchResultActivity;
import com.talvaro.model.receivefromserver.BlogPost;
import com.talvaro.model.receivefromserver.Branch;
import com.talvaro.model.receivefromserver.Category;
import com.talvaro.model.receivefromserver.TagDTOList;
import com.talvaro.model.receivefromserver.VirtualCharacterList;
import com.talvaro.objInterface.ConnectionResponseHandler;
import com.talvaro.objInterface.DialogResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class HelperFunction {
	
	/**
	 * localeLang and networkLangCode are parallel arrays indexed by the code from getLanguage: 0
	 * is English and "en", 1 is Traditional Chinese and "zh-TW", 2 is Simplified Chinese and
	 * "zh-CN".
	 */
	public static Locale[] localeLang = {Locale.ENGLISH, Locale.TRADITIONAL_CHINESE,
			Locale.SIMPLIFIED_CHINESE};
	public static String[] networkLangCode = {"en", "zh-TW", "zh-CN"};
	
	/**
	 * Passes a null handler, so both buttons only dismiss the dialog and report nothing back.
	 */
	public static void showDialog(String title, String message, String positiveBtnName, String negativeBtnName, Activity activity) {
		showDialog(title, message, positiveBtnName, negativeBtnName, null, activity);
	}
	
	/**
	 * Relies on Android's Patterns.EMAIL_ADDRESS and requires the whole string to match, so a
	 * trailing space makes an otherwise valid address fail.
	 */
	public static boolean isEmailValid(String email) {
	    CharSequence inputStr = email;
	    return Patterns.EMAIL_ADDRESS.matcher(inputStr).matches();
	}
	
	/**
	 * Compares the first three dot-separated numbers field by field, most significant first. For
	 * example, current "1.2.9" against base "1.3.0": the first fields are equal and base 3 >
	 * current 2, so the result is true. Equal versions give false, and any fields after the third
	 * are ignored. Each string needs at least three numeric parts; fewer parts throw
	 * ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
	 */
	public static boolean checkVersionNumber(String currentVersionNumber, String baseVersionNumber) {
		// returns true when the current version number is older than the base version number
		
		String[] baseDataSplit = baseVersionNumber.split("\\.");
		String[] currentDataSplit = currentVersionNumber.split("\\.");
		int baseDigit1Value = Integer.parseInt(baseDataSplit[0]);
		int baseDigit2Value = Integer.parseInt(baseDataSplit[1]);
		int baseDigit3Value = Integer.parseInt(baseDataSplit[2]);
		int currentDigit1Value = Integer.parseInt(currentDataSplit[0]);
		int currentDigit2Value = Integer.parseInt(currentDataSplit[1]);
		int currentDigit3Value = Integer.parseInt(currentDataSplit[2]);
		
		return ((baseDigit1Value > currentDigit1Value) || ((baseDigit1Value == currentDigit1Value)
				&& ((baseDigit2Value > currentDigit2Value) || ((baseDigit2Value == currentDigit2Value)
						&& (baseDigit3Value > currentDigit3Value)))));
	}
	
	/**
	 * A button is added only when its label is non-null, so null for both labels gives a dialog
	 * with no buttons. The handler is optional, and its callback runs before the dialog is
	 * dismissed.
	 */
	public static void showDialog(String title, String message, String positiveBtnName, String negativeBtnName, 
			final DialogResponseHandler dialogResponseHandler, Activity activity) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		if(title != null) {
			dialog.setTitle(title);
		}
		if(message != null) {
			dialog.setMessage(message);
		}
		if(positiveBtnName != null) {
		dialog.setPositiveButton(positiveBtnName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
            		if(dialogResponseHandler != null) {
            			dialogResponseHandler.onPositiveAction();
            		}
                    dialog.dismiss();
                }
            });
		}
		if(negativeBtnName != null) {
			dialog.setNegativeButton(negativeBtnName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	if(dialogResponseHandler != null) {
            			dialogResponseHandler.onNegativeAction();
            		}
                    dialog.dismiss();
                }
            });
		}
		dialog.create().show();
	}
	
	/**
	 * Sets the JVM default locale and pushes a new Configuration into the context's resources, so
	 * later resource lookups use that locale. Nothing here ties locale to languageCode, so callers
	 * must pass a matching pair, such as Locale.TRADITIONAL_CHINESE with 1, or getLanguage and
	 * networkLangCode will disagree with the UI.
	 */
	public static void changeLanguage(Context context, Locale locale, int languageCode) {
		Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        
        // store the language choice to internal for later use
        InternalMemory.saveData("language", languageCode);
	}
	
	public static int getLanguage() {
		// read the language choice from the internal storage
		int languageCode = InternalMemory.getIntData("language");
		// Without a saved value, falls back to the device locale: "en" maps to 0, any "zh" locale
		// maps to 1 whatever its region, and every other language maps to 2.
		if(languageCode < 0) {
			// language not stored before
			if(Locale.getDefault().getLanguage().equals("en")) {
				languageCode = 0;
			} else if(Locale.getDefault().getLanguage().equals("zh")) {
				languageCode = 1;
			} else {
				languageCode = 2;
			}
		}
		
		return languageCode;
	}
	
	/**
	 * Looks up the Play Store package. It counts as installed only if the package is found and its
	 * label is not "Market". A missing package raises NameNotFoundException, which gives false.
	 */
	public static boolean isGooglePlayInstalled(Context context) {
	    PackageManager pm = context.getPackageManager();
	    boolean app_installed = false;
	    try {
	        PackageInfo info = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
	        String label = (String) info.applicationInfo.loadLabel(pm);
	        app_installed = (label != null && !label.equals("Market"));
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed ;
	}
	
	/**
	 * Returns the display's density scale factor, which is 1.0 at 160 dpi and 2.0 at 320 dpi.
	 */
	public static float initScreenDPI(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}
  
  /**
   * Returns true only when the given yyyy-MM-dd date is strictly before today. new Date() carries
   * the current time, so after() is already true on the same calendar day; the string comparison
   * with today's formatted date removes that case. Yesterday gives true, while today or a later
   * date gives false. Input that cannot be parsed is logged and gives false.
   */
  @SuppressLint("SimpleDateFormat")
  public static boolean compareExpiryData(String todayDate) {
          boolean expiryDateBool = false;
          try {
                  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                  SimpleDateFormat todaySdf = new SimpleDateFormat("yyyy-MM-dd");
                  Date strDate = sdf.parse(todayDate);
                  Date todaysDate = new Date();
                  String todayDateString = todaySdf.format(todaysDate);
                  if (todaysDate.after(strDate) && (!todayDateString.equals(todayDate))) {
                          expiryDateBool = true;
                  }
          } catch (ParseException e) {
                  e.printStackTrace();
          }
          return expiryDateBool;
  }
  
  /**
   * Animates the bar from its current progress to percentage over one second. It animates to 0
   * instead when there is no SIM expiry date or that date has passed. The expiry date is the part
   * of simCardData.expiryDate before "T".
   */
  public static void setDataProgress(ProgressBar progressbar, int percentage, Activity activity) {
          
          String expiryDate = "";
          if(TalvaRoApplication.simCardData != null && !TalvaRoApplication.simCardData.equals("")) {
            String[] dateToken = TalvaRoApplication.simCardData.expiryDate.split("T");
		    expiryDate = dateToken[0];
          }
          
		    ObjectAnimator animationInner = ObjectAnimator.ofInt(progressbar, "progress",
		                    (expiryDate == null || expiryDate.equals("") || compareExpiryData(expiryDate)) ? 0 
		    			: percentage);
		    animationInner.setDuration(1000);
		    animationInner.start();
  }
  
  //Fav:
	public static void reSaveFavouriteInLocal(ArrayList<Object> data) {
		Object[] dataResult = data.toArray(new Object[data.size()]);
		InternalMemory.saveData(GlobalSettings.favListData, new Gson().toJson(dataResult, Object[].class));
	}
	
	/**
	 * Reads the stored favourites and appends obj unless an entry of the same kind with the same
	 * id is already there, then saves the whole list. Branch entries are matched on branchId and
	 * BlogPost entries on blogPostId. An obj of any other type never matches, so it is always
	 * appended.
	 */
	public static void addFavouriteInLocal(Object obj) {
		// add favourite data to internal storage
		
		ArrayList<Object> data = getLocalFavData();
		
		if(data.size() >= 1) {
			boolean added = false;
			for(int i = 0; i < data.size(); i++) {
				// Entries read back from JSON are generic maps, so each one is rebuilt through
				// asFavourite before the instanceof tests.
				if(asFavourite(data.get(i)) instanceof Branch) {
					Branch result = (Branch) asFavourite(data.get(i));
					if(obj instanceof Branch && result.branchId == ((Branch) obj).branchId) {
						added = true;
					}
				} else if(asFavourite(data.get(i)) instanceof BlogPost) {
					BlogPost result = (BlogPost) asFavourite(data.get(i));
					if(obj instanceof BlogPost && result.blogPostId == ((BlogPost) obj).blogPostId) {
						added = true;
					}
				}
			}
			if(!added) {
				data.add(obj);
			}
			
			// after adding all favourite data and save it to internal storage
			Object[] dataResult = data.toArray(new Object[data.size()]);

			InternalMemory.saveData(GlobalSettings.favListData, new Gson().toJson(dataResult, Object[].class));
		} else {
			// if there is no favourite yet, store it as a single-item array
			InternalMemory.saveData(GlobalSettings.favListData, new Gson().toJson(new Object[] {obj}, Object[].class));
		}
	}
	
	/**
	 * Drops entries whose kind and id match obj, then saves the list, even when nothing matched.
	 */
	public static void removeFavouriteInLocal(Object obj) {
		// read the data and then delete the favourite
		
		ArrayList<Object> data = getLocalFavData();
		
		for(int i = 0; i < data.size(); i++) {
			if(asFavourite(data.get(i)) instanceof Branch) {
				Branch result = (Branch) asFavourite(data.get(i));
				if(obj instanceof Branch && result.branchId == ((Branch) obj).branchId) {
					data.remove(i);
				}
			} else if(asFavourite(data.get(i)) instanceof BlogPost) {
				BlogPost result = (BlogPost) asFavourite(data.get(i));
				if(obj instanceof BlogPost && result.blogPostId == ((BlogPost) obj).blogPostId) {
					data.remove(i);
				}
			}
		}
		// after removing the favourite data save it to internal storage
		Object[] dataResult = data.toArray(new Object[data.size()]);

		InternalMemory.saveData(GlobalSettings.favListData, new Gson().toJson(dataResult, Object[].class));
	}
	
	/**
	 * Returns an empty, modifiable list when nothing is stored. Otherwise Gson parses each JSON
	 * object element into a generic map, not into Branch or BlogPost, which is why the comparisons
	 * go through asFavourite.
	 */
	public static ArrayList<Object> getLocalFavData() {
		ArrayList<Object> data = new ArrayList<Object>();
		String dataString = InternalMemory.getStringData(GlobalSettings.favListData);
		
		if(dataString != null && !dataString.equals("")) {
			Object[] dataArray = new Gson().fromJson(dataString, Object[].class);
			data = new ArrayList<Object>(Arrays.asList(dataArray));
		}
		return data;
	}
	
	// Stored favourites are read back as maps, so rebuild them by their id field for comparison.
	private static Object asFavourite(Object stored) {
		if(stored instanceof Map) {
			Gson gson = new Gson();
			// blogPostId is checked first, so a map holding both keys becomes a BlogPost. A map
			// with neither key, or a value that is not a map, is returned unchanged and then
			// matches neither type.
			if(((Map<?, ?>) stored).containsKey("blogPostId")) {
				// Serialises the map back to JSON and binds it onto the model class, so its id
				// field can be compared.
				return gson.fromJson(gson.toJson(stored), BlogPost.class);
			} else if(((Map<?, ?>) stored).containsKey("branchId")) {
				return gson.fromJson(gson.toJson(stored), Branch.class);
			}
		}
		return stored;
	}
	
	/**
	 * Animates the view's "progress" property from its current value to progress over one second.
	 * ObjectAnimator reaches that property through a setProgress(float) setter on the view.
	 */
	public static void setCircularProgressAnimation(HoloCircularProgressBar progressBar, float progress) {
		AnimatorSet mAnimationSet = new AnimatorSet();
		ObjectAnimator progressAni = ObjectAnimator.ofFloat(progressBar, "progress", progress);
	    progressAni.setDuration(1000);
	    mAnimationSet.play(progressAni);

	    mAnimationSet.addListener(new AnimatorListenerAdapter() {
	        @Override
	        public void onAnimationEnd(Animator animation) {
	            super.onAnimationEnd(animation);
	        }
	    });
	    mAnimationSet.start();
	}
	
	/**
	 * Builds a device identifier from the Android ID, the telephony device ID and the SIM serial.
	 * The Android ID hash fills the most significant half of the UUID. The device ID hash, shifted
	 * left 32 bits and ORed with the serial hash, fills the least significant half. Prefixing each
	 * value with "" turns a null into the text "null", so hashCode never runs on null.
	 * TalvaRoApplication.context must be set first.
	 */
	public static String getUUID() {
		final TelephonyManager tm = (TelephonyManager) TalvaRoApplication.context.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(TalvaRoApplication.context.getContentResolver(),
		          Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		
		return deviceId;
	}
	
	/**
	 * Loads url through the shared ImageLoader and shows placeHolderView while loading, for an
	 * empty URI and on failure. The image is cached in memory and on disk and decoded as RGB_565,
	 * which uses half the memory per pixel of ARGB_8888 but drops alpha. The caller's listener
	 * gets every loading event.
	 */
	public static void loadImageViewFromInternet(ImageView image, String url, int placeHolderView, ImageLoadingListener imageLoadListener) {
		ImageLoader.getInstance().displayImage(url, image, new DisplayImageOptions.Builder()
        .showImageOnLoading(placeHolderView)
        .showImageForEmptyUri(placeHolderView)
        .showImageOnFail(placeHolderView)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build(),
        imageLoadListener);
	}
	
	/**
	 * Picks a background colour index from 0 to 9 and enables the coloured background, so
	 * GlobalSettings.placeHolderColorCode needs at least ten entries.
	 */
	public static void loadImageViewFromInternet(ImageView image, String url, int placeHolderView) {
		int randomNum = new Random().nextInt(10);
		loadImageViewFromInternet(image, url, placeHolderView, true, randomNum);
	}
	
	/**
	 * A null or empty url shows the placeholder at once. Any other url loads asynchronously, and
	 * the placeholder styling is applied only if loading fails or is cancelled. The styling is 20
	 * dp of padding per side scaled by screenDPI (at screenDPI 3.0 that is 60 px), FIT_CENTER,
	 * and, when colorBackground is set, the colour at index randomNumber.
	 */
	public static void loadImageViewFromInternet(ImageView image, String url, final int placeHolderView, 
			final boolean colorBackground, final int randomNumber) {
		
		if (url == null || (url != null && url.equals(""))) {
			// Initial background will be place holder image
			image.setPadding((int)(20f * TalvaRoApplication.screenDPI), (int)(20f * TalvaRoApplication.screenDPI), 
					(int)(20f * TalvaRoApplication.screenDPI), (int)(20f * TalvaRoApplication.screenDPI));
			image.setImageResource(placeHolderView);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if(colorBackground) {
				image.setBackgroundColor(GlobalSettings.placeHolderColorCode[randomNumber]);
			}
			image.setImageResource(placeHolderView);
		} else {
		// Unlike the four-argument overload, no placeholder is set for the loading phase, so the
		// placeholder appears only from the failure and cancel callbacks.
		ImageLoader.getInstance().displayImage(url, image, new DisplayImageOptions.Builder()
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .considerExifParams(true)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .build(),
	        new ImageLoadingListener() {
	
	            @Override
	            public void onLoadingStarted(String imageUri, View view) {
	
	            }
	
	            @Override
	            public void onLoadingFailed(String imageUri, View view,
	                    FailReason failReason) {
	            	
	    			// display a place holder instead
	    			if(view != null && view instanceof ImageView) {
	    				((ImageView)view).setPadding((int)(20f * TalvaRoApplication.screenDPI), (int)(20f * TalvaRoApplication.screenDPI), 
	    						(int)(20f * TalvaRoApplication.screenDPI), (int)(20f * TalvaRoApplication.screenDPI));
	    				((ImageView)view).setScaleType(ImageView.ScaleType.FIT_CENTER);
	    				
	    				if(colorBackground) {
	    					((ImageView)view).setBackgroundColor(GlobalSettings.placeHolderColorCode[randomNumber]);
	    				
	    				}
	    				((ImageView)view).setImageResource(placeHolderView);
	    			}
	            }
	
	            @Override
	            public void onLoadingComplete(String imageUri, View view,
	                    Bitmap loadedImage) {
	            }
	
	            @Override
	            public void onLoadingCancelled(String imageUri, View view) {
	            	
	    			// display a place holder instead
	    			if(view != null && view instanceof ImageView) {
	    				((ImageView)view).setPadding((int)(20f * TalvaRoApplication.screenDPI), (int)(20f * TalvaRoApplication.screenDPI), 
	    						(int)(20f * TalvaRoApplication.screenDPI), (int)(20f * TalvaRoApplication.screenDPI));
	    				if(colorBackground) {
	    					((ImageView)view).setBackgroundColor(GlobalSettings.placeHolderColorCode[randomNumber]);
	    				}
	    				((ImageView)view).setScaleType(ImageView.ScaleType.FIT_CENTER);
	    				((ImageView)view).setImageResource(placeHolderView);
	    			}
	            }
	        }, 
	        
	        new ImageLoadingProgressListener() {
	            @Override
	            public void onProgressUpdate(String imageUri, View view, int current, int total) {
	            }
	        });
		}
	}
	
	public static String inAppSchemaHandlingForFullScreenBanner(String url) {
		if (!(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("www."))) {
			for (int k = 0; k < GlobalSettings.inAppSchemePrefix.length; k++) {
				if (url != null) {
					if (url.startsWith(GlobalSettings.inAppSchemePrefix[k])) {
						url = url.replaceAll(GlobalSettings.inAppSchemePrefix[k], "");
						String[] token = url.split("\\?");
						if (token[0].equals("fullSizeBanner")) {
							String restData = token[1];
							String[] infoToken = restData.split("&");
							for (int i = 0; i < infoToken.length; i++) {
								if (infoToken[i].equals("link=")) {
									return "";
								} else if (infoToken[i].contains("link")) {
									String data = infoToken[i];
									String[] splitData = data.split("=");
									if (splitData.length > 1) {
										String link = splitData[1];
										return link;
									}
								}
							}
						}
					}
				}
			}
		}

		return url;
	}
	
	/**
	 * Uses credit 0, which the banner and image pages pass on as -1.
	 */
	public static void inAppSchemaHandling(final String titleName, String url, 
			final Activity activity) {
		inAppSchemaHandling(titleName, url, activity, 0);
	}
	
	/**
	 * Each prefix is tested with contains, not startsWith, then removed, and the rest is split at
	 * '?' into a tag and a query. Within each query, keys are tested with contains in a fixed
	 * order, so the first key test that matches a pair takes its value. Only the text between the
	 * first and second '=' is kept as the value. A tag that is not handled does nothing.
	 */
	public static void inAppSchemaHandling(final String titleName, String url, 
			final Activity activity, int credit) {
		
		for (int k = 0; k < GlobalSettings.inAppSchemePrefix.length; k++) {
			if (url != null) {
				if (url.contains(GlobalSettings.inAppSchemePrefix[k])) {
					url = url.replaceAll(GlobalSettings.inAppSchemePrefix[k], "");
					String[] token = url.split("\\?");
					String tagName = token[0];
					
					if (GlobalSettings.debugMsg) {
						Log.e("", "url schema = " + url);
					}
					
					// infoType 0 opens the detail of branch infoID, and 1 opens the detail of
					// blogger infoID. Any other value, including -1 when infoType is absent,
					// starts nothing. An infoID that is not numeric throws NumberFormatException.
					if (tagName.equals("infoDetail")) {
						String restData = token[1];
						int infoID = -1;
						int infoType = -1;

						String[] infoToken = restData.split("&");
						for (int i = 0; i < infoToken.length; i++) {
							if (infoToken[i].contains("infoID")) {
								String data = infoToken[i];
								String[] splitData = data.split("=");
								if (splitData.length > 1) {
									infoID = Integer.parseInt(splitData[1]);
								}
							} else if (infoToken[i].contains("infoType")) {
								String data = infoToken[i];
								String[] splitData = data.split("=");
								if (splitData.length > 1) {
									infoType = Integer.parseInt(splitData[1]);
								}
							}
						}

						if (infoType == 0) {
							// add branch id to launch the screen
							Intent intent = new Intent(activity, PostDetailActivity.class);
							intent.putExtra("type", infoType);
							intent.putExtra("branchId", infoID);
							intent.putExtra("title", titleName);
							activity.startActivity(intent);

						} else if (infoType == 1) {
							// add blogger id to launch the screen
							Intent intent = new Intent(activity, PostDetailActivity.class);
							intent.putExtra("type", infoType);
							intent.putExtra("bloggerId", infoID);
							intent.putExtra("title", titleName);
							activity.startActivity(intent);
						}
						
					} else if (tagName.equals("fullSizeBanner")) {
						String restData = token[1];
						String[] infoToken = restData.split("&");
						String imageLink = "";
						String extLink = "";
						String intLink = "";

						for (int i = 0; i < infoToken.length; i++) {
							// Because keys are matched by substring in this order, a key
							// containing both "image" and "int" fills imageLink, not intLink.
							if (infoToken[i].contains("image")) {
								String data = infoToken[i];
								String[] splitData = data.split("=");
								if (splitData.length > 1) {
									imageLink = splitData[1];
								}
							} else if (infoToken[i].contains("ext")) {
								String data = infoToken[i];
								String[] splitData = data.split("=");
								if (splitData.length > 1) {
									extLink = splitData[1];
								}
							} else if (infoToken[i].contains("int")) {
								String data = infoToken[i];
								String[] splitData = data.split("=");
								if (splitData.length > 1) {
									intLink = splitData[1];
								}
							}
						}

						// launch ad activity
						Intent intent = new Intent(activity, FullScreenAdvertisementActivity.class);
						
						// Credit of zero or less is passed as -1, so the advertisement screen
						// always gets either a positive credit or -1.
						if(credit > 0) {
							intent.putExtra("credit", credit);
						} else {
							intent.putExtra("credit", -1);
						}
						
						intent.putExtra("image", imageLink);
						intent.putExtra("zoom", true);
						// ext and int are added only when they are non-empty, so the receiving
						// screen sees them as missing rather than empty.
						if(extLink != null && !extLink.equals("")) {
							intent.putExtra("ext", extLink);
						}
						if(intLink != null && !intLink.equals("")) {
							intent.putExtra("int", intLink);
						}
						activity.startActivity(intent);
						activity.overridePendingTransition(android.R.anim.fade_in, 0);
						
					} else if(tagName.equals("redirect")) {
						// type "2" is checked before page, so it always opens urlLink in the
						// internal browser with an empty header. Otherwise page chooses the
						// screen, and a page that is not handled starts nothing.
						String restData = token[1];
						String[] infoToken = restData.split("&");
						String type = "";
						String page = "";
						String val = "";
						String word = "";
						String urlLink = "";

						for (int i = 0; i < infoToken.length; i++) {
							if (infoToken[i].contains("type")) {
								String data = infoToken[i];
								String[] splitData = data.split("=");
								if (splitData.length > 1) {
									type = splitData[1];
								}
							} else if (infoToken[i].contains("page")) {
								String data = infoToken[i];
								String[] splitData = data.split("=");
								if (splitData.length > 1) {
									page = splitData[1];
								}
							} else if (infoToken[i].contains("val")) {
								String data = infoToken[i];
								String[] splitData = data.split("=");
								if (splitData.length > 1) {
									val = splitData[1];
								}
							}else if (infoToken[i].contains("word")) {
								String data = infoToken[i];
								String[] splitData = data.split("=");
								if (splitData.length > 1) {
									word = splitData[1];
								}
							}else if (infoToken[i].contains("url")) {
								String data = infoToken[i];
								String[] splitData = data.split("=");
								if (splitData.length > 1) {
									urlLink = splitData[1];
								}
							}
						}

						// page
						// 1. branchDetail
						// 2. blogDetail
						// 3. search
						// 4. branchList
						// 5. blogList
						// 6. blogger
						// 7. image
						// 8. dataUsage
						// 9. lbsPromotion
						// 10. qrPromotion
						// 11. iccidRenew

						if (type.equals("2")) {
							// open internal browser
							Intent intent = new Intent(activity, InternalBrowserActivity.class);
							intent.putExtra("url", urlLink);
							intent.putExtra("actionBarHeader", "");
							activity.startActivity(intent);
							
						} else if (page.equals("branchDetail") && (!val.equals(""))) {
							// open branch detail page
							Intent intent = new Intent(activity, PostDetailActivity.class);
							intent.putExtra("type", 0);
							// branchDetail and blogDetail fire only when val is non-empty, and val
							// must then be an integer or parseInt throws.
							intent.putExtra("branchId", Integer.parseInt(val));
							activity.startActivity(intent);

						} else if (page.equals("blogDetail") && (!val.equals(""))) {
							// open blogger detail page
							Intent intent = new Intent(activity, PostDetailActivity.class);
							intent.putExtra("type", 1);
							intent.putExtra("bloggerId", Integer.parseInt(val));
							activity.startActivity(intent);

						} else if(page.equals("search")) {
							// launch search result page
							Intent intent = new Intent(activity, SearchResultActivity.class);
							// The search page takes the current language's network code and word
							// as the keyword. It passes val unchanged as the category JSON, with
							// district -1, areas "[-1]" and page "0".
							intent.putExtra("languageCode", networkLangCode[HelperFunction.getLanguage()]);
							intent.putExtra("keyword", word);
							intent.putExtra("categoryMasterIdJson", val);
							intent.putExtra("districtId", -1);
							intent.putExtra("areaMasterIdJson", "[-1]");
							intent.putExtra("page", "0");
							
							activity.startActivity(intent);
							
						} else if(page.equals("branchList")) {
							// launch branch list
							int catId = Integer.parseInt(val);
							// Looks up val in the static HomePageActivity.categories, which must
							// already be loaded. Each category with that id starts a
							// BranchesListActivity carrying its tag list as JSON, and no match
							// starts nothing.
							for(int i = 0; i < HomePageActivity.categories.size(); i++) {
								Category eachCatgory = HomePageActivity.categories.get(i);
								
								if(eachCatgory.categoryMasterId == catId) {
									ArrayList<TagDTOList> tagDTOList = eachCatgory.tagDTOList;
									TagDTOList[] tagDTOListArray = tagDTOList.toArray(new TagDTOList[tagDTOList.size()]);
									Intent intent = new Intent(activity, BranchesListActivity.class);
									intent.putExtra("tagDTOList", new Gson().toJson(tagDTOListArray, TagDTOList[].class));
									intent.putExtra("categoryMasterId", eachCatgory.categoryMasterId);
									intent.putExtra("title", eachCatgory.name);
									activity.startActivity(intent);
								}
							}
							
						}  else if(page.equals("blogList")) {
							ArrayList<VirtualCharacterList> virtualCharacterInfoList = HomePageActivity.virtualCharacterList;
							VirtualCharacterList[] data = virtualCharacterInfoList.toArray(new VirtualCharacterList[virtualCharacterInfoList.size()]);
							
							// launch blog list of the selected blogger
							int value = Integer.parseInt(val);
							
							// Passes the full character list plus the index i of the matching id,
							// so the blogger screen opens at that position within the whole list.
							for(int i = 0; i < data.length; i++) {
								if(value == data[i].virtualCharacterMasterId) {
									Intent intent = new Intent(activity, BloggerHomePageActivity.class);
									intent.putExtra("num", i);
									intent.putExtra("virtualCharacterList", new Gson().toJson(data, VirtualCharacterList[].class));
									activity.startActivity(intent);
								}
							}
							
						} else if(page.equals("blogger")) {
							// launch a Activity only contain most updated blog from selected blogger
							String dataLink = "/blog/getBlogPostDetail/" + networkLangCode[getLanguage()] + 
							"/" + val + "/" + TalvaRoApplication.user.userId;
							
							// The blogger page fetches the latest post of blogger val for the
							// current language and user, so TalvaRoApplication.user must be
							// non-null. It then opens BloggerListViewActivity from the post's
							// blogger fields. The progress dialog is dismissed in both callbacks,
							// and on failure the error message is shown as a toast.
							final ProgressDialog pd = ProgressDialog.show(activity, activity.getString(R.string.loading), 
									activity.getString(R.string.loading));
							
							NetworkConnect.getWithEncryption(dataLink, new ConnectionResponseHandler() {
								@Override
								public void onSuccess(Object obj) {
									if(pd != null) {
										pd.dismiss();
									}
									BlogPost blogData = (BlogPost)obj;
									Intent intent = new Intent(activity, BloggerListViewActivity.class);
									intent.putExtra("bloggerId", blogData.bloggerId);
									intent.putExtra("bloggerName", blogData.bloggerName);
									intent.putExtra("bloggerIcon", blogData.bloggerIcon);
									intent.putExtra("title", blogData.title);
									activity.startActivity(intent);
								}
								
								@Override
								public void onFailure(String errorTitle,
										String errorMsg) {
									if(pd != null) {
										pd.dismiss();
										Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
									}
								}
							});
							
						} else if(page.equals("image")) {
							// launch ad activity
							Intent intent = new Intent(activity, FullScreenAdvertisementActivity.class);
							// Shows val as a non-zoomable image and passes urlLink as urlSchema,
							// with the same credit rule as the full-size banner.
							if(credit > 0) {
								intent.putExtra("credit", credit);
							} else {
								intent.putExtra("credit", -1);
							}
							intent.putExtra("image", val);
							intent.putExtra("zoom", false);
							intent.putExtra("urlSchema", urlLink);
							
							activity.startActivity(intent);
							activity.overridePendingTransition(android.R.anim.fade_in, 0);
						} else if(page.equals("dataUsage")) {
							// launch data usage activity
							Intent intent = new Intent(activity, DataUsageActivity.class);
							activity.startActivity(intent);
							
						} else if(page.equals("lbsPromotion")) {
							// launch lbs promotion page
							Intent intent = new Intent(activity, HomePageActivity.class);
							// lbsPromotion, qrPromotion and iccidRenew reopen HomePageActivity
							// with startPage 4, 2 and 1. FLAG_ACTIVITY_CLEAR_TOP removes any
							// activities above an existing HomePageActivity in the task instead of
							// stacking another copy on top.
							intent.putExtra("startPage", 4);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivity(intent);
							
						} else if(page.equals("qrPromotion")) {
							// launch qr promotion page
							Intent intent = new Intent(activity, HomePageActivity.class);
							intent.putExtra("startPage", 2);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivity(intent);
							
						} else if(page.equals("iccidRenew")) {
							// launch renew page
							Intent intent = new Intent(activity, HomePageActivity.class);
							intent.putExtra("startPage", 1);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivity(intent);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Logs a Flurry "Impression" event with the ad id, type, location and OS release. The user id
	 * is added only when a user exists and its id is positive.
	 */
	public static void logFlurryData(int advertisementID, String type, String location) {
		Map<String, String> mapData = new HashMap<String, String>();
		mapData.put("advertisementID", advertisementID + "");
		mapData.put("type", type);
		mapData.put("location", location);
		mapData.put("OS Version", "Android " + Build.VERSION.RELEASE);

		if(TalvaRoApplication.user != null && TalvaRoApplication.user.userId > 0) {
			mapData.put("userID", "" + TalvaRoApplication.user.userId);
		}
		FlurryAgent.logEvent("Impression", mapData);
	}
	
	/**
	 * Each call records one impression in both places, Flurry first and then the server. The
	 * server call is not awaited: a failure is ignored, and success is logged only when debugMsg
	 * is set.
	 */
	public static void addAdvertisementImpressionData(int advertisementID, String type, String location) {
		// 1. log data to flurry
		logFlurryData(advertisementID, type, location);
		
		// 2. log impression to the server
		NetworkConnect.getWithEncryption("/advertisement/addAdvertisementImpression/" + advertisementID, new ConnectionResponseHandler() {
			
			@Override
			public void onSuccess(Object obj) {
				if(GlobalSettings.debugMsg) {
					Log.e("", "success");
				}
			}
			
			@Override
			public void onFailure(String errorTitle, String errorMsg) {
			}
		});
	}
	
	/**
	 * Posts credit and iccid to /simCard/recharge only when SIM data exists with an iccid and its
	 * expiry date (the part before "T") is today or later by compareExpiryData. Otherwise nothing
	 * is sent. The result is logged only in debug mode.
	 */
	public static void rechargeData(int credit) {
		String expiryDate = "";
		
		if(TalvaRoApplication.simCardData != null && !TalvaRoApplication.simCardData.equals("")) {
		expiryDate = TalvaRoApplication.simCardData.expiryDate;
			String[] dateToken = expiryDate.split("T");
			expiryDate = dateToken[0];
		}
		
		if(TalvaRoApplication.simCardData != null && TalvaRoApplication.simCardData.iccid != null &&
				!expiryDate.equals("") && !compareExpiryData(expiryDate)) {
		
			RequestParams rp = new RequestParams();
			rp.put("credit", credit);
			rp.put("iccid", TalvaRoApplication.simCardData.iccid);
			
			NetworkConnect.post("/simCard/recharge", rp, new ConnectionResponseHandler() {
				
				@Override
				public void onSuccess(Object obj) {
					if(GlobalSettings.debugMsg) {
						Log.e("", "success recharge");
					}
				}
				
				@Override
				public void onFailure(String errorTitle, String errorMsg) {
				}
			}, "");
		}
	}
	
	/**
	 * Returns true when the stored search coordinate time is at most 30 minutes (1,800,000 ms)
	 * old: 29 minutes ago gives true, 31 minutes ago gives false. A negative stored value gives
	 * false, and a stored time in the future gives a negative difference and so true.
	 */
	public static boolean checkSearchCoordinateTime() {
		boolean valid = false;
		if(InternalMemory.getLongData(GlobalSettings.searchCoordinateTag) >= 0) {
			final long buffer = 1000 * 60 * 30; // 30 minute
			final long expiryTime = buffer;
			final long openTime = System.currentTimeMillis();
			final long lastTime = InternalMemory.getLongData(GlobalSettings.searchCoordinateTag);
			long timeDiff = openTime - lastTime;
			if(timeDiff <= expiryTime) {
				valid = true;
			} else {
				valid = false;
			}
		}
		return valid;
	}
	
	/**
	 * Applies the same 30-minute rule to the timestamp stored under
	 * GlobalSettings.branchListCoordinateTag.
	 */
	public static boolean checkBranchCoordinateTime() {
		boolean valid = false;
		if(InternalMemory.getLongData(GlobalSettings.branchListCoordinateTag) >= 0) {
			final long buffer = 1000 * 60 * 30; // 30 minute
			final long expiryTime = buffer;
			final long openTime = System.currentTimeMillis();
			final long lastTime = InternalMemory.getLongData(GlobalSettings.branchListCoordinateTag);
			long timeDiff = openTime - lastTime;
			
			if(timeDiff <= expiryTime) {
				valid = true;
			} else {
				valid = false;
			}
		}
		return valid;
	}
}
