/*
 * Sets the home layout and wires its two buttons so that each one starts one screen, the video
 * list or the converted MP3 list, on top of this one, which stays open underneath and keeps no
 * state.
 */
package com.synovel.vivaconvert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Home screen: opens the video list (sVideo) or the converted MP3 list (ConvertVidSelection).
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, or findViewById finds neither button and the listener
		// calls below fail.
		setContentView(R.layout.home);

		findViewById(R.id.btnVideoList).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, sVideo.class));
			}
		});
		findViewById(R.id.btnMyMp3).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, ConvertVidSelection.class));
			}
		});
	}
}
