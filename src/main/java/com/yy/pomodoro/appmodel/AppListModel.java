/*
 * Builds the list of launchable installed apps, leaving out this app itself, and marks each app
 * whose package is in a white list kept in PreferenceStore. getApps loads the list once and then
 * serves the cached list, and onAppInstalled forces a rebuild. Each load also removes white-list
 * entries whose package is no longer among the listed apps, and saves the list again only if
 * something was removed. The white list is one shared list: getWhiteApps returns the same instance
 * that loadApps prunes, so callers holding it see the removals.
 */
package com.yy.pomodoro.appmodel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.util.EmptyCheck;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AppListModel {
	/**
	 * Package names from the WHITE_APPS preference; it is read from preferences only while this
	 * list is null or empty.
	 */
	private List<String> whiteApps;
	private List<AppItem> apps;
	
	/**
	 * Two items are equal when their display names match; the package name is not compared.
	 */
	public final static class AppItem {
		public String packageName;
		public Drawable icon;
		public String name;
		public boolean inWhiteList;
		
		@Override
		public boolean equals(Object o) {
			if (o instanceof AppItem) {
				return ((AppItem) o).name.equals(name);
			}
			return false;
		}
	}
	
	/**
	 * An empty result counts as not loaded, so if no launchable app other than this one exists,
	 * every call scans the installed packages again. The returned list is the cached instance, not
	 * a copy.
	 */
	public final List<AppItem> getApps(Context context) {
		if (EmptyCheck.isEmpty(apps)) {
			loadApps(context);
		}
		return apps;
	}
	
	public final void onAppInstalled(Context context) {
		LogUtil.info(this, "new app installed");
		apps = null;
		loadApps(context);
	}

	private void loadApps(Context context) {
		// Reuses the in-memory white list when it is non-empty, so preferences are read only on
		// the first load or after the list has been emptied.
		whiteApps = getWhiteApps(context);
		apps = new ArrayList<AppItem>();
		final PackageManager packageManager = context.getPackageManager();	
		List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
		for(ApplicationInfo info:installedApplications) {
			  // Only packages with a launch intent are listed, which leaves out services and
			  // libraries that cannot be opened.
			  if( packageManager.getLaunchIntentForPackage(info.packageName) != null) {	  
				  AppItem appItem = new AppItem();
				 try {
				  appItem.icon = info.loadIcon(packageManager);
				  appItem.name = info.loadLabel(packageManager).toString();
				  appItem.packageName = info.packageName;
				 } catch (Exception e) {
					 // An app whose icon or label fails to load is left out of the list entirely.
					 continue;
				 }
				  // This app's own package is never offered.
				  if (!appItem.packageName.equals(context.getPackageName())) {
					if (whiteApps.contains(appItem.packageName)) {
						appItem.inWhiteList = true;
					} else {
						appItem.inWhiteList = false;
					}
					apps.add(appItem);
				  }
			  }
		}
		
		// drop white-listed packages that are no longer installed
		boolean needModify = false;
		// The explicit iterator lets entries be removed during the loop. For example, with white
		// list [a, b] and only a installed, b is removed, needModify becomes true, and [a] is
		// saved.
		Iterator<String> whiteIterator = whiteApps.iterator();
		while (whiteIterator.hasNext()) {
			String whiteApp = whiteIterator.next();
			boolean has = false;
			for (AppItem app : apps) {
				if (app.packageName.equals(whiteApp)) {
					has = true;
					break;
				}
			}
			if (!has) {
				whiteIterator.remove();
				needModify = true;
			}
		}
		if (needModify) {
			// Saves through AppModel's application context, not through the context passed in.
			PreferenceStore.putValue(AppModel.INSTANCE.getContext(), PreferenceStore.CommonPreferenceKey.WHITE_APPS, whiteApps);
		}
	}
	
	public final List<String> getWhiteApps(Context context) {
		if (EmptyCheck.isEmpty(whiteApps)) {
			// An absent preference yields null, which is replaced below by a new empty list.
			whiteApps = (List<String>) PreferenceStore.getValue(context, PreferenceStore.CommonPreferenceKey.WHITE_APPS, List.class);
			if (whiteApps == null) {
				whiteApps = new ArrayList<String>();
			}
		}
		return whiteApps;
	}
	
}
