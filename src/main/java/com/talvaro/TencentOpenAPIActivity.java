/*
 * Runs a QQ login page in a WebView and returns the signed-in user's openid to the calling
 * activity. When a page finishes loading, the Chrome client checks the page URL for an
 * access_token. On the first such URL it cuts out the token and starts an HttpTask against
 * graph.qq.com's oauth2.0/me endpoint. The task reads the JSONP reply off the UI thread, and
 * onPostExecute parses it on the UI thread. On success the openid is put in the "tencent_openid"
 * extra with RESULT_OK. On failure a network error toast is shown and the activity finishes
 * without setting a result.
 */
package com.talvaro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zaltaro.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentOpenAPIActivity extends
        SherlockFragmentActivity {
    
    WebView tencentWebView;
    ProgressDialog pd;
    /**
     * Counts openid requests started. Progress can reach 100 more than once for the same token
     * URL, so a request is only started while this is zero.
     */
    int connectConut = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tencent_open_api_activity);
        Settings.setActionBar(this.getSupportActionBar(),
                this.getString(R.string.register_by_yy), false, true,
                R.drawable.header_logo_isim);

        tencentWebView = (WebView) findViewById(R.id.tencentWebView);
        tencentWebView.getSettings().setJavaScriptEnabled(true);
        tencentWebView.getSettings().setLoadsImagesAutomatically(true);

        // Overview mode, a wide viewport and the smallest initial scale together fit the
        // desktop-style page (display=pc) to the screen width.
        tencentWebView.getSettings().setLoadWithOverviewMode(true);
        tencentWebView.getSettings().setUseWideViewPort(true);
        tencentWebView.setInitialScale(1);

        tencentWebView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url,
                    Bitmap favicon) {

                // Clearing the cache on every page start makes each page, the login form included,
                // load from the network instead of from a cached copy.
                view.clearCache(true);
                super.onPageStarted(view, url, favicon);
            }
        });

        // Shown before the first load and dismissed by the Chrome client once a page reports full
        // progress; cancelable, so the user can close it early.
        pd = ProgressDialog.show(this, this.getString(R.string.loading),
                this.getString(R.string.loading));
        pd.setCancelable(true);

        // A WebView holds one WebViewClient, so this one replaces the client set above and is the
        // one in effect.
        tencentWebView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url,
                    Bitmap favicon) {

                view.clearCache(true);
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {

            }
        });

        tencentWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {

                if (progress >= 100) {

                    if (pd != null) {

                        pd.dismiss();
                    }

                    // After login the provider redirects to redirect_uri with the token in the
                    // URL's fragment, so the current URL is where it appears.
                    String webUrl = view.getUrl();

                    // Once the login redirect carries the token, request the openid only once
                    if (webUrl.contains("access_token") && connectConut == 0) {

                        // For example, "...redirect.html#access_token=ABC&expires_in=N" splits
                        // into "...#" and "ABC&expires_in=N", and the part before the first "&"
                        // gives "ABC".
                        String[] token1 = webUrl.split("access_token=");
                        String[] token2 = token1[1].split("&");
                        String tencentToken = token2[0];

                        String opedIdUrl = "https://graph.qq.com/oauth2.0/me?access_token="
                                + tencentToken;
                        HttpTask task = new HttpTask();
                        // SERIAL_EXECUTOR runs the task off the UI thread, one task at a time.
                        task.executeOnExecutor(
                                AsyncTask.SERIAL_EXECUTOR,
                                new String[] { opedIdUrl });

                        // Incremented right after the start, so later full-progress callbacks on
                        // the token URL start no second request.
                        connectConut++;
                    }
                }
            }
        });

        // response_type=token asks for the implicit flow, which delivers the token in the redirect
        // URL that the progress callback reads.
        tencentWebView.loadUrl("https://openapi.qzone.qq.com/oauth/show?which=Login&display=pc&client_id=YOUR_QQ_APP_ID&response_type=token&scope=all&redirect_uri=https%3A%2F%2Fqzonestyle.gtimg.cn%2Fqzone%2Fopenapi%2Fredirect.html");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pd is created in onCreate, so it is set whenever the activity is destroyed.
        pd.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item) {
        boolean result = true;
        // The action bar's home button closes the activity; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity at once instead of stepping back through the WebView's history,
        // and no result is set.
        finish();
    }

    /**
     * Fetches the body of the URL in params[0] with a GET and hands it, as one string, to
     * onPostExecute on the UI thread.
     */
    class HttpTask extends AsyncTask<String, Boolean, String> {
        @Override
        protected String doInBackground(String... params) {
            // Stays empty if any IOException occurs, which onPostExecute then treats as a failed
            // parse.
            String result = "";
            HttpURLConnection con = null;
            try {
                String url = params[0];
                URL obj = new URL(url);
                con = (HttpURLConnection) obj
                        .openConnection();
                con.setRequestMethod("GET");
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                try {
                    // readLine drops line breaks, so the lines are joined with no separators,
                    // which is enough for the one-line JSONP reply.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                } finally {
                    in.close();
                }

                result = response.toString();
                Log.e("", result);

            } catch (IOException e) {
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Boolean... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            // The response is JSONP: strip the callback wrapper
            String callback = result.replace("callback(", "");
            // The reply's closing ");" is removed the same way.
            callback = callback.replace(");", "");

            // For example, 'callback( {"openid":"Y"} );' becomes ' {"openid":"Y"} ', and
            // JSONObject ignores the surrounding spaces. An empty or non-JSON result (the fetch
            // failed) throws here: the user is told, and the caller gets no result.
            try {
                JSONObject obj = new JSONObject(callback);
                String openid = obj.getString("openid");

                // The launching intent is reused as the result data, with the openid added to its
                // extras.
                Intent i = getIntent();
                i.putExtra("tencent_openid", openid);
                setResult(RESULT_OK, i);
                finish();

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(TencentOpenAPIActivity.this, getString(R.string.error_network_msg), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
