/*
 * Runs a three-page introduction pager with a title line above it and buttons that open the login
 * and registration screens. Each page is an AnimationFragment built up front and kept in
 * animationFragment. The adapter serves those instances and swaps in any restored ones. The
 * page-change listener starts the selected page's animation, reloads the others and updates the
 * title from titleString. The first page's animation starts after a short delay, and the back key
 * asks for confirmation before finishing.
 */
package com.talvaro.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talvaro.R;
import com.talvaro.helper.HelperFunction;
import com.talvaro.objInterface.DialogResponseHandler;

import java.util.ArrayList;

public class InstructionPageActivity extends FragmentActivity {

	
	ArrayList<AnimationFragment> animationFragment;
	AnimationPageAdapter animationPagerAdapter;
	ViewPager animationViewPager;
	
	/**
	 * Indexed by page position, so it must hold one entry per fragment in animationFragment.
	 */
	int[] titleString = new int[]{R.string.instructionPage1,
										 R.string.instructionPage2, 
										 R.string.instructionPage3};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruction_page_activity);
		initDataAndView();
	}
	
	public void initDataAndView(){
		
		animationFragment = new ArrayList<AnimationFragment>();
		
		// Builds one fragment per page, each given its position; the count 3 must match
		// titleString and the loop in onPageSelected.
		for (int v = 0 ; v < 3 ; v++){
			AnimationFragment eachAnimationFragment = new AnimationFragment(v);
			animationFragment.add(eachAnimationFragment);
		}
		
		((TextView)findViewById(R.id.instructionTitle)).setText(getString(R.string.instructionPage1));
				
		((Button)findViewById(R.id.loginBtn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InstructionPageActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});	
		
		((Button)findViewById(R.id.createAccountBtn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InstructionPageActivity.this, RegistrationActivity.class);
				startActivity(intent);
			}
		});	
		
		initAnimationPager();
	}
	
    
	
	public void initAnimationPager(){

		animationViewPager = (ViewPager)findViewById(R.id.animationBanner);
		
		animationPagerAdapter = new AnimationPageAdapter(getSupportFragmentManager());
		animationViewPager.setAdapter(animationPagerAdapter);
		animationViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Example: selecting page 1 starts fragment 1's animation and sets the title to
				// instructionPage2, while fragments 0 and 2 are reset with reloadAnimation.
				for (int i = 0 ; i < 3 ; i++ ){
					if (i ==arg0){
						animationFragment.get(i).setAniamtionView(i);		
						
							((TextView)findViewById(R.id.instructionTitle)).setText(getString(titleString[i]));
						
					} else {
						animationFragment.get(i).reloadAnimation(i);
					}
				}
			}
		});
		
		// Posted instead of called at once, because onPageSelected does not fire for the initial
		// page and the pager adds its fragments after setAdapter returns rather than inside it.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				animationFragment.get(0).setAniamtionView(0);
			}
		}, 100);
	}

	@Override
	public void onBackPressed() {
		HelperFunction.showDialog(getString(R.string.quit_the_app_title), 
				getString(R.string.quit_the_app_msg),
				getString(R.string.confirm),
				getString(R.string.cancel), 
				new DialogResponseHandler() {
					
					@Override
					public void onPositiveAction() {	
						// Only the positive choice finishes; the negative one leaves the screen as
						// it was.
						InstructionPageActivity.this.finish();
					}
					
					@Override
					public void onNegativeAction() {
						
					}
				}, InstructionPageActivity.this);
	}
	
	private class AnimationPageAdapter extends FragmentStatePagerAdapter {

		public AnimationPageAdapter(FragmentManager fm) {
			super(fm);			
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instance rather than a new fragment. Fragments restored from
			// saved state replace their list entries in instantiateItem.
			return animationFragment.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			AnimationFragment fragment = (AnimationFragment) super.instantiateItem(container, position);
			// Keeps the list pointing at the fragment the pager actually shows, so onPageSelected
			// animates the visible instance.
			animationFragment.set(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return animationFragment.size();
		}

	}
		
}
