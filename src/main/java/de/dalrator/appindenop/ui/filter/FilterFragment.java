package de.dalrator.appindenop.ui.filter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import de.dalrator.appindenop.R;

/**
 * Filter screen of region, position and field checkboxes. Index 0 of each group is the "all"
 * option, kept in step with the individual boxes.
 */
public class FilterFragment extends PreferenceFragmentCompat
implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = FilterFragment.class.getSimpleName();

    /**
     * Keys region_1..region_18, position_1..position_6 and field_1..field_9 must all exist in
     * filter_preferences. findPreference on a missing key returns null and the cast call fails.
     */
    private static final int numRegions = 18;
    private static final int numPositions = 6;
    private static final int numFields = 9;

    /**
     * setChecked inside this listener writes to SharedPreferences and fires the listener again.
     * The flag stops that cascade, e.g. checking region_0 would otherwise re-run the group logic
     * for each of the 18 regions.
     */
    private boolean prefChangeInProgress = false;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.filter_preferences, rootKey);

        // Getting the title as SuperscriptString
        SpannableString stringWithTM = new SpannableString(getResources().getString(R.string.app_name_2));
        // Raises the app name's last character and shrinks it to 75% size.
        stringWithTM.setSpan(new SuperscriptSpan(), stringWithTM.length() - 1, stringWithTM.length(), 0);
        stringWithTM.setSpan(new RelativeSizeSpan(0.75f), stringWithTM.length() - 1, stringWithTM.length(), 0);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(stringWithTM);
    }

    public void onSharedPreferenceChanged(SharedPreferences prefs, @NonNull String key) {
        if (prefChangeInProgress) {
            return;
        } else {
            prefChangeInProgress = true;
        }

        // Regions
        if (key.contains("region")) {
            if (key.equals("region_0")) {
                // When all (choice) checked are, all the other regions will be selected,
                // or unselected when it was unchecked
                for (int i = 1; i <= numRegions; i++) {
                    ((CheckBoxPreference) findPreference("region_".concat(String.valueOf(i)))).setChecked(prefs.getBoolean(key, true));
                }
            } else {
                // If an individual region is selected,
                // it will be checked if that's the last individual region that also has been selected
                CheckBoxPreference preferenceGlobal = findPreference("region_0");
                // The default true applies only if the key is absent.
                if (prefs.getBoolean(key, true)) {
                    // Only when this is the last region option to be checked
                    // will the all (choice) option also be checked
                    for (int i = 1; i <= numRegions; i++) {
                        // Every early return must clear the flag first, or all later changes would
                        // be ignored.
                        if (!((CheckBoxPreference) findPreference("region_".concat(String.valueOf(i)))).isChecked()) {
                            prefChangeInProgress = false;
                            return;
                        }
                    }
                    preferenceGlobal.setChecked(true);
                } else {
                    // Because the flag is set, unchecking "all" here does not also uncheck every
                    // individual box.
                    preferenceGlobal.setChecked(false);
                }
            }

            // Positions
        } if (key.contains("position")) {
            if (key.equals("position_0")) {
                // When all (choice) checked are, all the other position will be selected,
                // or unselected when it was unchecked
                for (int i = 1; i <= numPositions; i++) {
                    ((CheckBoxPreference) findPreference("position_".concat(String.valueOf(i)))).setChecked(prefs.getBoolean(key, true));
                }
            } else {
                // If an individual position is selected,
                // it will be checked if that's the last individual position that also has been selected
                CheckBoxPreference preferenceGlobal = findPreference("position_0");
                if (prefs.getBoolean(key, true)) {
                    // Only when this is the last position option to be checked
                    // will the all (choice) option also be checked
                    for (int i = 1; i <= numPositions; i++) {
                        if (!((CheckBoxPreference) findPreference("position_".concat(String.valueOf(i)))).isChecked()) {
                            prefChangeInProgress = false;
                            return;
                        }
                    }
                    preferenceGlobal.setChecked(true);
                } else {
                    preferenceGlobal.setChecked(false);
                }
            }

            // Fields
        } if (key.contains("field")) {
            if (key.equals("field_0")) {
                // When all (choice) checked are, all the other field will be selected,
                // or unselected when it was unchecked
                for (int i = 1; i <= numFields; i++) {
                    ((CheckBoxPreference) findPreference("field_".concat(String.valueOf(i)))).setChecked(prefs.getBoolean(key, true));
                }
            } else {
                // If an individual field is selected,
                // it will be checked if that's the last individual field that also has been selected
                CheckBoxPreference preferenceGlobal = findPreference("field_0");
                if (prefs.getBoolean(key, true)) {
                    // Only when this is the last field option to be checked
                    // will the all (choice) option also be checked
                    for (int i = 1; i <= numFields; i++) {
                        if (!((CheckBoxPreference) findPreference("field_".concat(String.valueOf(i)))).isChecked()) {
                            prefChangeInProgress = false;
                            return;
                        }
                    }
                    preferenceGlobal.setChecked(true);
                } else {
                    preferenceGlobal.setChecked(false);
                }
            }
        }

        // Reset so the next user change is handled.
        prefChangeInProgress = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening only while resumed, so changes made while paused are not synchronised.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}
