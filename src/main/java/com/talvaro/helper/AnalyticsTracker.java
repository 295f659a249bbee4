/*
 * Wraps one analytics tracker in a process-wide singleton and hands out builder objects for screen
 * views and events. initialize must run first, because it creates the tracker that newEvent and
 * newScreen pass to each hit. A ScreenHit collects a screen name and a dimension 8 value. An
 * EventHit collects an action, category, label, user id and dimensions 1 to 7, and each hit goes
 * out when send() is called. newScreen also stores the screen's text as the outer source, which
 * every later event sends as its dimension 8. The first-hit flag and the user id persist across
 * hits on the shared tracker.
 */
package com.talvaro.helper;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.talvaro.api.model.Member;
import com.talvaro.api.response.DataPlanResponse;

public class AnalyticsTracker {
	/**
	 * Created by the first getInstance call and kept for the life of the process; later calls
	 * reuse it.
	 */
	private static AnalyticsTracker instance;

	private Tracker tracker;
	private String screenName;
	private String source;

	/**
	 * Shared by every EventHit from this instance and cleared by the first event sent, as
	 * described in EventHit.send.
	 */
	private boolean firstHit = true;

	/**
	 * Each dimensionIndexN holds custom dimension slot N, under which the matching value is sent.
	 */
	private static int dimensionIndex1 = 1;
	private static int dimensionIndex2 = 2;
	private static int dimensionIndex3 = 3;
	private static int dimensionIndex4 = 4;
	private static int dimensionIndex5 = 5;
	private static int dimensionIndex6 = 6;
	private static int dimensionIndex7 = 7;
	private static int dimensionIndex8 = 8;

	/**
	 * The context from the first getInstance call; initialize builds the tracker from it.
	 */
	private Context appContext;

	private AnalyticsTracker(Context context) {
		appContext = context;
	}

	/**
	 * Lazy singleton: a context passed on a later call is ignored, because the instance already
	 * holds the first one.
	 */
	public static AnalyticsTracker getInstance(Context context) {
		if (instance == null) {
			instance = new AnalyticsTracker(context);
		}

		return instance;
	}

	/**
	 * Must be called before any hit is built, since newEvent and newScreen hand the tracker field
	 * to each hit. Exception reporting and automatic activity tracking are turned off, so screens
	 * are recorded only through ScreenHit.send.
	 */
	public void initialize() {
		tracker = GoogleAnalytics.getInstance(appContext).newTracker("UA-00000000-0");
		tracker.enableExceptionReporting(false);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(false);
	}

	/**
	 * Each call returns a fresh builder; any field left unset is sent as an empty string.
	 */
	public EventHit newEvent() {
		return new EventHit(tracker);
	}

	/**
	 * Stores the supplier's text as the outer source before creating the hit, turning null into an
	 * empty string. The text is not put on this ScreenHit; it goes on every event sent afterwards
	 * as dimension 8.
	 */
	public ScreenHit newScreen(TextSupplier textSupplier) {
		if (textSupplier.getText() != null) {
			source = textSupplier.getText();
		} else {
			source = "";
		}

		return new ScreenHit(tracker);
	}

	/**
	 * Builds a screen view hit: send puts the screen name on the shared tracker, then sends
	 * dimension 8 along with it.
	 */
	public class ScreenHit extends HitBase {
		private String screenName = "";
		private String dimension8Value = "";

		ScreenHit(Tracker tracker) {
			super(tracker);
		}

		/**
		 * Sets both this hit's name and the outer screenName. Null becomes an empty name, so a
		 * first setScreenName(null) leaves the name empty, and the next setScreenName call sets
		 * the name again rather than dimension 8.
		 */
		public ScreenHit setScreenName2(String name) {
			screenName = nullToEmpty(name);
			AnalyticsTracker.this.screenName = nullToEmpty(name);

			return this;
		}

		/**
		 * Later calls overwrite earlier ones, so only the last value is sent.
		 */
		public ScreenHit setDimension8(String value) {
			dimension8Value = nullToEmpty(value);

			return this;
		}

