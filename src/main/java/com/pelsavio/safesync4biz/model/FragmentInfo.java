/*
 * Describes one screen as a uri, a title, a fragment class and optional child descriptions, and
 * builds the fragment for such a description. getInstance puts the description itself into a new
 * arguments bundle under Bundle_Key, merges any extra arguments, and instantiates the fragment
 * class by its name, so the created fragment can read its own description back from its arguments.
 */
package com.pelsavio.safesync4biz.model;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;

public class FragmentInfo implements Serializable {
	private static final long serialVersionUID = 1183853367032246533L;

	public static final String Bundle_Key = "Bundle_Key";

	private final String mTag;

	private final String mUri;
	private final String mTitle;
	private final Class mFragCls;
	private final ArrayList<FragmentInfo> mSubFragInfos;

	/**
	 * The tag of a new {@link FragmentInfo} is the same as its uri. An empty list of sub fragment infos is stored as null.
	 */
	public FragmentInfo(String uri, String title, Class fragCls, ArrayList<FragmentInfo> subFragInfos) {
		mUri = uri;
		mTag = uri;
		mTitle = title;
		mFragCls = fragCls;

		// Null and empty lists both end up as null, so callers of getSubFragInfos must check for
		// null, never for an empty list.
		if (subFragInfos == null || subFragInfos.size() == 0) {
			mSubFragInfos = null;
		} else {
			mSubFragInfos = subFragInfos;
		}
	}

	public final String getTag() {
		return mTag;
	}

	public final String getUri() {
		return mUri;
	}

	public final String getTitle() {
		return mTitle;
	}

	public final String getFragClsName() {
		return mFragCls.getName();
	}

	public final ArrayList<FragmentInfo> getSubFragInfos() {
		return mSubFragInfos;
	}

	public static Fragment getInstance(Context context, FragmentInfo currentInfo) {
		return getInstance(context, currentInfo, null);
	}

	public static Fragment getInstance(Context context, FragmentInfo currentInfo, Bundle bundle) {
		final Bundle localBundle = new Bundle();
		localBundle.putSerializable(Bundle_Key, currentInfo);
		// Extra arguments are merged after the description, so an extra entry under Bundle_Key
		// would replace it.
		if (bundle != null && !bundle.isEmpty()) {
			localBundle.putAll(bundle);
		}

		final String className = currentInfo.getFragClsName();
		return Fragment.instantiate(context, className, localBundle);
	}
}
