/*
 * Shows a transparent tutorial overlay built from four images chosen by the app's current language
 * and steps through them on taps or back presses. The "progress" extra, 0 by default, picks the
 * start: 0 shows the first image and a non-zero value shows the third. Each press acts on the
 * current step and then advances progress by one. A start of 0 goes image 1, image 2, then closes
 * with RESULT_OK. A start of 2 goes image 3, image 4, then closes.
 */
package com.talvaro;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.zaltaro.Settings;

public class TutorialTransparentActivity extends SherlockActivity {

	int progress = -1;

	/**
	 * Each array is indexed by currentLanguage.ordinal(), so ordinal 0 picks the _en image, 1 the
	 * _tc and 2 the _sc.
	 */
	int[] image1 = { R.drawable.tutorial_1_1_en, R.drawable.tutorial_1_1_tc,
			R.drawable.tutorial_1_1_sc };

	int[] image2 = { R.drawable.tutorial_1_2_en, R.drawable.tutorial_1_2_tc,
			R.drawable.tutorial_1_2_sc };

	int[] image3 = { R.drawable.tutorial_2_1_en, R.drawable.tutorial_2_1_tc,
			R.drawable.tutorial_2_1_sc };

	int[] image4 = { R.drawable.tutorial_2_2_en, R.drawable.tutorial_2_2_tc,
			R.drawable.tutorial_2_2_sc };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_transparent_fragment);
		BaseSlidingActivity.showAd = false;
		progress = this.getIntent().getIntExtra("progress", 0);

		((ImageView) findViewById(R.id.tutorial1_1))
				.setImageResource(image1[Settings.getInstance().currentLanguage
						.ordinal()]);

		((ImageView) findViewById(R.id.tutorial1_2))
				.setImageResource(image2[Settings.getInstance().currentLanguage
						.ordinal()]);

		((ImageView) findViewById(R.id.tutorial1_3))
				.setImageResource(image3[Settings.getInstance().currentLanguage
						.ordinal()]);

		((ImageView) findViewById(R.id.tutorial1_4))
				.setImageResource(image4[Settings.getInstance().currentLanguage
						.ordinal()]);

		if (progress == 0) {

			((ImageView) findViewById(R.id.tutorial1_1)).setVisibility(View.VISIBLE);
		}
		else {
			
			((ImageView) findViewById(R.id.tutorial1_1)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.tutorial1_3)).setVisibility(View.VISIBLE);
		}

		// Tapping the overlay advances the tutorial exactly as a back press does.
		findViewById(R.id.tut01).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				TutorialTransparentActivity.this
						.onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {

		// Traced from a start of 0: the first press shows image 2 (progress becomes 1), and the
		// second hides images 1 and 2 and closes with RESULT_OK. Values above 3 only increment.
		if (progress == 0) {

			((ImageView) findViewById(R.id.tutorial1_2)).setVisibility(View.VISIBLE);
		} else if (progress == 1) {

			((ImageView) findViewById(R.id.tutorial1_1)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.tutorial1_2)).setVisibility(View.GONE);

			setResult(RESULT_OK);
			
			super.onBackPressed();
		}
		else if(progress == 2){
			
			((ImageView) findViewById(R.id.tutorial1_4)).setVisibility(View.VISIBLE);
		}
		else if(progress == 3){
			
			super.onBackPressed();
		}

		// Runs even when the step just closed the activity.
		progress++;
	}
}
