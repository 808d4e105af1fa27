package com.velnovel.android.da.service.engine.config;

/**
 * Where the engine's servers are. Each value is a setting: the system property
 * "da.server.&lt;name&gt;" overrides the default. They are read once, when this class loads.
 */
public final class ServerConfig {

	/** Scheme of the public Wi-Fi check. */
	public static final String scheme = setting("scheme", "http");

	/** Scheme of the report server. */
	public static final String secureScheme = setting("secureScheme", "https");

	/** Host (and port) of the report server. */
	public static final String serverHost = setting("serverHost", "mdmserver.example");

	/** Path of the report upload on the report server. */
	public static final String xmlPostPath = setting("xmlPostPath", "mdm/report");

	/** Host and path of the public Wi-Fi check, without the scheme. */
	public static final String wifiTestUrl = setting("wifiTestUrl", "mdmserver.example/wifi");

	/** The body the Wi-Fi check answers with when the network is not a captive or public one. */
	public static final String hashKey = setting("hashKey", "");

	/** Carrier details lookup (POST mcc, mnc, guid as JSON; answers a JSON array). */
	public static final String carrierDetailsUrl = setting("carrierDetailsUrl", secureScheme + "://" + serverHost + "/mdm/carrier");

	/** Update check (POST the device's versions as JSON; answers a JSON object). */
	public static final String updateCheckUrl = setting("updateCheckUrl", secureScheme + "://" + serverHost + "/mdm/update");

	/** Base URL of the survey API (device bind, questions, answers). */
	public static final String surveyApiUrl = setting("surveyApiUrl", "https://api.panel-data.example/2014-07-16");

	/** The remote-config server the client checks at start. */
	public static final String remoteConfigUrl = setting("remoteConfigUrl", "https://config-server.example:51216");

	private ServerConfig() {
	}

	private static String setting(String name, String defaultValue) {
		return System.getProperty("da.server." + name, defaultValue);
	}
}
