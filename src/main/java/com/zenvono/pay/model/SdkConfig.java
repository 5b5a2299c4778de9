/*
 * A simple holder for an app's id, name, icon and link. The fields are public and set directly;
 * the getters only read them.
 */
package com.zenvono.pay.model;

public class SdkConfig {
	public String appId;
	public String appName;
	public String appIcon;
	public String appUrl;

	public String getAppName() {
		return appName;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public String getAppUrl() {
		return appUrl;
	}
}
