package com.talvaro.helper;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.talvaro.api.model.Member;
import com.talvaro.api.response.DataPlanResponse;

/**
 * One instance per process. initialize() must run before newEvent or newScreen, because each hit
 * keeps the tracker it was given when created.
 */
public class AnalyticsTracker {
	private static AnalyticsTracker instance;

	private Tracker tracker;
	private String screenName;
	private String source;

	private boolean firstHit = true;

	private static int dimensionIndex1 = 1;
	private static int dimensionIndex2 = 2;
	private static int dimensionIndex3 = 3;
	private static int dimensionIndex4 = 4;
	private static int dimensionIndex5 = 5;
	private static int dimensionIndex6 = 6;
	private static int dimensionIndex7 = 7;
	private static int dimensionIndex8 = 8;

	private Context appContext;

	private AnalyticsTracker(Context context) {
		appContext = context;
	}

	/**
	 * Keeps the first context passed; later arguments are ignored.
	 */
	public static AnalyticsTracker getInstance(Context context) {
		if (instance == null) {
			instance = new AnalyticsTracker(context);
		}

		return instance;
	}

	public void initialize() {
		tracker = GoogleAnalytics.getInstance(appContext).newTracker("UA-00000000-0");
		tracker.enableExceptionReporting(false);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(false);
	}

	public EventHit newEvent() {
		return new EventHit(tracker);
	}

	public ScreenHit newScreen(TextSupplier textSupplier) {
		// Stored as source and sent as dimension 8 on every later event until the next newScreen;
		// null becomes an empty string.
		if (textSupplier.getText() != null) {
			source = textSupplier.getText();
		} else {
			source = "";
		}

		return new ScreenHit(tracker);
	}

	public class ScreenHit extends HitBase {
		private String screenName = "";
		private String dimension8Value = "";

		ScreenHit(Tracker tracker) {
			super(tracker);
		}

		public ScreenHit setScreenName2(String name) {
			screenName = nullToEmpty(name);
			// Also copied to the outer screenName field.
			AnalyticsTracker.this.screenName = nullToEmpty(name);

			return this;
		}

		public ScreenHit setDimension8(String value) {
			dimension8Value = nullToEmpty(value);

			return this;
		}

		public void send3() {
			// setScreenName stays on the shared tracker, so hits sent afterwards carry this screen
			// too.
			getTracker().setScreenName(screenName);

			getTracker().send(new HitBuilders.ScreenViewBuilder()
				.setCustomDimension(dimensionIndex8, dimension8Value)
				.build());
		}
	}

	public class EventHit extends HitBase {
		private String action = "";
		private String category = "";
		private String label = "";
		private String dimension1Value = "";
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

		public EventHit setAction2(String action) {
			this.action = nullToEmpty(action);

			return this;
		}

		public EventHit setCategory2(String category) {
			this.category = nullToEmpty(category);

			return this;
		}

		public EventHit setLabel2(String label) {
			this.label = nullToEmpty(label);

			return this;
		}

		public EventHit setDimension1(String value) {
			dimension1Value = nullToEmpty(value);

			return this;
		}

		public EventHit setUserId(Member member) {
			// "-9999" marks a missing member.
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

		public EventHit setDimension3FromResponse(DataPlanResponse dataPlanResponse) {
			if (dataPlanResponse != null && dataPlanResponse.result != null) {
				// pid is taken as it is and is not passed through nullToEmpty.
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

		public void send2() {
			// The user id goes onto the tracker only with the first event sent, and stays for all
			// later hits; userId set on later events is not applied.
			if (AnalyticsTracker.this.firstHit) {
				AnalyticsTracker.this.tracker.set("&uid", userId);
				AnalyticsTracker.this.firstHit = false;
			}

			// Unset dimensions are sent as empty strings. Dimension 8 takes source from the last
			// newScreen, not a value from this hit.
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

	public abstract class HitBase {
		private Tracker tracker;

		private HitBase(Tracker tracker){
			this.tracker = tracker;
		}

		public String nullToEmpty(String s) {
			return s == null ? "" : s;
		}

		protected Tracker getTracker() {
			return tracker;
		}
	}
}
