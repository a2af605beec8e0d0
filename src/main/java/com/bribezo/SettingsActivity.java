/*
 * Hosts SettingsFragment, which loads pref_settings into the content_fragment container. One
 * shared listener writes each changed value to the default SharedPreferences and updates the
 * preference's summary. For the notifications switch it also subscribes to or leaves a Parse push
 * channel, and for vibration or LED it plays a vibration preview. The activity sets changeTheme
 * when it is recreated from saved state. In that case, pressing back starts MainActivity as the
 * root of a new task instead of returning to the previous screen.
 */
package com.bribezo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;

import com.bribezo.notifications.NotificationUtils;
import com.bribezo.utils.AdActivity;
import com.parse.ParsePush;

public class SettingsActivity extends AdActivity {
    /**
     * True only when onCreate received a saved state bundle, meaning this instance is a
     * recreation.
     */
    private boolean changeTheme = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            changeTheme = true;
        }

        initToolbar();

        // PreferenceFragment needs API 11; below that no fragment is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_fragment, new SettingsFragment())
                    .commit();
        }
    }

    private void initToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        if (changeTheme) {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK removes the existing activities of the task, so
            // the MainActivity started here becomes the only screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.settings_layout;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class SettingsFragment extends PreferenceFragment {
        /**
         * These keys are how findPreference looks up entries in pref_settings. PREFERENCE_THEME
         * equals MainActivity's key, so a theme written here is what MainActivity compares in
         * onResume.
         */
        private static final String PREFERENCE_NOTIFICATIONS = "notifications";
        private static final String PREFERENCE_VIBRATION = "vibration";
        private static final String PREFERENCE_LED = "led_color";
        private static final String PREFERENCE_RINGTONE = "ringtone";
        private static final String PREFERENCE_THEME = "themeColor";
        /**
         * The Parse push channel that is joined or left when the notifications preference changes.
         */
        private static final String PARSE_CHANNEL = "chistescortosbuenos";

        private SharedPreferences sharedPreferences;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must be set before any binding, because bindPreferencesToValue and the listener both
            // read or write through it.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            addPreferencesFromResource(R.xml.pref_settings);

            // Notifications
            bindPreferencesToValue(findPreference(PREFERENCE_NOTIFICATIONS));

            // Vibration, ledColor, ringtone
            bindPreferencesToValue(findPreference(PREFERENCE_VIBRATION));
            bindPreferencesToValue(findPreference(PREFERENCE_LED));
            bindPreferencesToValue(findPreference(PREFERENCE_RINGTONE));

            // Only the theme preference is null-checked, so it is bound only when the loaded XML
            // contains it.
            Preference theme = findPreference(PREFERENCE_THEME);
            if (theme != null) {
                bindPreferencesToValue(theme);
            }
        }

        /**
         * Saves the changed preference value and updates the preference's summary
         * to reflect it.
         */
        private final Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                // For a SwitchPreference the new value is a Boolean, so this yields "true" or
                // "false"; list and ringtone preferences give their string value.
                String stringValue = value.toString();
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // Keys that match no case, such as the theme key, put nothing here. Their value is
                // still saved, because returning true lets the preference save it itself.
                switch (preference.getKey()) {
                    case PREFERENCE_NOTIFICATIONS:
                        // Parses the "true"/"false" text back; anything else gives false, which
                        // leaves the channel.
                        boolean isPushOn = Boolean.valueOf(stringValue);
                        editor.putBoolean(PREFERENCE_NOTIFICATIONS, isPushOn);
                        if (isPushOn) {
                            ParsePush.subscribeInBackground(PARSE_CHANNEL);
                        } else {
                            ParsePush.unsubscribeInBackground(PARSE_CHANNEL);
                        }
                        break;

                    // LED and vibration share one path: the value is stored and shown as the
                    // summary, and a vibration preview plays through
                    // NotificationUtils.getVibration. For the LED case, the LED value is what gets
                    // passed to getVibration.
                    case PREFERENCE_LED:
                    case PREFERENCE_VIBRATION:
                        editor.putString(preference.getKey(), stringValue);
                        preference.setSummary(stringValue);
                        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        // A repeat index of -1 plays the pattern once instead of looping.
                        vibrator.vibrate(NotificationUtils.getVibration(getActivity(), stringValue), -1);
                        break;

                    case PREFERENCE_RINGTONE:
                        if (stringValue != null) {
                            Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(stringValue));
                            // An empty string is what RingtonePreference sends for the silent
                            // choice, so the generic ringtone_summary is shown; otherwise the
                            // summary is the title of the chosen ringtone.
                            preference.setSummary(stringValue.isEmpty() ? getActivity().getResources().getString(R.string.ringtone_summary)
                                    : ringtone.getTitle(getActivity()));
                        }
                        break;
                }

                // apply writes asynchronously, which takes the place of commit (hence the
                // CommitPrefEdits suppression).
                editor.apply();
                // Returning true accepts the change, so the preference keeps the new value and its
                // widget updates.
                return true;
            }
        };

        private void bindPreferencesToValue(Preference preference) {
            // Attached before the stored values are pushed into the widgets. Values set from code
            // this way do not call the change listener, so no vibration preview or channel change
            // happens while binding.
            preference.setOnPreferenceChangeListener(preferenceChangeListener);

            if (preference instanceof SwitchPreference) {

                // Both the SwitchPreference and the CheckBoxPreference branch read the
                // notifications key with a default of true, so notifications show as on until the
                // user turns them off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    ((SwitchPreference) preference)
                            .setChecked(sharedPreferences
                                    .getBoolean(PREFERENCE_NOTIFICATIONS, true));
                }
            } else if (preference instanceof ListPreference) {
                String preferenceKey = preference.getKey();
                String preferenceValue;

                // Only vibration and LED list values are restored here, each defaulting to the off
                // string; other list keys such as the theme fall through without setting a value
                // or summary.
                switch (preferenceKey) {
                    case PREFERENCE_VIBRATION:
                        preferenceValue = sharedPreferences.getString(PREFERENCE_VIBRATION,
                                getActivity().getResources().getString(R.string.off));
                        ((ListPreference) preference).setValue(preferenceValue);
                        preference.setSummary(preferenceValue);
                        break;

                    case PREFERENCE_LED:
                        preferenceValue = sharedPreferences.getString(PREFERENCE_LED,
                                getActivity().getResources().getString(R.string.off));
                        ((ListPreference) preference).setValue(preferenceValue);
                        preference.setSummary(preferenceValue);
                        break;
                }
            } else if (preference instanceof RingtonePreference) {
                RingtonePreference ringtonePreference = (RingtonePreference) preference;
                // A null default means no ringtone has been stored yet, and the summary set in the
                // XML is left as it is.
                String uriRingtonePath = sharedPreferences.getString(ringtonePreference.getKey(), null);

                if (uriRingtonePath != null) {
                    Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(uriRingtonePath));
                    preference.setSummary(uriRingtonePath.isEmpty() ? getActivity().getResources().getString(R.string.ringtone_summary)
                            : ringtone.getTitle(getActivity()));
                }
            } else if (preference instanceof CheckBoxPreference) {
                ((CheckBoxPreference) preference).setChecked(sharedPreferences.getBoolean(PREFERENCE_NOTIFICATIONS, true));
            }
        }
    }
}
