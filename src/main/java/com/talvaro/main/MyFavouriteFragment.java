/*
 * Shows the user's favourites, a mixed list of Branch and BlogPost objects, in a ListView that
 * draws two entries per row under a header holding a sort spinner and delete controls. Setup runs
 * from onActivityCreated through initData into setListView. Fetching starts only when the spinner
 * reports a selection, which calls getFavouriteData with "L" or "O"; results come from the server
 * or, when the request fails, from locally saved favourites. The adapter reads favouriteObj,
 * statusDelete and deletingArray on every bind, so each change to them is followed by
 * notifyDataSetChanged. Deletion is a bin, tick or cross cycle: bin enters selection mode, cell
 * taps record entry indices, tick removes those entries locally and posts their favourite ids, and
 * cross discards the selection.
 */
package com.talvaro.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvaro.R;
import com.talvaro.helper.TalvaRoApplication;
import com.talvaro.helper.HelperFunction;
import com.talvaro.helper.NetworkConnect;
import com.talvaro.model.receivefromserver.BlogPost;
import com.talvaro.model.receivefromserver.Branch;
import com.talvaro.model.receivefromserver.BranchImage;
import com.talvaro.objInterface.ConnectionResponseHandler;
import com.talvaro.sorting.IntegerComparator;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fragment show la favourite list, cho phep sort theo newest va oldest chung nhau thanh 1 list.
 * click qua de xem noi dung branch hay blog post
 */
public class MyFavouriteFragment extends Fragment {

