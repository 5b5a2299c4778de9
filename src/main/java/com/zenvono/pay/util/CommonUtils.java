/*
 * Stateless static helpers for the SDK's screens: input checks for phone numbers, codes and ID
 * numbers, the adult check, text formatting and masking, and thin wrappers over Android services
 * for network state, clipboard, browser, downloads and dialog windows. Most of them read localized
 * strings through ZenvoNoPaySDK or system services through the given context.
 */
package com.zenvono.pay.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;

import com.zenvono.pay.ZenvoNoPaySDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipFile;

public class CommonUtils {

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String phone) {
        // matches requires the whole string to fit, so a number with a trailing space fails.
        return phone != null && phone.matches("1\\d{10}");
    }

    /** An SMS verification code: 6 digits. */
    public static boolean isVerifyCode(String code) {
        return code != null && code.matches("\\d{6}");
    }

    /** An ID card number: 15 digits, or 17 digits and a check digit or X. */
    public static boolean isIdCard(String idNumber) {
        // Only the form is checked, not the date or the check digit. Unlike the checks above it
        // has no null check, so callers must pass a non-null string.
        return idNumber.matches("\\d{15}|\\d{17}[\\dXx]");
    }

    /** Whether the holder of a valid ID card number is 18 or older today. */
    public static boolean isAdult(String idNumber) {
        // The birth date starts at offset 6: eight digits yyyyMMdd in an 18-character number, or
        // six digits yyMMdd in a 15-digit one, which gets the century prefix 19.
        String birth = idNumber.length() == 15 ? "19" + idNumber.substring(6, 12) : idNumber.substring(6, 14);
        // Today's date in the device's time zone, as a yyyyMMdd integer.
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()));
        // Each year adds 10000 to a yyyyMMdd number, so on the 18th birthday the difference is
        // exactly 180000 and on the day before it is 179999 or less.
        return today - Integer.parseInt(birth) >= 180000;
    }

    public static boolean isAllDigits(String text) {
        return TextUtils.isDigitsOnly(text);
    }

    /** A role or zone id the game must not report: empty or blank. */
    public static boolean isIllegal(String id) {
        // Blank means empty after trimming, so "  " is illegal, and so is null.
        return TextUtils.isEmpty(id) || TextUtils.isEmpty(id.trim());
    }

    public static boolean isActivityAlive(Activity activity) {
        // isDestroyed needs API level 17 or higher.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as unavailable.
        return info != null && info.isConnected();
    }

    /** The toast shown after a verification code was sent. */
    public static String getCodeSentTip() {
        return ZenvoNoPaySDK.getString("af_send_msg_succ");
    }

    /** The pay screens' help line; it contains {@code phone} as given. */
    public static String formatPhoneText(String phone) {
        // The localized format string gives the rest of the line, and phone fills its placeholder.
        return String.format(ZenvoNoPaySDK.getString("af_pay_tip"), phone);
    }

    /** {@code text} with the characters from {@code start} to {@code end} in {@code color}. */
    public static SpannableStringBuilder highlightText(String text, int color, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // start is inclusive and end exclusive, and both must lie within text; the span does not
        // grow when text is inserted at its edges.
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /** Hides the middle four digits of an 11-digit number: 138****5678. */
    public static String maskPhone(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        // Keeps the first three and last four digits; null and any other length come back
        // unchanged.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** Formats a unix time in seconds, given as text, as "yyyy-MM-dd". */
    public static String formatDate(String seconds) {
        // The text is parsed as a long and multiplied by 1000 for Date; text that is not a number
        // throws NumberFormatException.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(seconds) * 1000));
    }

    public static void copyToClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label and replaces the current clipboard content.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** Opens {@code url} in the browser. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an Activity start the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Downloads {@code url} into the public Download folder through the system download manager. */
    public static void download(Context context, String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file name is guessed from the URL, and the notification stays after the download
        // completes.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                URLUtil.guessFileName(url, null, null));
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /**
     * The comment of the app's APK file, where a packager may put the game's JSON configuration;
     * null when there is none or the APK cannot be read.
     */
    public static String readComment(Context context) {
        try {
            // ZipFile reads the comment from the APK's end-of-central-directory record; any
            // exception, including an unreadable file, gives null.
            ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir);
            try {
                return apk.getComment();
            } finally {
                apk.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Gives an SDK dialog a transparent window background and a width of 287dp. */
    public static void setupDialog(Context context, Dialog dialog) {
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is converted from dp to pixels for the current density; the height keeps its
        // existing value.
        params.width = DensityUtils.dp2px(context, 287f);
        window.setAttributes(params);
    }
}
