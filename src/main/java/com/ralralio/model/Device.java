/*
 * Holds the details of one client device as plain strings: id, make, model, build, OS revision,
 * locale and app version. Each setter stores its value and the matching getter returns it
 * unchanged. Nothing is checked, so null or empty strings pass straight through and a field stays
 * null until its setter runs.
 */
package com.ralralio.model;

public class Device {

	private String deviceId;
	private String deviceMake;
	private String deviceModel;
	private String deviceBuild;
	private String OSRevision;
	private String locale;
	private String appVersion;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceMake(String deviceMake) {
		this.deviceMake = deviceMake;
	}

	public String getDeviceMake() {
		return deviceMake;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceBuild(String deviceBuild) {
		this.deviceBuild = deviceBuild;
	}

	public String getDeviceBuild() {
		return deviceBuild;
	}

	public void setOSRevision(String OSRevision) {
		this.OSRevision = OSRevision;
	}

	public String getOSRevision() {
		return OSRevision;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getLocale() {
		return locale;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

}
