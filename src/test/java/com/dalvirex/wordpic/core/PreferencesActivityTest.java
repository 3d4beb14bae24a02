/*
 * Checks that choosing Instagram as picture source while offline shows the connection-required
 * notice, keeps the stored value Local and leaves the summary on local pictures. Device.setUp runs
 * first so the app's statics start fresh.
 */
package com.dalvirex.wordpic.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.dalvirex.wordpic.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

	@Test
	public void instagramOfflineGivesANoticeAndStaysLocal() {
		Device.setUp();
		PreferencesActivity settings = Robolectric.setupActivity(PreferencesActivity.class);
		// A null active network makes the device offline before the choice is made.
		shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((ListPreference) settings.findPreference("picture_source")).setValue("Instagram");
		assertEquals(settings.getString(R.string.text_instagram_connection_required),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The stored value stays "Local", which the summary shows as "Local pictures".
		assertEquals("Local", PreferenceManager.getDefaultSharedPreferences(settings).getString("picture_source", ""));
		assertEquals("Local pictures", settings.findPreference("picture_source").getSummary());
	}
}
