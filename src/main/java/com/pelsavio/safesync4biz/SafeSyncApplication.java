/*
 * Boots the app process. It records a process-wide context and loads product configuration,
 * aborting startup if that fails. It then starts AppService and configures the transfer core from
 * stored preferences and AppConfig. Before configuring, it moves legacy version data into
 * AppPreferences. Afterwards it compares the stored version code with the installed one, runs
 * Migrator only when they differ, and then saves the current name and code. The static context and
 * download path reach the rest of the app through getAppContext and getDownloadPath.
 */
package com.pelsavio.safesync4biz;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelsavio.safesync.core.provider.TransferProvider.PictureQuality;
import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.util.SafeSyncLog;
import com.pelsavio.safesync4biz.util.Migrator;
import com.pelsavio.safesync4biz.log.CrashHandler;
import com.pelsavio.safesync4biz.info.AppConfig;
import com.pelsavio.safesync4biz.service.AppService;

public class SafeSyncApplication extends Application {
    
    //===============================
    // Attributes
    //===============================
    private static Context appContext = null;
    
    /**
     * Assigned in onCreate before migrateVersion and configureTransfer, both of which read it, so
     * neither may run earlier.
     */
    private AppPreferences settings = null;
    
    /**
     * Filled by configureTransfer from the facade; getDownloadPath returns null until onCreate has
     * reached that step.
     */
    private static String downloadPath = null; 
    
    //===============================
    // Public Static Methods
    //===============================
    public static Context getAppContext() {
        // Null until the base context is attached.
        return appContext;
    }
    
    public static String getDownloadPath() {
        return downloadPath;
    }
    
    //===============================
    // Override Methods
    //===============================
    
    /*
     * Receivers declared in the manifest read getAppContext() in their static fields, and a host
     * may create them before onCreate runs.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Uses the application object itself at this point; onCreate later replaces it with
        // getApplicationContext().
        appContext = this;
    }

    /*
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        
        SafeSyncLog.logInfo("SafeSyncApplication", "onCreate");
        
        appContext = this.getApplicationContext();
        CrashHandler.getInstance().setRestartOnCrash(false);
        
        // load AppConfig
        if (AppConfig.loadProductFile() == false) {
            // A failed product load stops startup with an unchecked exception, so the service
            // start, core setup and migration below never run.
            throw new RuntimeException("Load product information fail!");
        }
        
        // start service
        appContext.startService(new Intent(appContext, AppService.class));
        
        settings = AppPreferences.getInstance();
        // Runs before the version code is read below, so a version kept in the legacy store counts
        // as the old version.
        migrateVersion();
        // Needs settings assigned and AppConfig loaded, since it reads wifi-only, picture quality
        // and cache size.
        configureTransfer();
        
        int oldVersion = settings.getVersionCode();
        int newVersion = AppUtils.getAppVersionCode();
        
        // Migration runs on any change of code, in either direction, and is skipped when the codes
        // match.
        if (oldVersion != newVersion) {   
            migrateData(oldVersion, newVersion);
        }
        
        // Saved after migration so the next start compares against the version that just ran.
        settings.setVersionName(AppUtils.getAppVersionName()); 
        settings.setVersionCode(newVersion);  
    }

    //===============================
    // Private Methods
    //===============================
    private void configureTransfer() {
        CoreFacade facade = CoreFacade.getInstance();
        
        // The core is initialized with the app context before any setting is applied to it.
        facade.initialize(appContext);
        facade.setDebugMode(true);
        
        // set transfer configure
        facade.setWifiOnly(settings.isWifiOnly());
        // Scaled by 1024 before it reaches the facade; a cacheSize of 50 becomes 51200.
        facade.setCacheSize(AppConfig.cacheSize * 1024);
        
        // set picture quality
        int quality = settings.getPictureQuality();
        
        // Stored codes 0, 1 and 2 map to Original, Medium and Low; any other value, such as 5,
        // falls back to Original.
        if (quality == 0) {
            facade.setPictureQuality(PictureQuality.Original);
            
        } else if(quality == 1) {
            facade.setPictureQuality(PictureQuality.Medium);
            
        } else if(quality == 2) {
            facade.setPictureQuality(PictureQuality.Low);
            
        } else { // default
            facade.setPictureQuality(PictureQuality.Original);
        }
        
        // get download path
        downloadPath = facade.getFileSuffix();
    }

    // Moves the old "name.code" version entry into the settings.
    private void migrateVersion() {
        // Runs only when the settings lack a name or hold a code of 0, so after one successful
        // move the legacy store is not read again.
        if (settings.getVersionName() == null || settings.getVersionCode() == 0) {
           
            SharedPreferences prefs = appContext.getSharedPreferences(
                    "share_preference", Context.MODE_PRIVATE);
          
            String version = prefs.getString("app_version", null) ;
            if (version != null) {
                String[] nodes = version.split("\\.");
                String code = nodes[nodes.length - 1];
                // A last piece that is not an integer throws NumberFormatException, which leaves
                // the legacy key in place and propagates out of onCreate.
                int versionCode = Integer.valueOf(code);
                
                // The endsWith test guards the strip; for a single-piece value like "7" the end
                // index would otherwise be -1 and substring would throw.
                String name = version.endsWith("." + code)
                        ? version.substring(0, version.length() - code.length() - 1) : version;
                
                settings.setVersionName(name);
                settings.setVersionCode(versionCode);
                
                SharedPreferences.Editor editor = prefs.edit();
                // The legacy key is removed only after both values are stored, so a run that fails
                // earlier retries on the next launch.
                editor.remove("app_version");
                editor.apply();
            }
        }
    }

    /**
     * Hands the whole upgrade between the two codes to Migrator.
     */
    private void migrateData(int oldVersion, int newVersion) {
        Migrator.migrate(oldVersion, newVersion);
    }
    
 }
