/*
 * Holds app-wide settings as strings, starting from built-in defaults that a properties file then
 * replaces. load reads the file through readProperties, copies its keys into the fields and then
 * pushes the log flag into AppLogger. readProperties prefers a copy in the app's files folder over
 * the bundled asset. saveProperty rewrites that copy with one key changed, so the change shows up
 * on the next load, not in the current fields.
 */
package com.brilador.app;

import android.content.Context;
import android.content.res.AssetManager;

import com.brilador.app.utils.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppConfig {

	public static AppConfig instance;
	public static final String ENV_CUSTOME = "custome";
	public static final String ENV_DEV = "dev";
	public static final String ENV_UAT = "uat";
	public static final String ENV_SIT = "sit";
	public static final String ENV_RELEASE = "release";
	public static final String ENV_LOCAL = "local";
	public static final String KEY_ENABLE_ADB_DEBUG = "enable_adb_debug";
	public static final String VALUE_TRUE = "true";
	public static final String VALUE_FALSE = "false";

	public String h5Version;
	private String env;
	private String isMobile;
	private String packageName;
	private String adbDebugEnabled;
	private String logFlag;

	/**
	 * These defaults stay in place when the properties file can't be opened, because load then
	 * skips applying anything.
	 */
	public AppConfig() {
		env = ENV_SIT;
		logFlag = VALUE_FALSE;
		isMobile = "true";
		adbDebugEnabled = VALUE_FALSE;
		h5Version = "100";
	}

	public static AppConfig getInstance() {
		if (instance == null)
			instance = new AppConfig();
		return instance;
	}

	public void load(Context context) {
		Properties prop = readProperties(context);
		if (prop != null) {
			applyProperties(prop);
			applyLogFlag();
		}
	}

	/**
	 * A key missing from the file sets its field to null rather than keeping the default. For
	 * example, a file without logFlag leaves logging off, since Boolean.parseBoolean(null) is
	 * false.
	 */
	private void applyProperties(Properties prop) {
		env = prop.getProperty("isEvn");
		logFlag = prop.getProperty("logFlag");
		isMobile = prop.getProperty("isMoblie");
		packageName = prop.getProperty("packagename");
		adbDebugEnabled = prop.getProperty("enable_adb_debug");
		h5Version = prop.getProperty("h5Version");
	}

	public void applyLogFlag() {
		AppLogger.enabled = Boolean.parseBoolean(logFlag);
	}

	private InputStream openProperties(Context context) throws IOException {
		AssetManager asset = context.getAssets();
		String path = "pjhjet.properties";
		// saveProperty writes its copy to the files folder, since assets are read-only.
		File saved = new File(context.getFilesDir(), path);
		// Once a saved copy exists the asset is no longer read, so keys added to the asset later
		// are not seen.
		InputStream is = saved.exists() ? new FileInputStream(saved) : asset.open(path);
		if (is == null)
			return null;
		return is;
	}

	public Properties readProperties(Context context) {
		Properties prop = null;

		try {
			InputStream is = openProperties(context);
			// prop is created only after the stream opens. A failed open therefore returns null,
			// while a failure during loading returns the keys read so far.
			prop = new Properties();
			prop.load(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return prop;
	}

	/**
	 * Reads the current full set, changes one key and writes the whole set back to the files
	 * folder, which openProperties then prefers. Fields of this object stay as they are until load
	 * runs again.
	 */
	public void saveProperty(Context context, String key, String value) {
		Properties prop = readProperties(context);
		prop.setProperty(key, value);

		try {
			FileOutputStream os = new FileOutputStream(new File(context.getFilesDir(),
					"pjhjet.properties"));
			prop.store(os, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getH5Version() {
		return h5Version;
	}

	public void setH5Version(String h5Version) {
		this.h5Version = h5Version;
	}

	public String getEnv() {
		return env;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	public String getIsMobile() {
		return isMobile;
	}

	public void setIsMobile(String isMobile) {
		this.isMobile = isMobile;
	}
	
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setAdbDebugEnabled(String adbDebugEnabled) {
		this.adbDebugEnabled = adbDebugEnabled;
	}

	public String getAdbDebugEnabled() {
		return adbDebugEnabled;
	}

	public String getLogFlag() {
		return logFlag;
	}

	public void setLogFlag(String logFlag) {
		this.logFlag = logFlag;
	}

}
