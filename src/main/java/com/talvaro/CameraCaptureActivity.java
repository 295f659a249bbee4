/*
 * Capture screen that clears the shared showAd flag, shows a progress dialog while CapturePreview
 * takes and saves a picture, and closes itself when the save succeeds.
 */
package com.talvaro;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zaltaro.CameraCaptureInterface;

public class CameraCaptureActivity extends SherlockFragmentActivity{

	ProgressDialog pb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SherlockBaseActivity.showAd = false;
		this.setContentView(R.layout.camera_capture_activity);
		
	}
	
	public void takePicture(View v){
		// pb is kept in a field so the save callback can dismiss it.
		pb = ProgressDialog.show(this,this.getString(R.string.loading),this.getString(R.string.loading));
		CapturePreview.takeAPicture(this,new CameraCaptureInterface() {
			@Override
			public void saveCallBack(boolean success) {
                // The dialog is dismissed after any save; only a successful save closes this screen.
                if (pb != null) {
					pb.dismiss();
				}
				if (success) {
					finish();
				}
			}
		});
	}
	

}
