/*
 * A singleton wrapper that reads and writes SDK settings through PreferenceStore, using fixed
 * store and key names. It covers the stored SDK version, the new-emoji prompt, per-package
 * download state, deleted package ids, keyword emojis and per-key gif data. The context is taken
 * from SdkManager on the first getInstance call, so SdkManager must already hold one then. The
 * deleted-package and keyword methods instead ask SdkManager for the context on every call.
 */
package com.ixdetec.bqmmsdk.utils;

import android.content.Context;

import com.ixdetec.baseframe.storage.PreferenceStore;
import com.ixdetec.bqmmsdk.core.SdkManager;

import java.util.ArrayList;
import java.util.List;

public class SdkPrefs {
	private static SdkPrefs instance;
	/**
	 * Static and set only once, together with instance.
	 */
	private static Context context;

	public static synchronized SdkPrefs getInstance() {
		if (instance == null) {
			instance = new SdkPrefs();
			context = SdkManager.getInstance().getContext();
		}
		return instance;
	}

	public int getSdkVersion() {
		// The store name and the key are the same string.
		return PreferenceStore.getInt(context, "BQMMSDKVersion", "BQMMSDKVersion");
	}
	public String getNewEmojiPrompt() {
	    return PreferenceStore.getString(context,
				"newEmojiPrompt", "newEmojiCountTimestamp", "");
	}

	public void clearDownloadState() {
		// Each package id is a key inside the "package_downstate" store, so this clears the
		// download state of every package at once.
		PreferenceStore.clear(context, "package_downstate");
	}
	public void setNewEmojiPrompt(String value) {
		PreferenceStore.putString(context,
				"newEmojiPrompt", "newEmojiCountTimestamp", value);
	}
	public String getPackageDownState(String id) {
		return PreferenceStore.getString(context, "package_downstate", id);
	}

	public void addDeletedPackage(String packageid){
		// Reads the stored list, appends the id without checking for duplicates and writes the
		// whole list back; stored [p1] plus p2 gives [p1, p2], and adding p1 again gives [p1, p2,
		// p1].
		List<String> deletedPackages=new ArrayList<String>();
		if(getDeletedPackages()!=null){
			deletedPackages=getDeletedPackages();
		}
			deletedPackages.add(packageid);
			PreferenceStore.putObject(SdkManager.getInstance().getContext(), "deleted_emoji_package",
					"deleted_emoji_package_ids", deletedPackages);
	}
	public void setPackageDownState(String id, String state) {
		PreferenceStore.putString(context, "package_downstate", id, state);
	}

	public void setSdkVersion(int version) {
		PreferenceStore.putInt(context, "BQMMSDKVersion", "BQMMSDKVersion", version);
	}
	
	public void removeGif(String key) {
		// Each gif key has its own store named "bqmm_gif" plus the key, so this drops every id
		// stored under that key.
		PreferenceStore.clear(context, "bqmm_gif" + key);
	}

	public void putGifValue(String key, String id, Object value) {
		PreferenceStore.putObject(context, "bqmm_gif" + key, id, value);
	}

	public Object getGifValue(String key, String id) {
		return PreferenceStore.getObject(context, "bqmm_gif" + key, id);
	}

	public void putGifList(String key, List<String> value) {
		PreferenceStore.putStringList(context, "bqmm_gif" + key, value);
	}
	public void clearKeywordEmojis() {
		PreferenceStore.clear(SdkManager.getInstance().getContext(), "bqmm_keyword_emojis");
	}
	public List<String> getDeletedPackages(){
       // The stored object is cast to List<String>; addDeletedPackage treats a null result as an
       // empty list.
       return  (List<String>) PreferenceStore.getObject(SdkManager.getInstance().getContext(), "deleted_emoji_package",
				"deleted_emoji_package_ids");
	}
}
