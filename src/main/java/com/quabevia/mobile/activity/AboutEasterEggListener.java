/*
 * Counts clicks on an AboutActivity view in its mode field and opens SignActivity on each click
 * made while mode already exceeds 30.
 */
package com.quabevia.mobile.activity;

import android.view.View;

class AboutEasterEggListener implements View.OnClickListener {
	final AboutActivity aboutActivity;

	AboutEasterEggListener(AboutActivity about) {
		aboutActivity = about;
	}

	@Override
	public void onClick(View v) {
		if (aboutActivity.mode > 30) {
			aboutActivity.startActivityWithAnim(SignActivity.class);
		}

		aboutActivity.mode++;
	}
}
