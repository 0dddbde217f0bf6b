package com.ralsadex.base.utils;

import android.text.TextUtils;

import com.ralsadex.framework.util.BytesEncoder;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Checks of what the user types (phone numbers, e-mail addresses, numeric ids) and small text
 * helpers.
 */
public class InputValidator {
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern DIGITS = Pattern.compile("^\\d+$");

    public static void appendFormat(StringBuffer sb, String format, Object... args) {
        sb.append(String.format(Locale.US, format, args));
    }

    public static int compare(String a, String b) {
        return BytesEncoder.compare(a, b);
    }

    public static boolean areEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean textEquals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * Bytes as B, KB, MB or GB with at most one decimal, e.g. "1.5GB".
     */
    public static String formatSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        String text = String.format(Locale.US, "%.1f", size);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + units[unit];
    }

    private static boolean matches(Pattern pattern, String text) {
        return text != null && pattern.matcher(text.trim()).matches();
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhone(String text) {
        return matches(PHONE, text);
    }

    public static boolean isPhoneNumber(String text) {
        return matches(PHONE, text);
    }

    public static boolean isValidPhone(String text) {
        return matches(PHONE, text);
    }

    public static boolean isEmail(String text) {
        return matches(EMAIL, text);
    }

    public static boolean isValidEmail(String text) {
        return matches(EMAIL, text);
    }

    public static boolean isDigits(String text) {
        return matches(DIGITS, text);
    }

    public static boolean isNumeric(String text) {
        return matches(DIGITS, text);
    }

    /**
     * A numeric account id.
     */
    public static boolean isAccountId(String text) {
        return matches(DIGITS, text);
    }
}