		// The callers' names: the first value is the screen, the second its detail (the screen's
		// getText()) for dimension 8. After setScreenGroup, setScreenName gives the detail.
		public ScreenHit setScreenName(String name) { return screenName.equals("") ? setScreenName2(name) : setDimension8(name); }
		public ScreenHit setScreenGroup(String name) { return setScreenName2(name); }
		public ScreenHit setCategory(String name) { return setScreenName2(name); }
		public ScreenHit setName(String name) { return setScreenName2(name); }
		public ScreenHit setSection(String name) { return setScreenName2(name); }
		public ScreenHit setContentId(String detail) { return setDimension8(detail); }
		public ScreenHit setScreenDetail(String detail) { return setDimension8(detail); }
		public ScreenHit setScreenStep(String detail) { return setDimension8(detail); }
		public ScreenHit setScreenParam(String detail) { return setDimension8(detail); }
		public ScreenHit setUrl(String detail) { return setDimension8(detail); }
		public ScreenHit setLabel(String detail) { return setDimension8(detail); }
		public ScreenHit setAction(String detail) { return setDimension8(detail); }
		public ScreenHit setPage(String detail) { return setDimension8(detail); }

		/**
		 * The screen name is set on the tracker itself rather than on the builder. It therefore
		 * stays on the shared tracker and goes with later hits too, events included, until another
		 * screen replaces it.
		 */
		public void send() {
			getTracker().setScreenName(screenName);

			getTracker().send(new HitBuilders.ScreenViewBuilder()
				.setCustomDimension(dimensionIndex8, dimension8Value)
				.build());
		}
	}

	/**
	 * Builds an event hit. Every field starts empty and each setter replaces just one field, so
	 * the last call for a field wins.
	 */
	public class EventHit extends HitBase {
		private String action = "";
		private String category = "";
		private String label = "";
		private String dimension1Value = "";
		/**
		 * Empty by default, which send reads as no user id for this event.
		 */
		private String userId = "";
		private String dimension4Value = "";
		private String dimension5Value = "";
		private String dimension6Value = "";
		private String dimension7Value = "";
		private String dimension3Value = "";
		private String dimension2Value = "";

		EventHit(Tracker tracker) {
			super(tracker);
		}

		public EventHit setAction(String action) {
			this.action = nullToEmpty(action);

			return this;
		}

		public EventHit setCategory(String category) {
			this.category = nullToEmpty(category);

			return this;
		}

		public EventHit setLabel(String label) {
			this.label = nullToEmpty(label);

			return this;
		}

		public EventHit setDimension1(String value) {
			dimension1Value = nullToEmpty(value);

			return this;
		}

		public EventHit setUserId(Member member) {
			// A member gives its mid as text, so mid 42 gives "42"; no member gives "-9999".
			// Either way the id is non-empty, so send puts it on the tracker.
			userId = member != null ? (member.mid + "") : "-9999";

			return this;
		}

		public EventHit setDimension4(String value) {
			dimension4Value = nullToEmpty(value);

			return this;
		}

		public EventHit setDimension5(String value) {
			dimension5Value = nullToEmpty(value);

			return this;
		}

		public EventHit setDimension6(String value) {
			dimension6Value = nullToEmpty(value);

			return this;
		}

		public EventHit setDimension7(String value) {
			dimension7Value = nullToEmpty(value);

			return this;
		}

		/**
		 * Takes the pid from the response's result; a null response or a null result gives
		 * "-9999". The pid is stored as is, without nullToEmpty.
		 */
		public EventHit setDimension3FromResponse(DataPlanResponse dataPlanResponse) {
			if (dataPlanResponse != null && dataPlanResponse.result != null) {
				dimension3Value = dataPlanResponse.result.pid;
			} else {
				dimension3Value = "-9999";
			}

			return this;
		}

		public EventHit setDimension2(String value) {
			dimension2Value = nullToEmpty(value);

			return this;
		}

