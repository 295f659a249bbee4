package com.talvaro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.solrovel.Telephone;
import com.zaltaro.Settings;

/**
 * Section index of one telephone list (indexType): one row per section heading in telData; a row
 * opens TelephoneActivity on that section.
 */
public class TelephoneIndexActivity extends SherlockBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (quited)
			return;

		showAd = false;
		setContentView(R.layout.telephone_activity);
		final String title = getIntent().getStringExtra("title");
		final int indexType = getIntent().getIntExtra("indexType", 0);
		Settings.setActionBar(getSupportActionBar(), title, false, true, 0);

		Telephone[] index = new Gson().fromJson(getIntent().getStringExtra("telData"), Telephone[].class);
		int lang = Settings.getInstance().currentLanguage.ordinal();
		String[] names = new String[index.length];
		for (int i = 0; i < index.length; i++) {
			names[i] = index[i].language[lang];
		}

		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TelephoneIndexActivity.this, TelephoneActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("indexType", indexType);
				intent.putExtra("sectionType", position);
				startActivity(intent);
			}
		});
	}
}
