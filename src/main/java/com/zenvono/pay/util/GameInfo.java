/*
 * Keeps the game's backend identity in static fields that are filled once at start-up and read
 * wherever requests are built. It also checks whether a URL is full or relative.
 */
package com.zenvono.pay.util;

/**
 * The game's identity at the backend, read by ZenvoNoPaySDK from the APK comment or the
 * manifest meta-data at init.
 */
public class GameInfo {

    /** The game id sent as "_appid"; "AF_APPID", or the id the game switched to later. */
    public static String productId;
    /** "AF_APPID" as configured, the id to return to. */
    public static String defAppId;
    /** "AF_APPKEY", used in request signatures. */
    public static String appKey;
    /** "AF_CHANNELID", sent as "_rid". */
    public static String channelId;
    /** App id for the analytics agent; empty when the game has none. */
    public static String dataEyeAppId;

    /** Whether {@code url} is absolute (http or https) rather than a path under the base URL. */
    public static boolean isFullUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }
}
