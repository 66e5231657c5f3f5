/*
 * Settings screen built from a preference XML. It shows the account name, server host and storage
 * usage, and lets the user log out, pick image quality, toggle Wi-Fi-only transfers and open help
 * screens. Turning Wi-Fi-only on is applied directly from the shared-preference listener, while
 * turning it off and choosing quality go through dialogs whose results return to onActivityResult
 * under request codes 21 and 22. Each resume cancels any pending user-info query and starts a new
 * one, and UserInfoCallback refreshes the usage line. Setting changes are written to both
 * AppPreferences and CoreFacade.
 */
package com.pelsavio.safesync4biz.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.safesync.core.loginparam.EnterpriseLoginParam;
import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync.core.provider.SyncProvider;
import com.pelsavio.safesync.core.provider.TransferProvider;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.dialog.CellularDialogFragment;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.ImageQualityDialogFragment;
import com.pelsavio.safesync4biz.info.AppConfig;
import com.pelsavio.safesync4biz.info.HumyoConstant;
import com.pelsavio.safesync4biz.ui.AboutActivity;
import com.pelsavio.safesync4biz.ui.DiagnosticsActivity;
import com.pelsavio.safesync4biz.util.AppUtils;

public class SettingFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private Preference accountNamePref = null;
    private Preference serverPref = null;
    private Preference usagePref = null;
    private Preference logoutPref = null;
    private Preference imageQualityPref = null;
    private SwitchPreferenceCompat wifiOnlyPref = null;
    private PreferenceCategory helpCategory = null;
    private Preference diagnosticsPref = null;
    private Preference aboutPref = null;
    private Preference versionPref = null;
    private Preference feedbackPref = null;
    private String[] imageQualityEntries = null;

    private android.support.v4.app.FragmentManager fragmentManager = null;
    private android.os.Handler handler = null;

    private CoreFacade coreProvider = null;
    private SyncProvider syncProvider = null;
    /**
     * Package-private so UserInfoCallback can store account values, and can read and clear the id
     * of the one outstanding user-info request.
     */
    AppPreferences userPrefs = null;
    String pendingRequestId = null;

    public SettingFragment() {
    }

    /**
     * Left empty; the XML is inflated in onCreate instead, after super.onCreate.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {}

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting_preferences);
        imageQualityEntries = getResources().getStringArray(R.array.setting_image_quality_entries);
        // Kept for showing and removing the dialogs later.
        fragmentManager = getFragmentManager();
        // Created on the thread running onCreate and passed to getUserInfo along with the
        // callback.
        handler = new Handler();
        coreProvider = CoreFacade.getInstance();
        syncProvider = coreProvider.getSyncProvider();
        userPrefs = AppPreferences.getInstance();

        accountNamePref = findPreference("setting_account_name");
        serverPref = findPreference("setting_account_server");
        usagePref = findPreference("setting_account_usage");
        logoutPref = findPreference("setting_account_logout");
        logoutPref.setOnPreferenceClickListener(this);
        loadAccountName();
        loadServerName();
        updateUsageSummary();

        imageQualityPref = findPreference("setting_general_image_quality");
        int qualityIndex = userPrefs.getPictureQuality();
        // The stored quality is used directly as an index into the entries array, so it must lie
        // between 0 and the array length minus one.
        imageQualityPref.setSummary(imageQualityEntries[qualityIndex]);
        imageQualityPref.setOnPreferenceClickListener(this);
        wifiOnlyPref = (SwitchPreferenceCompat) findPreference("setting_general_wifi_only");
        wifiOnlyPref.setSummary(AppConfig.withShortProductName(getString(R.string.setting_general_wifi_only_on)));
        // Syncs the switch before the change listener is registered in onResume, so doing this
        // does not open the cellular dialog.
        updateWifiOnlySwitch();

        helpCategory = (PreferenceCategory) findPreference("setting_help");
        diagnosticsPref = findPreference("setting_help_diagnostics");
        diagnosticsPref.setOnPreferenceClickListener(this);
        aboutPref = findPreference("setting_help_about");
        aboutPref.setOnPreferenceClickListener(this);
        versionPref = findPreference("setting_help_version");
        versionPref.setSummary(AppUtils.getFullVersion());
        feedbackPref = findPreference("setting_help_feedback");
        feedbackPref.setOnPreferenceClickListener(this);

        // Exactly one of versionPref and aboutPref is passed to removePreference(). feedbackPref is
        // passed as well unless betaBuild is set.
        if (AppConfig.showEula) {
            helpCategory.removePreference(versionPref);
        } else {
            helpCategory.removePreference(aboutPref);
        }
        if (!AppConfig.betaBuild) {
            helpCategory.removePreference(feedbackPref);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
        case "setting_account_logout":
            AppUtils.restartToSplash();
            break;
        case "setting_general_image_quality":
            ImageQualityDialogFragment imageDialog = ImageQualityDialogFragment.newInstance(this, 22, imageQualityEntries);
            FragmentUtils.showFragment(fragmentManager, imageDialog, "ImageQualityDlgFragment");
            break;
        case "setting_help_diagnostics":
            getActivity().startActivity(new Intent(getActivity(), DiagnosticsActivity.class));
            break;
        case "setting_help_about":
            getActivity().startActivity(new Intent(getActivity(), AboutActivity.class));
            break;
        case "setting_help_feedback":
            sendFeedbackEmail();
            break;
        }
        // Returns false for every key, so the click is not reported as handled.
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("setting_general_wifi_only")) {
            boolean isWifiOnly = sharedPreferences.getBoolean("setting_general_wifi_only", false);
            // Enabling takes effect at once; disabling waits for the cellular dialog's answer
            // under request code 21.
            if (isWifiOnly) {
                userPrefs.setWifiOnly(true);
                coreProvider.setWifiOnly(true);
            } else {
                CellularDialogFragment cellularFragment = CellularDialogFragment.newInstance(this, 21);
                FragmentUtils.showFragment(fragmentManager, cellularFragment, "CellularDlgFragment");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is active only between onResume and onPause.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // Cancels the query from an earlier resume before replacing its id, so UserInfoCallback
        // accepts only the newest request's reply.
        syncProvider.cancelTask(pendingRequestId);
        pendingRequestId = syncProvider.getUserInfo(handler, new UserInfoCallback(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        // Stops the outstanding query while the screen is hidden; onResume starts a fresh one.
        syncProvider.cancelTask(pendingRequestId);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // results from the cellular and image quality dialogs
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 21:
            // Only RESULT_OK allows cellular use; any other result restores Wi-Fi-only and
            // re-checks the switch.
            if (resultCode == Activity.RESULT_OK) {
                userPrefs.setWifiOnly(false);
                coreProvider.setWifiOnly(false);
            } else {
                userPrefs.setWifiOnly(true);
                coreProvider.setWifiOnly(true);
            }
            updateWifiOnlySwitch();
            break;
        case 22:
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra reads as 1; 0, 1 and 2 map to Original, Medium and Low, and any
                // other value falls back to Medium.
                int qualityIndex = data.getIntExtra("QualityIndex", 1);
                userPrefs.setPictureQuality(qualityIndex);
                if (qualityIndex == 0) {
                    coreProvider.setPictureQuality(TransferProvider.PictureQuality.Original);
                } else if (qualityIndex == 1) {
                    coreProvider.setPictureQuality(TransferProvider.PictureQuality.Medium);
                } else if (qualityIndex == 2) {
                    coreProvider.setPictureQuality(TransferProvider.PictureQuality.Low);
                } else {
                    coreProvider.setPictureQuality(TransferProvider.PictureQuality.Medium);
                }
                imageQualityPref.setSummary(imageQualityEntries[qualityIndex]);
            }
            // The dialog fragment is removed whether the choice was accepted or not.
            FragmentUtils.removeFragment(fragmentManager, "ImageQualityDlgFragment");
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    private void loadAccountName() {
        EnterpriseLoginParam loginParam = userPrefs.getLoginParam();
        if (loginParam != null && loginParam.getLoginName() != null) {
            accountNamePref.setSummary(loginParam.getLoginName());
        }
    }

    private void loadServerName() {
        String serverName = HumyoConstant.serverHostUrl;
        if (serverName.startsWith("http://")) {
            serverName = serverName.replace("http://", "");
        } else if (serverName.startsWith("https://")) {
            serverName = serverName.replace("https://", "");
        }
        serverPref.setSummary(serverName);
    }

    final void updateUsageSummary() {
        long spaceUsed = userPrefs.getSpaceUsage();
        long spaceQuota = userPrefs.getSpaceQuota();
        String usedFormatted = AppUtils.formatFileSize(spaceUsed);
        String quotaFormatted = AppUtils.formatFileSize(spaceQuota);
        // Ratio of used space to quota, clamped to 0..1. For example, 250 used of 1000 gives 0.25,
        // shown as 25%. A zero quota gives NaN when nothing is used (shown as 0%) or infinity
        // otherwise (shown as 100%), and usage over the quota also shows 100%.
        float percent = spaceUsed * 1.0f / spaceQuota;
        if (Float.isNaN(percent)) {
            percent = 0.0f;
        } else if (Float.isInfinite(percent) || percent > 1.0f) {
            percent = 1.0f;
        }
        percent = percent * 100.0f;
        // The cast truncates, so 0.999 of the quota shows as 99%.
        String percentFormatted = String.format("%d", (int) percent) + "%";
        String usageSummary = getString(R.string.setting_account_usage_summary, usedFormatted, percentFormatted, quotaFormatted);
        usagePref.setSummary(usageSummary);
    }

    private void updateWifiOnlySwitch() {
        if (userPrefs.isWifiOnly()) {
            wifiOnlyPref.setChecked(true);
        } else {
            wifiOnlyPref.setChecked(false);
        }
    }

    /**
     * Sends a plain-text ACTION_SEND intent with a subject built from the product name;
     * EXTRA_EMAIL takes the recipient array from AppConfig.
     */
    private void sendFeedbackEmail() {
        String productName  = getString(R.string.product_name);
        String subject = getString(R.string.feedback_subject, productName);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_EMAIL, AppConfig.feedbackEmails);
        getActivity().startActivity(intent);
    }
}
