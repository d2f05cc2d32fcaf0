/*
 * Builds its list view in code from ROW_TITLES and answers clicks by position: the player
 * activity, then the two store links through Market186525 and Market186526.
 */
package com.mivorio.dev654108.app713909;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: one row per section of the app, the audio player and the two store links.
 */
public class HomeActivity extends ActionBarListDashboardActivity {
	/**
	 * The order of these rows must match the cases in onItemClick, which go by position.
	 */
	private static final int[] ROW_TITLES = {
		R.string.dashboard_audio_player,
		R.string.dashboard_market_app,
		R.string.dashboard_market_developer
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ListView list = new ListView(this);
		list.setId(android.R.id.list);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (int title : ROW_TITLES) {
			adapter.add(getString(title));
		}
		list.setAdapter(adapter);
		// The activity itself answers clicks through its onItemClick.
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The position is the row's index in ROW_TITLES; any other position does nothing.
		switch (position) {
			case 0:
				startActivity(new Intent(this, Audio231779.class));
				break;
			case 1:
				new Market186525().runIntent(this);
				break;
			case 2:
				new Market186526().runIntent(this);
				break;
			default:
				break;
		}
	}
}
