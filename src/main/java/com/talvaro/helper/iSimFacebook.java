package com.talvaro.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

/**
 * Facebook sign-in of the middle screens, over the Facebook SDK's Session: login() opens the
 * session (the callback hears each state), getUserProfile() reads the member's "me" profile and
 * hands its JSON to the handler, and the screen passes on its activity results and saved state.
 */
public class iSimFacebook {

	private Activity activity;
	private Session.StatusCallback callback;

	public iSimFacebook(Activity activity, Session.StatusCallback callback, Bundle savedInstanceState) {
		this.activity = activity;
		this.callback = callback;
		if (Session.getActiveSession() == null && savedInstanceState != null)
			Session.setActiveSession(Session.restoreSession(activity, null, callback, savedInstanceState));
	}

	public void login() {
		Session session = Session.getActiveSession();
		if (session != null && !session.isOpened() && !session.isClosed())
			session.openForRead(new Session.OpenRequest(activity).setCallback(callback));
		else
			Session.openActiveSession(activity, true, callback);
	}

	public void getUserProfile(final JsonHttpResponseHandler handler) {
		Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (user != null)
					handler.onSuccess(200, null, user.getInnerJSONObject());
				else
					handler.onFailure(0, null, response.getError().getException(), (JSONObject) null);
			}
		}).executeAsync();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		if (session != null)
			session.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onSaveInstanceState(Bundle outState) {
		Session.saveSession(Session.getActiveSession(), outState);
	}
}
