/*
 * Shows the sign-in form and drives an asynchronous login chain against a sync server. onCreate
 * logs out any earlier session, reads the singletons and the saved login parameters, prefills the
 * fields and registers a connectivity receiver. A login click validates the fields, normalizes the
 * server to an https URL in HumyoConstant.serverHostUrl, builds a new loginParam and requests
 * server info behind a waiting dialog. Callback objects built with this activity then call the
 * package-visible steps, each of which replaces requestToken, so a cancel targets the newest
 * request. Success clears stale data, saves the login and opens MainActivity; failure dismisses
 * the dialog and shows a toast or an SSL warning.
 */
package com.pelsavio.safesync4biz.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pelsavio.safesync.core.loginparam.EnterpriseLoginParam;
import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync.core.provider.SboxClient;
import com.pelsavio.safesync.core.provider.SyncProvider;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseActivity;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.data.NetworkHelper;
import com.pelsavio.safesync4biz.dialog.CancelableWaitingDialogFragment;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.NoLoginDialogFragment;
import com.pelsavio.safesync4biz.dialog.NoNetworkDialogFragment;
import com.pelsavio.safesync4biz.dialog.OfflineUpdateListener;
import com.pelsavio.safesync4biz.dialog.SslWarningDialogFragment;
import com.pelsavio.safesync4biz.dialog.SslWarningListener;
import com.pelsavio.safesync4biz.dialog.WaitingListener;
import com.pelsavio.safesync4biz.info.AppConfig;
import com.pelsavio.safesync4biz.info.HumyoConstant;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.util.SafeSyncLog;
import com.pelsavio.safesync4biz.widget.MaterialEditText;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements OfflineUpdateListener, SslWarningListener, WaitingListener {
	private static final String TAG = "LoginActivity";

	SwitchCompat rememberSwitch = null;
	private AppCompatButton loginButton = null;
	AppPreferences settingsStore = null;
	NetworkHelper appSettings = null;
	/**
	 * Starts as the saved parameters from initServices and is replaced in onLoginClicked by the
	 * values just typed, so later steps and clearStaleData compare against the new input.
	 */
	EnterpriseLoginParam loginParam = null;

	private Handler handler = null;
	CoreFacade syncProvider = null;
	SboxClient sboxProvider = null;
	/**
	 * Token of the most recently issued request; each chain step overwrites it, and
	 * onWaitingCancelled passes it to cancelTask.
	 */
	private String requestToken = null;
	/**
	 * Set from isNetworkAvailable(false), not from any stored account; onLoginClicked only
	 * proceeds when it is true and otherwise shows the no-network dialog.
	 */
	boolean hasSavedAccount = false;

	MaterialEditText loginNameEdit;
	MaterialEditText passwordEdit;
	private MaterialEditText serverEdit;
	/**
	 * Saved in onPause and used in onResume so the keyboard can return to the field that had
	 * focus.
	 */
	View focusedView = null;

	/**
	 * Counts taps on the home icon; package-visible so helper objects such as tapResetTask's
	 * runnable can reach it.
	 */
	int debugTapCount = 0;
	private Runnable tapResetTask = new LoginResetRunnable(this);

	private void initServices() {
		settingsStore = AppPreferences.getInstance();
		appSettings = NetworkHelper.getInstance();
		// Read once here; the connectivity receiver built with this activity has package access to
		// the field as well.
		hasSavedAccount = appSettings.isNetworkAvailable(false);
		loginParam = settingsStore.getLoginParam();
		handler = new Handler();
		syncProvider = CoreFacade.getInstance();
		sboxProvider = syncProvider.getAccountProvider();
	}

	private void initViews() {
		loginNameEdit = (MaterialEditText) findViewById(R.id.login_name);
		passwordEdit = (MaterialEditText) findViewById(R.id.login_password);
		serverEdit = (MaterialEditText) findViewById(R.id.login_server);

		loginNameEdit.addTextChangedListener(new LoginTextWatcher(this, loginNameEdit));
		passwordEdit.addTextChangedListener(new LoginTextWatcher(this, passwordEdit));
		serverEdit.addTextChangedListener(new LoginTextWatcher(this, serverEdit));

		rememberSwitch = (SwitchCompat) findViewById(R.id.login_remember_me);
		loginButton = (AppCompatButton) findViewById(R.id.login_button);

		loginButton.setOnClickListener(new LoginButtonClickListener(this));

		String loginName = null;
		String loginSecret = null;
		boolean isRemember = false;
		String serverAddr = null;
		if (loginParam != null) {
			loginName = loginParam.getLoginName();
			loginSecret = loginParam.getLoginSecret();
			isRemember = loginParam.isRemember();
			serverAddr = loginParam.getServerHostUrl().replace("https://", "");
		}

		if (loginName != null)
			loginNameEdit.setText(loginName);

		// The password is prefilled only when the saved parameters have remember set, even if a
		// secret was stored.
		if (loginSecret != null && isRemember)
			passwordEdit.setText(loginSecret);

		// A non-empty configured server overrides the saved one and locks the field, so the user
		// cannot point the app elsewhere.
		if (AppConfig.serverUrl != null && AppConfig.serverUrl.length() > 0) {
			serverEdit.setText(AppConfig.serverUrl);
			serverEdit.setEnabled(false);
		} else if (serverAddr != null) {
			serverEdit.setText(serverAddr);
		}

		rememberSwitch.setChecked(isRemember);
		updateLoginButton();
	}

	final void updateLoginButton() {
		// Checks raw lengths, so a field of only spaces still enables the button; the validators
		// trim and reject that case on click.
		if((0 != loginNameEdit.length()) && (0 != passwordEdit.length()) && (0 != serverEdit.length())) {
			loginButton.setEnabled(true);
		} else {
			loginButton.setEnabled(false);
		}
	}

	private void showLoginFirstDialog() {
		NoLoginDialogFragment fragment = new NoLoginDialogFragment();
		FragmentUtils.showFragment(fragmentManager, fragment, "LoginFirstDlgFragment");
	}

	private void showWaitingDialog() {
		CancelableWaitingDialogFragment fragment = new CancelableWaitingDialogFragment();
		FragmentUtils.showFragment(fragmentManager, fragment, "ActivityWaitingDlgFragment");
	}

	private void showNoNetworkDialog() {
		NoNetworkDialogFragment fragment = new NoNetworkDialogFragment();
		FragmentUtils.showFragment(fragmentManager, fragment, "NoNetworkDlgFragment");
	}

	private void showSslWarningDialog() {
		SslWarningDialogFragment fragment = new SslWarningDialogFragment();
		FragmentUtils.showFragment(fragmentManager, fragment, "SSLWarningDlgFragment");
	}

	private boolean isValidServerUrl(String serverAddr) {
		// Accepts an optional http or https scheme, then dot-separated labels of word characters
		// with single inner hyphens, then an optional port and an optional query. No slash is
		// allowed, so "files.my-corp.com" and "host:8443" match but "host/path" fails. Callers
		// lowercase and trim the input first.
		Pattern p = Pattern.compile("(https://|http://)?(\\w+(-\\w+)*)(\\.(\\w+(-\\w+)*))*(:\\d+)?(\\?\\S*)?$");

		Matcher m = p.matcher(serverAddr);

		return m.matches();
	}

	private void clearStaleData(SyncProvider aSyncProvider) {
		EnterpriseLoginParam aLoginParam = settingsStore.getLoginParam();

		// With no stored login there is nothing to match the new user against, so all cached data
		// and settings are dropped.
		if (aLoginParam == null) {
			SafeSyncLog.logInfo(TAG, "Clear database, no existed previous logined user");
			aSyncProvider.releaseResources();
			aSyncProvider.clearAllCache();
			settingsStore.clearSettings();
		} else {
			String loginName = aLoginParam.getLoginName();
			String serverUrl = aLoginParam.getServerHostUrl();
			String inputName = loginParam.getLoginName();
			String inputUrl = HumyoConstant.serverHostUrl;

			// Any null or any case-insensitive mismatch of user name or server clears the data, so
			// one user's cache never carries over to another account or server.
			if (	loginName == null || serverUrl == null || inputName == null || inputUrl == null
				||	(!loginName.equalsIgnoreCase(inputName))
				||	(!serverUrl.equalsIgnoreCase(inputUrl))) {
				SafeSyncLog.logInfo(TAG, "Clear database, user or server be changed");
				aSyncProvider.releaseResources();
				aSyncProvider.clearAllCache();
				settingsStore.clearSettings();
			}
		}
	}

	final void onLoginClicked(View aView) {
		if (hasSavedAccount) {
			// The && chain stops at the first failing check, so only that field gets an error and
			// the keyboard focus.
			if (validateLoginName() && validatePassword() && validateServerAddress()) {
				String loginName = loginNameEdit.getText().toString();
				String password = passwordEdit.getText().toString();
				boolean remember = rememberSwitch.isChecked();
				String serverUrl = serverEdit.getText().toString().trim().toLowerCase(Locale.getDefault());

				if (serverUrl.startsWith("http://")) {
					serverUrl = serverUrl.replace("http://", "");
				} else if (serverUrl.startsWith("https://")) {
					serverUrl = serverUrl.replace("https://", "");
				}

				HumyoConstant.serverHostUrl = "https://" + serverUrl;
				loginParam = new EnterpriseLoginParam(HumyoConstant.serverHostUrl, loginName, password, remember);
				((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(aView.getApplicationWindowToken(), 0);
				// The keyboard is hidden before the waiting dialog appears in startServerCheck.
				startServerCheck();
			}
		} else {
			showNoNetworkDialog();
		}
	}

	private void focusAndShowKeyboard(View aView) {
		if (aView.requestFocus()) {
			getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	private boolean validateLoginName() {
		boolean isValid = true;

		if (loginNameEdit.getText().toString().trim().isEmpty()) {
			loginNameEdit.setError(getString(R.string.email_is_empty));
			focusAndShowKeyboard(loginNameEdit);
			isValid = false;
		}

		return isValid;
	}

	private boolean validatePassword() {
		boolean isValid = true;

		if (passwordEdit.getText().toString().trim().isEmpty()) {
			passwordEdit.setError(getString(R.string.password_is_empty));
			focusAndShowKeyboard(passwordEdit);
			isValid = false;
		}

		return isValid;
	}

	private boolean validateServerAddress() {
		boolean isValid = true;
		String serverUrl = serverEdit.getText().toString().trim().toLowerCase(Locale.getDefault());

		if (!isValidServerUrl(serverUrl)) {
			serverEdit.setError(this.getString(R.string.err_address_format));
			focusAndShowKeyboard(serverEdit);
			isValid = false;
		}

		return isValid;
	}

	private void startServerCheck() {
		SafeSyncLog.logDebug(TAG, "get server info...");
		showWaitingDialog();
		// First step of the chain; the waiting dialog shown here is removed by tag in
		// onLoginSucceeded or handleLoginError, so those tags must stay identical.
		requestToken = syncProvider.getServerInfo(HumyoConstant.serverHostUrl, handler, new LoginServerInfoCallback(this), true);
	}

	final void startSsfeLogin(SyncProvider aSyncProvider) {
		SafeSyncLog.logDebug(TAG, "start login ssfe...");
		requestToken = aSyncProvider.login(loginParam, handler, new LoginCallbackImpl(this, aSyncProvider));
	}

	final void fetchUserInfo(SyncProvider aSyncProvider) {
		SafeSyncLog.logDebug(TAG, "get user info...");
		requestToken = aSyncProvider.getUserInfo(handler, new LoginUserInfoCallback(this, aSyncProvider));
	}

	final void fetchSboxStatus(SyncProvider aSyncProvider) {
		SafeSyncLog.logDebug(TAG, "get sbox status...");
		requestToken = aSyncProvider.getSboxStatus(handler, new LoginSboxStatusCallback(this, aSyncProvider), true);
	}

	final void startSboxLogin(SyncProvider aSyncProvider) {
		SafeSyncLog.logDebug(TAG, "start login sbox...");
		// Issued on sboxProvider rather than the passed provider, which is only handed on to the
		// callback.
		requestToken = sboxProvider.startDownload(handler, new LoginSboxCallback(this, aSyncProvider), true);
	}

	final void onLoginSucceeded(SyncProvider aSyncProvider) {
		// Must run before setLoginParam: it reads the previously stored parameters, and its
		// clearSettings would otherwise erase the values saved just below.
		clearStaleData(aSyncProvider);
		settingsStore.setLoginSuccess(true);
		settingsStore.setLoginParam(loginParam);
		// Makes sure the offline folder exists on external storage before MainActivity starts.
		AppUtils.ensureDirectory(Environment.getExternalStorageDirectory().getPath() + File.separator + AppConfig.offlineFolder);
		FragmentUtils.removeFragment(fragmentManager, "ActivityWaitingDlgFragment");
		SafeSyncLog.logInfo(TAG, "gotoMain");
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		finish();
	}

	private void gotoDiagnosis() {
		SafeSyncLog.logInfo(TAG, "gotoDiagnosis");
		cancelTapCounter();
		Intent intent = new Intent(getApplicationContext(), DiagnosticsActivity.class);
		startActivity(intent);
	}

	final void handleLoginError(int iErrorNumUI) {
		// -1 is the no-mapping marker; real resource ids are positive, which the promptStrId > 0
		// test relies on.
		int promptStrId = -1;
		boolean isUntrustworthyCertError = false;
		SafeSyncLog.logError(TAG, String.format("Login fail handleErrorMessage message (%d)", iErrorNumUI));

		switch (iErrorNumUI) {
			case 10002:
				promptStrId = R.string.invalid_account_or_password;
				break;
			case 10003:
				promptStrId = R.string.err_login_account_locked;
				break;
			case 10004:
				promptStrId = R.string.server_unavailable;
				break;
			// The only code that opens the SSL warning instead of a toast; the user's choice comes
			// back through onSslContinue or onSslCancel.
			case 11095:
				isUntrustworthyCertError = true;
				break;
			case 11089:
				promptStrId = R.string.cookie_expired;
				break;
			case 10012:
			case 10022:
			case 11081:
			case 11093:
			case 11094:
			case 11106:
				promptStrId = R.string.net_error;
				break;
			case 10192:
				promptStrId = R.string.err_sbox_login_fail_msg;
				break;
			case 11104:
			case 11105:
				promptStrId = R.string.err_server_not_accessible;
				break;
		}

		// The waiting dialog is dismissed for every code, mapped or not, so the form is usable
		// again.
		FragmentUtils.removeFragment(fragmentManager, "ActivityWaitingDlgFragment");

		if (isUntrustworthyCertError) {
			showSslWarningDialog();
		} else if (promptStrId > 0) {
			SafeSyncLog.logError(TAG, "login fail!");
			AppUtils.showToastById(this, promptStrId, Toast.LENGTH_LONG);
		} else {
			SafeSyncLog.logError(TAG, String.format("login fail no handle!!! (message: %d)", iErrorNumUI));
		}
	}

	private void restoreFocusDelayed() {
		if (focusedView != null) {
			// Waits 200 ms after resume so the window can settle before the soft input is shown.
			focusedView.postDelayed(new ShowSoftInputRunnable(this), 200);
		}
	}

	final void cancelTapCounter() {
		debugTapCount = 0;
		// Removing the pending reset keeps it from firing after diagnostics opens or after the
		// activity is destroyed.
		handler.removeCallbacks(tapResetTask);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.product_full_name);
		actionBar.setNavigationIcon(R.drawable.ic_app_logo);
		// Runs before initServices so any earlier session ends before the singletons and saved
		// parameters are read.
		AppUtils.logout();
		initServices();
		initViews();
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		Intent intent = getIntent();
		// Callers set SHOW_SIGN_FIRST to have the user told to sign in first; onNewIntent repeats
		// the check for an activity that already exists.
		if (intent.getBooleanExtra("SHOW_SIGN_FIRST", false)) {
			showLoginFirstDialog();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("SHOW_SIGN_FIRST", false)) {
			showLoginFirstDialog();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		restoreFocusDelayed();
	}

	@Override
	public void onPause() {
		super.onPause();
		focusedView = this.getCurrentFocus();
	}

	@Override
	public void onDestroy() {
		cancelTapCounter();
		try {
			this.unregisterReceiver(connectivityReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.login_activity;
	}

	@Override
	public boolean isHomeEnabled() {
		return false;
	}

	@Override
	public boolean isHomeAsUpEnabled() {
		return true;
	}

	@Override
	public boolean isTransitionEnabled() {
		return true;
	}

	@Override
	public boolean isPermissionCheckNeeded() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				debugTapCount++;

				// The first tap schedules tapResetTask after 10000 ms; a third counted tap opens
				// diagnostics, and gotoDiagnosis zeroes the count and removes that task.
				if (debugTapCount == 1) {
					handler.postDelayed(tapResetTask, 10000);
				} else if (debugTapCount >= 3) {
					gotoDiagnosis();
				}

				break;
			default: ret = super.onOptionsItemSelected(item);
				break;
		}

		return ret;
	}

	@Override
	public boolean isCancelable() {
		// Reported as false to the waiting dialog; cancellation is still handled through
		// onWaitingCancelled.
		return false;
	}

	@Override
	public void onWaitingCancelled() {
		// Cancels whichever request requestToken names and logs out, so a partly finished login
		// leaves no session behind.
		syncProvider.getSyncProvider().cancelTask(requestToken);
		AppUtils.logout();
	}

	@Override
	public void onSslContinue() {
		// Logs out before restarting, so the retry runs the whole chain again from the server-info
		// request.
		CoreFacade.getInstance().logout(true);
		startServerCheck();
	}

	@Override
	public void onSslCancel() {
		AppUtils.logout();
	}

	/**
	 * An instance initializer, so it is already set when onCreate registers it, despite appearing
	 * below.
	 */
	private final BroadcastReceiver connectivityReceiver = new LoginConnectivityReceiver(this);

	@Override
	public String getNoNetworkMessage() {
		return getString(R.string.not_available_network_msg);
	}

	@Override
	public boolean isAvailable() {
		// Always false; the empty callbacks below mean this screen takes no action on
		// offline-update events.
		return false;
	}

	@Override
	public void onOpen() {
	}

	@Override
	public void onDownload() {

	}

	@Override
	public void onDismiss() {

	}
}
