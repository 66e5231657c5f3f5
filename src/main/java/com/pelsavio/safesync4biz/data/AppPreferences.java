/*
 * Stores app state and user settings in one private SharedPreferences file, reached through a
 * lazily created singleton. Each setter opens an editor, writes one key and calls apply, so the
 * write reaches disk asynchronously while later reads already see it. Each getter reads the same
 * key with a fixed default. Enum and login objects go through putObject and getObject, which keep
 * them as Base64 text of their Java serialization. Three clear methods remove different key
 * groups: login-related data, display settings, or everything.
 */
package com.pelsavio.safesync4biz.data;

import android.content.SharedPreferences;

import com.pelsavio.safesync.core.loginparam.EnterpriseLoginParam;
import com.pelsavio.safesync.core.provider.SyncProvider.SortType;
import com.pelsavio.safesync.core.util.Base64;
import com.pelsavio.safesync4biz.SafeSyncApplication;
import com.pelsavio.safesync4biz.info.HumyoConstant;
import com.pelsavio.safesync4biz.info.HumyoConstant.ViewStyle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AppPreferences
{
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AppPreferences instance = null;
    private SharedPreferences preferences = null;
    
    private AppPreferences()
    {
      // Mode 0 is MODE_PRIVATE; the application context must already exist when the first
      // getInstance call happens.
      this.preferences = SafeSyncApplication.getAppContext().getSharedPreferences("share_preference", 0);
    }
    
    public static AppPreferences getInstance()
    {
      // The outer check skips locking once the instance exists; the inner check stops two threads
      // that both saw null from building two instances.
      if (instance == null) {
        synchronized (AppPreferences.class)
        {
          if (instance == null) {
            instance = new AppPreferences();
          }
        }
      }
      return instance;
    }
    
    public void setVersionName(String versionName)
    {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putString("version_name", versionName);
      editor.apply();
    }
    
    public final String getVersionName()
    {
      // Returns null until setVersionName has run.
      return this.preferences.getString("version_name", null);
    }
    
    public void setVersionCode(int versionCode)
    {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putInt("version_code", versionCode);
      editor.apply();
    }
    
    public final int getVersionCode()
    {
      // Returns 0 when no version code has been stored yet.
      return this.preferences.getInt("version_code", 0);
    }
    
    public void setLoginSuccess(boolean isSuccess)
    {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putBoolean("safesyncLoginSuccess", isSuccess);
      editor.apply();
    }
    
    public final boolean isLoginSuccess()
    {
      // Reads false until a login stores true, and false again after clearLoginData removes the
      // key.
      return this.preferences.getBoolean("safesyncLoginSuccess", false);
    }
    
    public void setBlockSize(int blockSize)
    {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putInt("blockSize", blockSize);
      editor.apply();
    }
    
    public final int getBlockSize()
    {
      // Returns 0 when never set, and 0 again after clearLoginData.
      return this.preferences.getInt("blockSize", 0);
    }
    
    public void setBlockType(String instruction)
    {
      SharedPreferences.Editor editor = this.preferences.edit();
      // The key is spelled blockTyp; getBlockType and clearLoginData use the same spelling, so all
      // three must change together.
      editor.putString("blockTyp", instruction);
      editor.apply();
    }
    
    public final String getBlockType()
    {
      // Returns an empty string, not null, when unset.
      return this.preferences.getString("blockTyp", "");
    }
    
    public void setBlockShareLink(boolean isBlock)
    {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putBoolean("blockShareLink", isBlock);
      editor.apply();
    }
    
    public final boolean isBlockShareLink()
    {
      // Like the other share-link flags, this reads false until a value is stored or after
      // clearLoginData.
      return this.preferences.getBoolean("blockShareLink", false);
    }
    
    public void setBlockShareLinkUpload(boolean isBlock)
    {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putBoolean("block_sharelink_upload", isBlock);
      editor.apply();
    }
    
    public void setShareLinkForcePassword(boolean isForce)
    {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putBoolean("sharelink_force_password", isForce);
      editor.apply();
    }
    
    public final boolean isShareLinkForcePassword()
    {
      return this.preferences.getBoolean("sharelink_force_password", false);
    }
    
    public void setShareLinkForceExpiration(boolean isForce)
    {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putBoolean("sharelink_force_expiration", isForce);
      editor.apply();
    }
    
    public final boolean isShareLinkForceExpiration()
    {
      return this.preferences.getBoolean("sharelink_force_expiration", false);
    }
    
    public void setShareLinkExpirationLimit(int day)
    {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putInt("sharelink_expiration_limit", day);
      editor.apply();
    }
    
    public final int getShareLinkExpirationLimit()
    {
      // Returns 0 when no limit has been stored.
      return this.preferences.getInt("sharelink_expiration_limit", 0);
    }
    
    public void setTutorialRead(boolean bRead)
    {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putBoolean("TUTORIAL_READ", bRead);
      editor.apply();
    }
    
    /**
     * Returns true without reading any stored key.
     */
    public final boolean isFeatureEnabled()
    {
      return true;
    }
    
    public void setWifiOnly(boolean set)
    {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putBoolean("WIFIONLY", set);
      editor.apply();
    }
    
    public final boolean isWifiOnly()
    {
      // Defaults to false; NetworkHelper.isNetworkAvailable reads this flag when asked to check
      // it.
      return this.preferences.getBoolean("WIFIONLY", false);
    }
    
    public void setPictureQuality(int status)
    {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putInt("PictureQuality", status);
      editor.apply();
    }
    
    public int getPictureQuality()
    {
      // Defaults to 1, not 0, when unset.
      return this.preferences.getInt("PictureQuality", 1);
    }
    
    public void setEulaAccepted(boolean accept)
    {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putBoolean("EulaAccept", accept);
      editor.apply();
    }
    
    public final boolean isEulaAccepted()
    {
      // Reads false until setEulaAccepted(true) runs; only clearAll removes this key.
      return this.preferences.getBoolean("EulaAccept", false);
    }
    
    // Stores the object Java-serialized and encoded as a string; null removes the key.
    public void putObject(String key, Serializable obj)
    {
      SharedPreferences.Editor editor = this.preferences.edit();
      if (obj == null)
      {
        editor.remove(key);
      }
      else
      {
        try
        {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          ObjectOutputStream oos = new ObjectOutputStream(baos);
          oos.writeObject(obj);
          String objBase64 = Base64.encode(baos.toByteArray());
          editor.putString(key, objBase64);
          oos.close();
          baos.close();
        }
        catch (Exception e)
        {
          // If serialization fails, nothing was put for the key, so the apply below leaves any
          // earlier value in place.
          e.printStackTrace();
        }
      }
      // Runs for both the remove branch and the write branch.
      editor.apply();
    }
    
    public final Serializable getObject(String key)
    {
        // Returns null for a missing key and for any decode, read or class failure, so callers
        // cannot tell these cases apart.
        Serializable obj = null;
        String objBase64 = this.preferences.getString(key, null);
        if (objBase64 != null) {
         try
         {
          ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(objBase64));
          ObjectInputStream ois = new ObjectInputStream(bais);
          // The stored class must still be loadable and compatible for readObject to succeed;
          // otherwise the catch below yields null.
          obj = (Serializable)ois.readObject();
          ois.close();
          bais.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
          return obj;
        }
      }
      return obj;
    }
    
    public void setLoginParam(EnterpriseLoginParam param)
    {
      // Both branches go through putObject, where null removes the stored key.
      if (param != null) {
        putObject("loginparam", param);
      } else {
        putObject("loginparam", null);
      }
    }
    
    public final EnterpriseLoginParam getLoginParam()
    {
        Serializable value = getObject("loginparam");
        if (value != null) {
            // The cast assumes the key holds an EnterpriseLoginParam; any other stored type would
            // throw ClassCastException here.
            return (EnterpriseLoginParam)value;
        }
        return null;
    }
    
    public void setEmail(String accountID)
    {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putString("Email", accountID);
      editor.apply();
    }
    
    public void setSpaceQuota(long quota)
    {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putLong("space_quota", quota);
      editor.apply();
    }
    
    public final long getSpaceQuota()
    {
      // Returns 0 when unknown; quota and usage are removed together by clearLoginData.
      return this.preferences.getLong("space_quota", 0L);
    }
    
    public void setSpaceUsage(long usage)
    {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putLong("space_usage", usage);
      editor.apply();
    }
    
    public final long getSpaceUsage()
    {
      return this.preferences.getLong("space_usage", 0L);
    }
    
    public void setAutoCheckDownload(boolean set)
    {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putBoolean("auto_check_download", set);
      editor.apply();
    }
    
    public void setShareLinkLockdown(boolean lockdown)
    {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putBoolean("sharelink_lockdown", lockdown);
      editor.apply();
    }
    
    public final boolean isShareLinkLockdown()
    {
      return this.preferences.getBoolean("sharelink_lockdown", false);
    }
    
    public void setViewStyle(HumyoConstant.ViewStyle style)
    {
      // A null style is stored as ListView instead of removing the key.
      if (style != null) {
        putObject("view_style", style);
      } else {
        putObject("view_style", ViewStyle.ListView);
      }
    }
    
    public final HumyoConstant.ViewStyle getViewStyle()
    {
      Serializable value = getObject("view_style");
      if (value != null) {
        return (HumyoConstant.ViewStyle)value;
      }
      // When nothing readable is stored, ListView is written back so the next call finds it
      // directly.
      setViewStyle(ViewStyle.ListView);
      return ViewStyle.ListView;
    }
    
    public void setFolderSwitchIndex(int folder)
    {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putInt("folder_switch_index", folder);
      editor.apply();
    }
    
    public final int getFolderSwitchIndex()
    {
      return this.preferences.getInt("folder_switch_index", 0);
    }
    
    public void setSortType(SortType sort)
    {
      // As with the view style, null is replaced by Name instead of clearing the key.
      if (sort != null) {
        putObject("sort_type", sort);
      } else {
        putObject("sort_type", SortType.Name);
      }
    }
    
    public final SortType getSortType()
    {
      Serializable value = getObject("sort_type");
      if (value != null) {
        return (SortType)value;
      }
      // A missing or unreadable value is replaced by Name, saved, and then returned.
      setSortType(SortType.Name);
      return SortType.Name;
    }
    
    public void setSboxOfflineTimeout(boolean timeout)
    {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putBoolean("sbox_offline_timeout", timeout);
      editor.apply();
    }
    
    public final boolean isSboxOfflineTimeout()
    {
      return this.preferences.getBoolean("sbox_offline_timeout", false);
    }
    
    public void setServerVersion(float version)
    {
      // Chained form with the same effect as the editor pattern above.
      this.preferences.edit().putFloat("ServerVersion", version).apply();
    }
    
    public void setApiVersion(String version)
    {
      this.preferences.edit().putString("ApiVersion", version).apply();
    }
    
    public final void clearLoginData()
    {
        // Removes the account, quota and policy keys, including Email. The version, EULA,
        // tutorial, loginparam, server and API version keys stay; only clearAll drops them.
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.remove("safesyncLoginSuccess");
        editor.remove("Email");
        
        
        editor.remove("space_usage");
        editor.remove("space_quota");
        
       
        editor.remove("blockTyp");
        editor.remove("blockSize");
        editor.remove("blockShareLink");
        editor.remove("block_sharelink_upload");
        editor.remove("sharelink_force_password");
        editor.remove("sharelink_force_expiration");
        editor.remove("sharelink_expiration_limit");
        editor.remove("sharelink_lockdown");
        editor.remove("auto_check_download");
        
        editor.remove("sbox_offline_timeout");
      
        // All removals are committed together in one apply.
        editor.apply();
    }
    
    public final void clearSettings() {
        SharedPreferences.Editor editor = this.preferences.edit();
        // After this, the view style and sort getters fall back to ListView and Name and store
        // those values again.
        editor.remove("view_style");
        editor.remove("folder_switch_index");
        editor.remove("sort_type");
        editor.remove("WIFIONLY");
        editor.remove("PictureQuality");
        editor.remove("auto_encryption");
        editor.apply();
    }
    
    public final void clearAll() {
        SharedPreferences.Editor editor = this.preferences.edit();
        // Wipes every key in this preferences file, including login parameters and EULA
        // acceptance.
        editor.clear();
        editor.apply();
    }
}
