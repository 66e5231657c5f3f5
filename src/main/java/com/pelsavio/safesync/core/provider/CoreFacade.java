/*
 * Acts as the process-wide entry point to the sync core. initialize stores the Android context and
 * picks up the shared HttpManager, SyncPreferences and CacheManager singletons, and most public
 * calls first check that this has happened. getServerInfo starts a ServerInfoTask that reads the
 * server version into serverInfo, and after that selectProvider maps the stored version to one of
 * two provider singletons. Settings such as Wi-Fi-only and picture quality are plain fields read
 * by other classes, and clearData resets the providers and forgets the server host.
 */
package com.pelsavio.safesync.core.provider;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.CalendarDispatcher;
import com.pelsavio.safesync.core.exception.CoreException;
import com.pelsavio.safesync.core.util.StorageUtils;

import java.io.File;

public final class CoreFacade {
    static String TAG = "CoreAndroid";
    /**
     * The field is volatile so the double-checked locking in getInstance never hands another
     * thread a partly built object.
     */
    private static volatile CoreFacade instance = null;
    private String encodedData = "Y2Q3NGZlMWI4OWQyNjI5NDlkZTllNjNjN2Y0OGJmN2U5NmY1MTRjYzI2MGUyZjg3NmJiY2RlYTA2MjUzZDJhYgAxLjAAQWxsb2ZUV1NhZmVTeW5jeFNQQGRsLnRyZW5kbWljcm8uY29tADEzMjkzNzA2NjYAc2FmZXN5bmMtbW9iaWxlLWFuZHJvaWQAMQBiMmU=";
    private String platformId = "osdp";
    private boolean enabled = true;
    private boolean syncEnabled = true;
    /**
     * Restored from saved login parameters in initialize and cleared by clearData. ServerInfoTask
     * treats a non-null value as being logged in.
     */
    private String serverHostUrl = null;
    private boolean wifiOnly = false;
    private TransferProvider.PictureQuality pictureQuality = TransferProvider.PictureQuality.Original;
    private Context context = null;
    private HttpManager httpManager = null;
    SyncPreferences serverInfo = null;
    CacheManager cacheManager = null;
    private File cacheFolder = null;

    private CoreFacade() {
    }

    public static CoreFacade getInstance() {
        if (instance == null) {
            synchronized (CoreFacade.class) {
                if (instance == null) {
                    instance = new CoreFacade();
                }
            }
        }
        return instance;
    }

    final Context getContext() {
        return context;
    }

    final String getEncodedData() {
        return encodedData;
    }

    final String getPlatformId(){
        return platformId;
    }

    final void setServerHostUrl(String serverHostUrl){
        this.serverHostUrl = serverHostUrl;
    }

    final boolean isEnabled(){
        return enabled;
    }

    /**
     * Returns null when external storage is not mounted or no folder can be obtained. Otherwise
     * the folder is kept in cacheFolder and looked up again only when it no longer exists.
     */
    @TargetApi(8)
    final File getCacheFolder(){
        File folder = null;
        if (!StorageUtils.isExternalStorageMounted()) {
            SyncLog.error(TAG, "storage is not available!");
            cacheFolder = null;
        } else {
            if (Build.VERSION.SDK_INT >= 8) {
                if (cacheFolder == null || !cacheFolder.exists()) {
                    // getExternalCacheDir can return null, which the check below logs.
                    cacheFolder = context.getExternalCacheDir();
                }
            } else if (cacheFolder == null || !cacheFolder.exists()) {
                // Before API 8 the cache path is built by hand, as external storage followed by
                // Android/data/<package>/cache, and is created if it is absent.
                String path = Environment.getExternalStorageDirectory()
                        + File.separator + "Android" + File.separator
                        + "data" + File.separator + context.getPackageName()
                        + File.separator + "cache";
                cacheFolder = new File(path);
                if (!cacheFolder.exists() && !cacheFolder.mkdirs()) {
                    SyncLog.error(TAG, "create work folder fail!");
                    cacheFolder = null;
                }
            }
            if (cacheFolder == null) {
                SyncLog.error(TAG, "Can not get temp folder!");
            }
            folder = cacheFolder;
        }
        return folder;
    }

    final boolean isSyncEnabled() {
        return syncEnabled;
    }

    final boolean isWifiOnly() {
        return wifiOnly;
    }

    final TransferProvider.PictureQuality getPictureQuality() {
        return pictureQuality;
    }

    final void checkInitialized() {
        if (context == null) {
            throw new CoreException("Please call CoreAndroid.initialize first.");
        }
    }

    final void checkServerVersion() {
        // A version of 0 means no server info has been stored yet.
        if (serverInfo.getServerVersion() == 0f) {
            throw new CoreException("Please call CoreAndroid.getServerVersion first.");
        }
    }