	ListView listView;
	MyFavouriteAdapter myFavouriteAdapter;
	/**
	 * Holds Branch and BlogPost entries in display order; entry i is drawn in row i/2, in the left
	 * cell when i is even and the right cell when odd.
	 */
	ArrayList<Object> favouriteObj;
	View header;
	/**
	 * True while the delete layout is shown; the adapter then styles cells for selection, and cell
	 * taps mark entries instead of opening them.
	 */
	boolean statusDelete;
	/**
	 * Indices into favouriteObj, not ListView row positions, of the entries marked for deletion;
	 * the tick and cross buttons clear it.
	 */
	ArrayList<Integer> deletingArray;
	/**
	 * Progress dialog shown during a fetch and dismissed by either callback.
	 */
	ProgressDialog pd;
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because setListView calls getView(), which only
		// returns the layout once onCreateView has returned.
		initData();
		((HomePageActivity) getActivity()).setActionBarSkin(false, 3);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent, so any layout params on the root of the layout are not
		// applied.
		return View.inflate(getActivity(), R.layout.favourite_listview_fragment, null);
	}

	/**
	 * Resets the list, the selection and delete mode, shows 0 in the action bar star title, then
	 * builds the list view; no data is fetched here.
	 */
	public void initData(){
		favouriteObj = new ArrayList<Object>();
		deletingArray = new ArrayList<Integer>();
		((TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.starTitle)).setText(favouriteObj.size()+"");
		statusDelete = false;
		favouriteObj = new ArrayList<Object>();
		setListView();
	}
	
	/**
	 * Ham call len server nhan du lieu
	 * @param order
	 */
	public void getFavouriteData(String order){
		// Both callbacks below replace favouriteObj with a new list instead of filling the cleared
		// one. The adapter reads the field each time, so it picks up whichever list is current,
		// and it is notified after the clear and from the callbacks.
		if(favouriteObj != null) {
			// Emptying the list first leaves the grid blank while the request runs.
			favouriteObj.clear();
			myFavouriteAdapter.notifyDataSetChanged();
		}
		// Shown before the request starts so either callback can dismiss it.
		pd = ProgressDialog.show(getActivity(), getActivity().getString(R.string.loading), getString(R.string.loading));
		// The path joins the network language code for the current language, the user id and the
		// order letter; for user 42 sorted newest first it ends in /42/L.
		NetworkConnect.getWithEncryption("/client/getFavouriteList/" + HelperFunction.networkLangCode[HelperFunction.getLanguage()] + "/" + TalvaRoApplication.user.userId + "/" + order , new ConnectionResponseHandler() {
			
			@Override
			public void onSuccess(Object obj) {
				if(pd != null){
					pd.dismiss();
				}
				// The response is cast without checking element types; getView fills a cell only
				// for Branch or BlogPost entries.
				favouriteObj = (ArrayList<Object>)obj;
				// The list is saved locally before the null check, so the save receives exactly
				// what the server returned, null included.
				HelperFunction.reSaveFavouriteInLocal(favouriteObj);
				if(favouriteObj == null)
					favouriteObj = new ArrayList<Object>();
				((TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.starTitle)).setText(favouriteObj.size()+"");
				myFavouriteAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(String errorTitle, String errorMsg) {
				if(pd != null){
					pd.dismiss();
				}
			
				// The locally saved list stands in for the server result; its size() is read
				// directly below, so this must not return null.
				favouriteObj = HelperFunction.getLocalFavData();
				((TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.starTitle)).setText(favouriteObj.size()+"");
				myFavouriteAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Builds the header with the sort spinner and the bin, tick and cross buttons, then attaches
	 * the header and the adapter to the ListView.
	 */
	public void setListView(){
		listView = (ListView)getView().findViewById(R.id.favouriteListView);
		header = View.inflate(getActivity(), R.layout.favourite_header_cell, null);
		Spinner renewButton = (Spinner)header.findViewById(R.id.favouriteFunction);
		// Position 0 is newest and 1 is oldest; onItemSelected maps them to order codes L and O.
		String[] name = {getString(R.string.newest),getString(R.string.oldest)};
		ArrayAdapter<String> adptSpnCategory = new ArrayAdapter<String>(
				getActivity(),
				R.layout.favourite_criteria_cell,
				name
				);
		adptSpnCategory.setDropDownViewResource(R.layout.favourite_criteria_cell_2);
		renewButton.setAdapter(adptSpnCategory);
		renewButton.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				if(position == 0){
					getFavouriteData("L");
				} else if(position == 1){
					getFavouriteData("O");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		//Su kiwn cho nut thung rac
		((ImageView)header.findViewById(R.id.binBtn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swapping the two header layouts shows the delete controls, while statusDelete
				// switches the cells into selection mode.
				getView().findViewById(R.id.deleteLty).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.favouriteLty).setVisibility(View.INVISIBLE);
				statusDelete = true;
				myFavouriteAdapter.notifyDataSetChanged();
			}
		});

		//Su kien cho nut tick
		((ImageView)header.findViewById(R.id.tickBtn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getView().findViewById(R.id.favouriteLty).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.deleteLty).setVisibility(View.INVISIBLE);
				// The marked indices are sorted with IntegerComparator before anything is removed,
				// because each removal shifts every later entry of favouriteObj down by one, so
				// the order in which indices are applied decides which entries go.
				Integer[] delAry = deletingArray.toArray(new Integer[deletingArray.size()]);
				Arrays.sort(delAry, new IntegerComparator());
				ArrayList<Integer> favouriteIdData = new ArrayList<Integer>();
				for(int j = 0 ; j < delAry.length ; j ++){
					// For each marked index, scans favouriteObj from the end for the equal
					// position; delAry[j] == i unboxes the Integer, so values are compared. An
					// index at or beyond the current size matches nothing.
					for(int i = favouriteObj.size() - 1 ; i >= 0 ; i --){
						if(delAry[j] == i){
							if(favouriteObj.get(i) instanceof Branch){
								// Only Branch and BlogPost entries contribute a favouriteId, but
								// the matched entry is removed whatever its type.
								favouriteIdData.add(((Branch)favouriteObj.get(i)).favouriteId);
							} else if(favouriteObj.get(i) instanceof BlogPost){
								favouriteIdData.add(((BlogPost)favouriteObj.get(i)).favouriteId);
							}
							favouriteObj.remove(i);
							break;
						}
					}
				}
				((TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.starTitle)).setText(favouriteObj.size()+"");
				statusDelete = false;
				myFavouriteAdapter.notifyDataSetChanged();
				// Guards the server call, since deleteFunctionToNetwork reads element 0 without
				// checking the size.
				if(favouriteIdData.size() > 0){
					deleteFunctionToNetwork(favouriteIdData);
				}
				// Cleared after use so the next selection starts without old indices.
				deletingArray.clear();
			}
		});

		//Su kiwn cho nut cross
		((ImageView)header.findViewById(R.id.crossBtn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves favouriteObj untouched and drops every mark, so nothing is sent to the
				// server.
				getView().findViewById(R.id.favouriteLty).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.deleteLty).setVisibility(View.INVISIBLE);
				deletingArray.clear();
				statusDelete = false;
				myFavouriteAdapter.notifyDataSetChanged();
			}
		});

		// The header is added before setAdapter because older Android versions reject
		// addHeaderView once an adapter is set.
		listView.addHeaderView(header);
		myFavouriteAdapter = new MyFavouriteAdapter(getActivity());
		listView.setAdapter(myFavouriteAdapter);
	}

	/**
	 * Ham proceed noi dung dung de xoa
	 * @param data
	 */
	public void deleteFunctionToNetwork(ArrayList<Integer> data){
		// Builds the array text by hand, for example ids [12] give "[12]" and ids [3, 7, 9] give
		// "[3,7,9]"; an empty list throws at data.get(0).
		String removeData = "[";
		if(data.size() < 2)
			removeData += data.get(0) + "]";
		else {
			for(int i = 0 ; i < data.size() ; i ++){
				if(i != data.size() - 1){
					removeData += data.get(i) + ",";
				} else {
					removeData += data.get(i) + "]";
				}
			}
		}
		
		RequestParams params = new RequestParams();
		// The user id and the id array go out as form fields and are also appended as the last
		// argument to postWithEncryption.
		params.add("userId", TalvaRoApplication.user.userId + "");
		params.add("favouriteIdJson", removeData);
		NetworkConnect.postWithEncryption(params, "/client/removeFavourite", new ConnectionResponseHandler() {
			
			// The entries were already removed from favouriteObj before this call, and neither
			// callback changes the list.
			@Override
			public void onSuccess(Object obj) {
				
			}
			
			@Override
			public void onFailure(String errorTitle, String errorMsg) {
				
			}
		}, "/" + TalvaRoApplication.user.userId + "/" + removeData);
	}

	/**
	 * Adapter hien thi thong tin favourite
	 */
	public  class MyFavouriteAdapter extends BaseAdapter{
		/**
		 * Holder of the latest bind, reassigned on every getView call; the click listeners use the
		 * view and position captured per bind, not this field.
		 */
		MyFavouriteViewHolder myFavouriteViewHolder;
		LayoutInflater inflator;

		@Override
		public int getCount() {
			// Rows are the entry count halved and rounded up: 5 entries give 2 pairs plus 1 row
			// for the leftover, 3 rows in all; a null list gives 0.
			int count = 0;
			if(favouriteObj != null){
				int pairCount = (favouriteObj.size()/2);
				if(favouriteObj.size() % 2 != 0)
					count = 1;
				count = pairCount + count;
			} 
			return count;
		}

		MyFavouriteAdapter(Context context){
			inflator = LayoutInflater.from(context);
		}

		@Override
		public Object getItem(int position) {
			// Returns null and 0 because getView reads entries straight from favouriteObj.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// New cells are inflated once with their child views cached in the tag; recycled cells
			// reuse the cached holder.
			if(convertView == null){
				convertView =  inflator.inflate(R.layout.favourite_view_cell, parent, false);
				myFavouriteViewHolder = new MyFavouriteViewHolder();
				myFavouriteViewHolder.image1 = (ImageView)convertView.findViewById(R.id.myFavouriteImage1);
				myFavouriteViewHolder.name1 = (TextView)convertView.findViewById(R.id.favouriteImage1);
				myFavouriteViewHolder.deleteBtn1 = (ImageView)convertView.findViewById(R.id.deleteBtn1);
				myFavouriteViewHolder.deleteLty1 = (View)convertView.findViewById(R.id.deleteLty1);
				myFavouriteViewHolder.placeHolder1 = (ImageView)convertView.findViewById(R.id.placeHolderImage1);
				myFavouriteViewHolder.image2 = (ImageView)convertView.findViewById(R.id.myFavouriteImage2);
				myFavouriteViewHolder.name2 = (TextView)convertView.findViewById(R.id.favouriteImage2);
				myFavouriteViewHolder.deleteBtn2 = (ImageView)convertView.findViewById(R.id.deleteBtn2);
				myFavouriteViewHolder.deleteLty2 = (View)convertView.findViewById(R.id.deleteLty2);
				myFavouriteViewHolder.placeHolder2 = (ImageView)convertView.findViewById(R.id.placeHolderImage2);
				convertView.setTag(myFavouriteViewHolder);
			} else {
				myFavouriteViewHolder = (MyFavouriteViewHolder) convertView.getTag();
			}
			// Recycled cells keep state from earlier binds, so placeholders and the selection
			// overlay are reset first; deleteLty2 is reset only when the row has a second entry.
			myFavouriteViewHolder.placeHolder1.setVisibility(View.GONE);
			myFavouriteViewHolder.placeHolder2.setVisibility(View.GONE);
			myFavouriteViewHolder.deleteLty1.setBackgroundColor(Color.TRANSPARENT);

			// The right cell holds entry position*2+1 only if it exists; with 5 entries, row 2
			// shows entry 4 on the left and placeholder2 on the right.
			if(position * 2 + 1 < favouriteObj.size()){
				myFavouriteViewHolder.deleteLty2.setBackgroundColor(Color.TRANSPARENT);
			} else {
				myFavouriteViewHolder.placeHolder2.setVisibility(View.VISIBLE);
			}


			// The listener captures this bind's position, so the left cell always refers to entry
			// position*2.
			myFavouriteViewHolder.deleteLty1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(statusDelete == true){
						// A half transparent white overlay marks the cell until the next rebind,
						// when getView resets the background.
						v.setBackgroundColor(0x80FFFFFF);
						// Mark each item only once so a second tap cannot remove another entry
						if(deletingArray.contains(position * 2)){
							return;
						}
						// Entries of any other type are not marked.
						if(favouriteObj.get(position * 2) instanceof Branch){
							deletingArray.add(position * 2);
						} else if(favouriteObj.get(position * 2) instanceof BlogPost){
							deletingArray.add(position * 2);
						}
					} else {
						if(favouriteObj.get(position * 2) instanceof Branch){
							Branch obj = (Branch)favouriteObj.get(position * 2);
							int bId = obj.branchId;
							String title = obj.name;
							Branch branchObj = obj;
							// Branch details get type 0, the branch id, the title and the whole
							// Branch as Gson JSON under oldBranch; blog posts get type 1 with the
							// post id and title.
							Intent intent = new Intent(getActivity(), PostDetailActivity.class);
							intent.putExtra("type", 0);
							intent.putExtra("branchId", bId);
							intent.putExtra("title", title);
							intent.putExtra("oldBranch", new Gson().toJson(branchObj, Branch.class));
							startActivity(intent);
						} else if(favouriteObj.get(position * 2) instanceof BlogPost){
							BlogPost obj = (BlogPost)favouriteObj.get(position * 2);
							Intent intent = new Intent(getActivity(), PostDetailActivity.class);
							intent.putExtra("type", 1);
							intent.putExtra("bloggerId", obj.blogPostId);
							intent.putExtra("title", obj.title);
							startActivity(intent);
						}
					}
				}
			});

			myFavouriteViewHolder.deleteLty2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(statusDelete == true){
						// On the last row of an odd-length list the right cell has no entry, so
						// taps there do nothing in either mode.
						if(position * 2 + 1 < favouriteObj.size()){
							v.setBackgroundColor(0x80FFFFFF);
							// Mark each item only once so a second tap cannot remove another entry
							if(deletingArray.contains(position * 2 + 1)){
								return;
							}
							if(favouriteObj.get(position * 2 + 1) instanceof Branch){
								deletingArray.add(position * 2 + 1);
							} else if(favouriteObj.get(position * 2 + 1) instanceof BlogPost){
								deletingArray.add(position * 2 + 1);					
							}
						}
					} else {
						if(position * 2 + 1 < favouriteObj.size()){
							if(favouriteObj.get(position * 2 + 1) instanceof Branch){
								Branch obj = (Branch)favouriteObj.get(position * 2 + 1);
								int bId = obj.branchId;
								String title = obj.name;
								Branch branchObj = obj;
								Intent intent = new Intent(getActivity(), PostDetailActivity.class);
								intent.putExtra("type", 0);
								intent.putExtra("branchId", bId);
								intent.putExtra("title", title);
								intent.putExtra("oldBranch", new Gson().toJson(branchObj, Branch.class));
								startActivity(intent);
							} else if(favouriteObj.get(position * 2 +1) instanceof BlogPost){
								BlogPost obj = (BlogPost)favouriteObj.get(position * 2 + 1);
								Intent intent = new Intent(getActivity(), PostDetailActivity.class);
								intent.putExtra("type", 1);
								intent.putExtra("bloggerId", obj.blogPostId);
								intent.putExtra("title", obj.title);
								startActivity(intent);
							}



						}
					}
				}
			});

			// Delete mode shows delete buttons and white text on a transparent background
			if(!statusDelete){
				myFavouriteViewHolder.deleteBtn1.setVisibility(View.GONE);
				myFavouriteViewHolder.deleteBtn2.setVisibility(View.GONE);
				myFavouriteViewHolder.name1.setBackgroundColor(Color.WHITE);
				myFavouriteViewHolder.name2.setBackgroundColor(Color.WHITE);
				myFavouriteViewHolder.name1.setTextColor(Color.BLACK);
				myFavouriteViewHolder.name2.setTextColor(Color.BLACK);
			} else {
				myFavouriteViewHolder.deleteBtn1.setVisibility(View.VISIBLE);
				myFavouriteViewHolder.deleteBtn2.setVisibility(View.VISIBLE);
				myFavouriteViewHolder.name1.setBackgroundColor(Color.TRANSPARENT);
				myFavouriteViewHolder.name2.setBackgroundColor(Color.TRANSPARENT);
				myFavouriteViewHolder.name1.setTextColor(Color.WHITE);
				myFavouriteViewHolder.name2.setTextColor(Color.WHITE);
			}

			// Entry position*2 exists for every row getCount reports, so the left cell is always
			// bound.
			if(favouriteObj.get(position * 2) instanceof Branch){
				Branch data = (Branch) favouriteObj.get(position * 2);
				String url = "";
				ArrayList<BranchImage> imagePack = data.branchImage;
				// Takes the first branch image flagged as thumbnail; if none is flagged the url
				// stays empty and is passed with the placeholder drawable.
				for(int imagePackNum = 0 ; imagePackNum < imagePack.size() ; imagePackNum ++){
					BranchImage eachData = imagePack.get(imagePackNum);
					if(eachData.thumbnailImage){
						url = eachData.image;
						break;
					}
				}
				myFavouriteViewHolder.image1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				myFavouriteViewHolder.image1.setPadding(0, 0, 0, 0);
				HelperFunction.loadImageViewFromInternet(myFavouriteViewHolder.image1, url, R.drawable.placeholder, true, 10);
				myFavouriteViewHolder.name1.setText(data.name);
			} else if(favouriteObj.get(position * 2) instanceof BlogPost){
				BlogPost data = (BlogPost) favouriteObj.get(position * 2);
				myFavouriteViewHolder.image1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				myFavouriteViewHolder.image1.setPadding(0, 0, 0, 0);
				HelperFunction.loadImageViewFromInternet(myFavouriteViewHolder.image1, data.image1, R.drawable.placeholder, true, 10);
				myFavouriteViewHolder.name1.setText(data.title);
			}
			
			// Drawable padding is 5 times screenDPI cast to int, for example 5 at 1.0 and 15 at
			// 3.0.
			myFavouriteViewHolder.name1.setCompoundDrawablePadding((int) (5* TalvaRoApplication.screenDPI));

				// Same lookup as the left cell, applied to entry position*2+1 only when it exists.
				if(position * 2 + 1 < favouriteObj.size()){
					if(favouriteObj.get(position * 2 + 1) instanceof Branch){
						Branch data = (Branch) favouriteObj.get(position * 2 + 1);
						String url = "";
						ArrayList<BranchImage> imagePack = data.branchImage;
						for(int imagePackNum = 0 ; imagePackNum < imagePack.size() ; imagePackNum ++){
							BranchImage eachData = imagePack.get(imagePackNum);
							if(eachData.thumbnailImage){
								url = eachData.image;
								break;
							}
						}
						myFavouriteViewHolder.image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
						myFavouriteViewHolder.image2.setPadding(0, 0, 0, 0);
						HelperFunction.loadImageViewFromInternet(myFavouriteViewHolder.image2, url, R.drawable.placeholder, true, 10);
						myFavouriteViewHolder.name2.setText(data.name);
					} else if(favouriteObj.get(position * 2 + 1) instanceof BlogPost){
						BlogPost data = (BlogPost) favouriteObj.get(position * 2 + 1);
						myFavouriteViewHolder.image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
						myFavouriteViewHolder.image2.setPadding(0, 0, 0, 0);
						HelperFunction.loadImageViewFromInternet(myFavouriteViewHolder.image2, data.image1, R.drawable.placeholder, true, 10);
						myFavouriteViewHolder.name2.setText(data.title);
					}
				} else {
					myFavouriteViewHolder.placeHolder2.setVisibility(View.VISIBLE);
				}
			
			myFavouriteViewHolder.name2.setCompoundDrawablePadding((int) (5* TalvaRoApplication.screenDPI));

			return convertView;
		}

		/**
		 * Caches one row's views; suffix 1 belongs to the left entry position*2 and suffix 2 to
		 * the right entry position*2+1.
		 */
		class MyFavouriteViewHolder{
			public ImageView image1;
			public TextView name1;
			public ImageView deleteBtn1;
			public View deleteLty1;
			public ImageView placeHolder1;
			public ImageView image2;
			public TextView name2;
			public ImageView deleteBtn2;
			public View deleteLty2;
			public ImageView placeHolder2;
		}
	}
}
