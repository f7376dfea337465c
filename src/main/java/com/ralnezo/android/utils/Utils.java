package com.ralnezo.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 * Device and network helpers.
 */
public class Utils {

    private static final Pattern IP_ADDRESS = Pattern
            .compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    private Utils() {
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isOnLine() {
        ConnectivityManager cm = (ConnectivityManager) AGApplication.getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || "sdk".equals(Build.PRODUCT)
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * A device with a test-keys build counts as a test device.
     */
    public static boolean isTestDevice() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public static int toFahrenheit(int celsius) {
        return Math.round(celsius * 9 / 5f + 32);
    }

    /**
     * True for a dotted IPv4 address, such as 192.0.2.1.
     */
    public static boolean isAnIpAddress(String text) {
        return text != null && IP_ADDRESS.matcher(text.trim()).matches();
    }

    /**
     * The first IPv4 address of the device that is not a loopback one, or null.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Logger.error("Unable to read the ip address", e);
        }
        return null;
    }
}