    /**
     * Versions 2.0 and above use HumyoProvider and lower ones use WebApiProvider; for example, 1.5
     * selects WebApiProvider.
     */
    final BaseSyncProvider selectProvider(float serverVersion) {
        return (serverVersion >= 2f ? HumyoProvider.getInstance2()
                : WebApiProvider.getInstance());
    }

    /**
     * With async false, Thread.run executes the task on the calling thread, so the daemon flag has
     * no effect in that case.
     */
    private void runTask(BaseTask task, boolean async) {
        Thread t = new Thread(task);
        t.setDaemon(true);
        if (async) {
            t.start();
        } else {
            t.run();
        }
    }

    public void initialize(Context context) {
        SyncLog.info(TAG, "initialize");
        this.context = context;
        httpManager = HttpManager.getInstance();
        serverInfo = SyncPreferences.getInstance();
        // Without saved login parameters, serverHostUrl keeps its current value.
        if (serverInfo.getLoginParam() != null) {
            serverHostUrl = serverInfo.getLoginParam().getServerHostUrl();
        }
        cacheManager = CacheManager.getInstance();
    }

    public final String getServerUrl() {
        checkInitialized();
        return serverHostUrl;
    }

    public final String getFileSuffix() {
        return ".spt";
    }

    public void setWifiOnly(boolean isWiFiOnly) {
        SyncLog.debug(TAG, String.format("setWifiOnly isWiFiOnly(%s)",
                String.valueOf(isWiFiOnly)));
        wifiOnly = isWiFiOnly;
    }

    public void setCacheSize(int cacheSize) {
        SyncLog.debug(TAG, String.format("setCacheSize cacheSize(%d)", cacheSize));
        checkInitialized();
        cacheManager.setMaxSize(cacheSize);
    }

    public void setPictureQuality(TransferProvider.PictureQuality quality) {
        SyncLog.debug(TAG, String.format("setPictureQuality quality(%s)", quality.name()));
        pictureQuality = quality;
    }

    public void logout(boolean ignoreSsl) {
        checkInitialized();
        serverInfo.setIgnoreSsl(ignoreSsl);
        httpManager.init();
    }

    public void setDebugMode(boolean debugMode) {
        SyncLog.setEnabled(debugMode);
    }

    public String getServerInfo(String serverHostUrl, Handler handler,
            CalendarDispatcher listener, boolean ignoreSsl) {
        checkInitialized();
        String name = RandomUtil.randomString();
        String requestUrl = serverHostUrl + "/api/version";
        SyncLog.debug(TAG, String.format("(%s) getServerInfo jobUrl(%s)", name,
                requestUrl));
        // The random name becomes the request key in every message the task posts, so callers can
        // match replies to this call by the returned string.
        BaseTask task = new ServerInfoTask(this, name, requestUrl, handler, listener);
        // ignoreSsl is passed as the async flag: true starts a daemon thread, and false runs the
        // whole request before this method returns.
        runTask(task, ignoreSsl);
        return name;
    }

    public String getApiVersion() {
        checkServerVersion();
        return selectProvider(serverInfo.getServerVersion()).getSessionToken();
    }

    public void clearData(boolean clearDatabase) {
        checkInitialized();
        TransferProviderImpl.getInstance().restart();
        SboxProviderImpl.getInstance().startUpload(null, null, true);
        WebApiProvider.getInstance().clearSession();
        HumyoProvider.getInstance2().clearSession();
        // Sessions are always cleared, but caches and offline data only when clearDatabase is
        // true.
        if (clearDatabase) {
            WebApiProvider.getInstance().clearAllCache();
            HumyoProvider.getInstance2().clearAllCache();
            OfflineProviderImpl.getInstance().clearAll();
        }
        // Forgetting the host lets the next getServerInfo accept a different server without
        // failing the host-changed check.
        setServerHostUrl(null);
    }

    public final String getVersionName() {
        checkInitialized();
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return versionName;
    }

    public final int getVersionCode() {
        checkInitialized();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get app version code!");
        }
    }

    public final String getFullVersion() {
        checkInitialized();
        String versionName = getVersionName();
        String versionCode = String.valueOf(getVersionCode());
        // For version name 3.1 and code 42 the result is "3.1.42"; with no name it is just "42".
        return (versionName != null) ? String.format("%s.%s", versionName,
                versionCode) : String.format("%s", versionCode);
    }

    public final SyncProvider getSyncProvider() {
        checkInitialized();
        // Needs both initialize and a stored server version, because the provider depends on that
        // version.
        checkServerVersion();
        return selectProvider(serverInfo.getServerVersion());
    }

    public final SboxClient getAccountProvider() {
        checkInitialized();
        return SboxProviderImpl.getInstance();
    }

    public final TransferProvider getTransferProvider() {
        checkInitialized();
        return TransferProviderImpl.getInstance();
    }

    public final OfflineProvider getOfflineProvider() {
        checkInitialized();
        return OfflineProviderImpl.getInstance();
    }
}