		// The callers' names. The code does not say which of dimensions 1, 2 and 4-7 each value is;
		// chosen: 1 region code, 2 language, 4 item/content/ad id, 5 item type/detail, ad type or
		// value, 6 item/ad name, 7 position. Every data plan getter's value goes to dimension 3.
		public EventHit setName(String action) { return setAction(action); }
		public EventHit setEventType(String action) { return setAction(action); }
		public EventHit setUser(Member member) { return setUserId(member); }
		public EventHit setUserProfile(Member member) { return setUserId(member); }
		public EventHit setDeviceId(String regionCode) { return setDimension1(regionCode); }
		public EventHit setRegion(String regionCode) { return setDimension1(regionCode); }
		public EventHit setRegionCode(String regionCode) { return setDimension1(regionCode); }
		public EventHit setLanguage(String language) { return setDimension2(language); }
		public EventHit setTrackingInfo(DataPlanResponse dataPlan) { return setDimension3FromResponse(dataPlan); }
		public EventHit setAppState(DataPlanResponse dataPlan) { return setDimension3FromResponse(dataPlan); }
		public EventHit setSession(DataPlanResponse dataPlan) { return setDimension3FromResponse(dataPlan); }
		public EventHit setBranch(DataPlanResponse dataPlan) { return setDimension3FromResponse(dataPlan); }
		public EventHit setSimInfo(DataPlanResponse dataPlan) { return setDimension3FromResponse(dataPlan); }
		public EventHit setDataPlan(DataPlanResponse dataPlan) { return setDimension3FromResponse(dataPlan); }
		public EventHit setLoginState(DataPlanResponse dataPlan) { return setDimension3FromResponse(dataPlan); }
		public EventHit setSessionInfo(DataPlanResponse dataPlan) { return setDimension3FromResponse(dataPlan); }
		public EventHit setAccount(DataPlanResponse dataPlan) { return setDimension3FromResponse(dataPlan); }
		public EventHit setMemberStatus(DataPlanResponse dataPlan) { return setDimension3FromResponse(dataPlan); }
		public EventHit setBranchItems(DataPlanResponse dataPlan) { return setDimension3FromResponse(dataPlan); }
		public EventHit setAppStatus(DataPlanResponse dataPlan) { return setDimension3FromResponse(dataPlan); }
		public EventHit setSessionId(DataPlanResponse dataPlan) { return setDimension3FromResponse(dataPlan); }
		public EventHit setItemId(String id) { return setDimension4(id); }
		public EventHit setContentId(String id) { return setDimension4(id); }
		public EventHit setAdId(String id) { return setDimension4(id); }
		public EventHit setItemType(String type) { return setDimension5(type); }
		public EventHit setItemDetail(String type) { return setDimension5(type); }
		public EventHit setAdType(String type) { return setDimension5(type); }
		public EventHit setValue(String value) { return setDimension5(value); }
		public EventHit setItemName(String name) { return setDimension6(name); }
		public EventHit setAdName(String name) { return setDimension6(name); }
		public EventHit setPosition(String position) { return setDimension7(position); }
		public EventHit setItemPosition(String position) { return setDimension7(position); }
		public EventHit setAdPosition(String position) { return setDimension7(position); }

		public void send() {
			// The user id goes onto the tracker with the first event sent and again whenever an
			// event sets one; it stays for all later hits.
			if (AnalyticsTracker.this.firstHit || !userId.equals("")) {
				AnalyticsTracker.this.tracker.set("&uid", userId);
				AnalyticsTracker.this.firstHit = false;
			}

			// Dimension 8 comes from the outer source set by the latest newScreen, not from any
			// ScreenHit value. Before any newScreen call, source is still null.
			AnalyticsTracker.this.tracker.send(new HitBuilders.EventBuilder()
				.setAction(action)
				.setCategory(category)
				.setLabel(label)
				.setCustomDimension(dimensionIndex1, dimension1Value)
				.setCustomDimension(dimensionIndex2, dimension2Value)
				.setCustomDimension(dimensionIndex3, dimension3Value)
				.setCustomDimension(dimensionIndex4, dimension4Value)
				.setCustomDimension(dimensionIndex5, dimension5Value)
				.setCustomDimension(dimensionIndex6, dimension6Value)
				.setCustomDimension(dimensionIndex7, dimension7Value)
				.setCustomDimension(dimensionIndex8, source)
				.build());
		}
	}

	/**
	 * Holds the tracker each hit was created with; the private constructor limits subclasses to
	 * the nested hit classes.
	 */
	public abstract class HitBase {
		private Tracker tracker;

		private HitBase(Tracker tracker){
			this.tracker = tracker;
		}

		/**
		 * Keeps hit fields non-null, so the equals checks in setScreenName and send never run on
		 * null.
		 */
		public String nullToEmpty(String s) {
			return s == null ? "" : s;
		}

		protected Tracker getTracker() {
			return tracker;
		}
	}
}
