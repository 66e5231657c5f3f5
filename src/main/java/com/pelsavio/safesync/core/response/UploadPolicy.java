/*
 * Builds upload and share-link limits from the Bundle in a Parcel's value, returning null if the
 * parcel or its value is null.
 */
package com.pelsavio.safesync.core.response;

import android.os.Bundle;

import com.pelsavio.safesync.core.data.Parcel;

public class UploadPolicy {
    public String blockedFileTypes;
    public int maxFileSize;
    public boolean allowSharelink;
    public boolean allowSharelinkUpload;
    public boolean sharelinkForcePassword;
    public boolean sharelinkForceExpiration;
    public int sharelinkExpirationLimit;

    static public UploadPolicy fromParcel(Parcel parcel) {
        UploadPolicy policy = null;

        if (parcel != null && parcel.getValue() != null) {
            policy = new UploadPolicy();
            Bundle bundle = (Bundle) parcel.getValue();
            String blockedFileTypes = bundle.getString("block_file_type");
            
            // A missing block_file_type becomes an empty string, so a returned policy never holds
            // a null blockedFileTypes.
            if (blockedFileTypes == null) {
            	policy.blockedFileTypes = "";
            } else {
            	policy.blockedFileTypes = blockedFileTypes;
            }
            
            // getInt and getBoolean return the given default of 0 or false for keys that are
            // missing or stored as another type, so a zero max_file_size or
            // sharelink_expiration_limit may mean the key was absent.
            policy.maxFileSize = bundle.getInt("max_file_size", 0);
            policy.allowSharelink = bundle.getBoolean("allow_sharelink", false);
            policy.allowSharelinkUpload = bundle.getBoolean("allow_sharelink_upload", false);
            policy.sharelinkForcePassword = bundle.getBoolean("sharelink_force_password", false);
            policy.sharelinkForceExpiration = bundle.getBoolean("sharelink_force_expiration", false);
            policy.sharelinkExpirationLimit = bundle.getInt("sharelink_expiration_limit", 0);
        }

        return policy;
    }
}
