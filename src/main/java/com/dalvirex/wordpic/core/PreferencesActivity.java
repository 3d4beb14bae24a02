/*
 * Settings screen built from R.xml.preferences, with some entries wired to other screens, to the
 * ad-removal purchase, and to rules that run as values change. onCreate writes defaults and shows
 * each list and text value as its summary. It also removes entries the language resources say do
 * not apply and hooks click handlers. While the activity is resumed it listens to
 * SharedPreferences changes. Each change refreshes that entry's summary, keeps at least one
 * challenge mode checked, and checks the picture source choice. Purchases run through
 * AdRemovalHelper as in HelpUsActivity, and onAdRemoval removes the remove-ads entry.
 */
package com.dalvirex.wordpic.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.flurry.android.FlurryAgent;
import com.dalvirex.wordpic.core.comm.AdRemovalHelper;
import com.dalvirex.wordpic.core.comm.NetworkHelper;
import com.dalvirex.wordpic.core.model.WordChallenge;

@SuppressWarnings("deprecation")
public class PreferencesActivity extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
    AdRemovalHelper.AdRemovalListener {

    private static final int REQUEST_CODE_PURCHASE_REMOVE_ADS = 1001;
    private PreferenceScreen removeAds;
    
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // inflate the custom action bar
        View customView = LayoutInflater.from(this).inflate(R.layout.action_bar_simple, null);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(customView);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        addPreferencesFromResource(R.xml.preferences);
        // With readAgain set to false, defaults are written only if they have not been applied
        // before, so later launches never overwrite user choices.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        
        // get the summary of current values
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            // Only top-level entries are looped here; initSummary recurses into categories.
            initSummary(getPreferenceScreen().getPreference(i));
        }
        
        // set the screen for choosing challenge modes preference
        PreferenceScreen modes = (PreferenceScreen) findPreference(getString(R.string.settings_challenge_modes_key));
        // Returning true marks the click as handled, so nothing else processes it.
        modes.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(PreferencesActivity.this, PreferencesModesActivity.class));
                return true;
            }
        });
        
        // if language doesn't have a different writing system than latin script, remove the romanized text preference
        CheckBoxPreference showRomanized = (CheckBoxPreference) findPreference(getString(R.string.settings_show_romanized_key));
        // This is the same string test ConfigurationHelper.showRomanizedText makes, so the
        // checkbox stays exactly when that method can return true.
        if (!getResources().getString(R.string.has_non_latin_script).equals("true")) {
            ((PreferenceCategory) findPreference(getString(R.string.user_interface_preferences_category)))
                .removePreference(showRomanized);
        }
        
        // remove voice preferences for languages that don't have a voice
        PreferenceCategory voiceCategory = (PreferenceCategory) findPreference(
                getString(R.string.voice_preferences_category));
        ListPreference voice = (ListPreference) findPreference(getString(R.string.key_settings_voice));
        // A voice array with at least one name keeps the list in place.
        if (getResources().getStringArray(R.array.voice_name_list_preference).length == 0) {
            voiceCategory.removePreference(voice);
        }
        
        // help_us and consume_product are found by literal key and may be absent from the XML,
        // hence the null checks. remove_ads below is used unchecked, so it must exist in the XML.
        PreferenceScreen helpUs = (PreferenceScreen) findPreference("help_us");
        if (helpUs != null) {
            helpUs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(PreferencesActivity.this, HelpUsActivity.class));
                    return true;
                }
            });
        }
        
        PreferenceScreen consumeProduct = (PreferenceScreen) findPreference("consume_product");
        if (consumeProduct != null) {
            consumeProduct.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // This handler exists only when the XML declares a consume_product entry.
                    AdRemovalHelper.getInstance(PreferencesActivity.this).consumeTestProduct();
                    return true;
                }
            });
        }
        
        removeAds = (PreferenceScreen) findPreference("remove_ads");
        removeAds.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            
            @Override
            public boolean onPreferenceClick(Preference preference) {
                initiateRemoveAdsPurchase();
                return true;
            }
        });
        // Passes this activity as the listener, so a stored purchase can be reported through
        // onAdRemoval, which drops the remove-ads entry.
        AdRemovalHelper.getInstance(this).checkPurchasePreference(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
    }
    
    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits change callbacks to the time this
        // screen is in the foreground. Writes made while it is paused do not reach
        // onSharedPreferenceChanged.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference gives null for a key with no entry on this screen, for example one
        // removed in onCreate. updatePrefSummary then does nothing, because null fails both
        // instanceof tests.
        updatePrefSummary(findPreference(key));
        // Runs before the picture-source check. It returns at once for keys other than the three
        // challenge-mode keys.
        checkModeCheckboxes(key);
        
        // if instagram is selected as the source, show a disclaimer, or fall back to local pictures when offline
        if (key.equals(getString(R.string.settings_picture_source_key))) {
            final ListPreference sourcePref = (ListPreference) findPreference(getString(R.string.settings_picture_source_key));
            // The stored value is compared with the enum constant's toString, so the list values
            // in the XML must equal that string.
            if (sourcePref.getValue().equals(WordChallenge.PictureSource.Instagram.toString())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Offline, the choice is set back to Local and the dialog explains why. setValue
                // persists, so this callback runs again for the same key with Local, which skips
                // the dialog.
                if (!NetworkHelper.isOnline(this)) {
                    builder.setMessage(getString(R.string.text_instagram_connection_required));
                    sourcePref.setValue(WordChallenge.PictureSource.Local.toString());
                }
                else {
                    builder.setMessage(getString(R.string.text_instagram_disclaimer));
                }
                // A null listener means OK only closes the dialog.
                builder.setPositiveButton("OK", null);
                builder.create().show();
            }
        }
    }
    
    /**
     * Recursively generate the summary for preferences.
     */
    private void initSummary(Preference p) {
        // A nested PreferenceScreen is not a PreferenceCategory, so its children are not visited.
        // It goes to updatePrefSummary, which leaves it unchanged.
        if (p instanceof PreferenceCategory) {
            PreferenceCategory pCat = (PreferenceCategory) p;
            for (int i = 0; i < pCat.getPreferenceCount(); i++) {
                initSummary(pCat.getPreference(i));
            }
        } else {
            updatePrefSummary(p);
        }
    }

    /**
     * Update summary for changed preference.
     */
    private void updatePrefSummary(Preference p) {
        // Only list and text entries get a new summary. A list shows the label of its chosen
        // value, or null if the value matches no entry. A text entry shows its raw text.
        // Checkboxes keep the summary from the XML.
        if (p instanceof ListPreference) {
            ListPreference listPref = (ListPreference) p;
            p.setSummary(listPref.getEntry());
        }
        if (p instanceof EditTextPreference) {
            EditTextPreference editTextPref = (EditTextPreference) p;
            p.setSummary(editTextPref.getText());
        }
    }
    
    /**
     * Check if at least one of settings_challenge_enter_word_key, settings_challenge_word_shown_key or settings_challenge_picture_shown_key is checked
     * and prevent unchecking all for them.
     */
    private void checkModeCheckboxes(String changedKey) {
        // Example: with only word_shown checked, unchecking it leaves all three false, so the
        // changed key is checked again. That write fires onSharedPreferenceChanged once more, but
        // one box is now checked, so the second pass changes nothing. Unchecking picture_shown
        // while word_shown stays checked is allowed.
        if (changedKey.equals(getString(R.string.settings_challenge_word_shown_key)) || 
                changedKey.equals(getString(R.string.settings_challenge_picture_shown_key)) || 
                changedKey.equals(getString(R.string.settings_challenge_enter_word_key))) {
            CheckBoxPreference wordShown = (CheckBoxPreference) findPreference(getString(R.string.settings_challenge_word_shown_key));
            CheckBoxPreference pictureShown = (CheckBoxPreference) findPreference(getString(R.string.settings_challenge_picture_shown_key));
            CheckBoxPreference enterWord = (CheckBoxPreference) findPreference(getString(R.string.settings_challenge_enter_word_key));
            if (!wordShown.isChecked() && !pictureShown.isChecked() && !enterWord.isChecked()) {
                ((CheckBoxPreference) findPreference(changedKey)).setChecked(true);
            }
        }
    }
    
    /**
     * Same flow as HelpUsActivity.initiateAdRemoval: no purchase is started when one is already
     * recorded, and any exception becomes a short error toast.
     */
    protected void initiateRemoveAdsPurchase() {
        AdRemovalHelper adRemovalHelper = AdRemovalHelper.getInstance(this);
        try {
            if (!adRemovalHelper.checkAlreadyPurchased(this)) {
                adRemovalHelper.initiateRemoveAdsPurchase(this, null, REQUEST_CODE_PURCHASE_REMOVE_ADS);
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.text_purchase_error), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } 
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for this request code reaches the helper, with this activity as the
        // listener.
        if (requestCode == REQUEST_CODE_PURCHASE_REMOVE_ADS) {
            if (resultCode == Activity.RESULT_OK) {
                AdRemovalHelper.getInstance(this).processPurchaseResult(data, this);
            }
        }
    }
    
    @Override
    public void onAdRemoval() {
        if (removeAds != null) {
            // PreferenceGroup.removePreference removes only direct children, so remove_ads must
            // sit directly under the root screen, not inside a category.
            getPreferenceScreen().removePreference(removeAds);
        }
    }
}
