/*
 * String helpers: safe integer parsing, hex digests, regex and blank checks, clipboard copy,
 * compact count formatting, and a keyed RC4 transform with an expiry and check value. hashHex
 * feeds rc4Transform, which also depends on parseIntOrDefault and timeToken.
 */
package com.pelnotia.gamebox.base.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.util.Base64;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.AppContext;

import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Any failure, including a null or non-numeric string such as "12a", logs the stack trace and
     * returns def.
     */
    public static int parseIntOrDefault(String str, int def) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
            return def;
        }
    }

    public static String hashHex(String str) {
        if (str == null) return null;

        byte[] bytes = str.getBytes();
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            digest.update(bytes);
            bytes = digest.digest();

            StringBuilder sb = new StringBuilder();
            // Each byte becomes two lowercase hex digits, high nibble first; masking with 0xf
            // drops sign extension, so byte -1 gives "ff" and byte 10 gives "0a".
            for (byte b : bytes) {
                sb.append(Integer.toHexString((b >> 4) & 0xf));
                sb.append(Integer.toHexString(b & 0xf));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static boolean isValidText(CharSequence str) {
        return matchesRegex("", str);
    }

    public static boolean isValidInput(CharSequence str) {
        return matchesRegex("", str);
    }

    public static boolean isValidEntry(CharSequence str) {
        return matchesRegex("", str);
    }

    public static boolean isValidValue(CharSequence str) {
        return matchesRegex("", str);
    }

    public static boolean isValidCode(CharSequence str) {
        return matchesRegex("", str);
    }

    public static boolean isValidField(CharSequence str) {
        return matchesRegex("", str);
    }

    /**
     * True for null, empty, or whitespace-only strings.
     */
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        } else {
            int strLen = str.length();

            for (int i = 0; i < strLen; ++i) {
                if (!Character.isWhitespace(str.charAt(i))) {
                    return false;
                }
            }

            return true;
        }
    }

    public static boolean matchesRegex(String reg, CharSequence data) {
        // Null or empty input is false before any regex runs; Pattern.matches then requires the
        // whole input to match.
        return data != null && data.length() > 0 && Pattern.matches(reg, data);
    }

    public static void copyToClipboard(CharSequence str) {
        ClipboardManager cmb = (ClipboardManager) AppContext.getContext().getSystemService("");
        // The confirmation toast appears only when a clipboard manager exists and the text is
        // non-null.
        if (cmb != null && str != null) {
            cmb.setPrimaryClip(ClipData.newPlainText("", str));
            Toaster.showRes(R.string.tip_copy_str_success);
        }
    }

    /**
     * 大于等于1000的数值按千或万缩小后加上单位后缀
     */
    public static String formatCount(int count) {
        return formatCountWithDigits(count, 1);
    }

    public static String formatCountWithDigits(int count, int digits) {
        // Values below 1000, negatives included, are returned unchanged; 1000 to 9999 are divided
        // by 1000, and 10000 or more by 10000, then a unit suffix is appended.
        if (1000 > count) {
            return String.valueOf(count);
        }
        boolean wan = 10000 <= count;
        double scaled = wan ? count / 10000.0 : count / 1000.0;
        DecimalFormat df = new DecimalFormat();
        df.setGroupingSize(0);
        // FLOOR truncates instead of rounding: 1999 with one digit gives 1.999, shown as "1.9",
        // and 12345 gives 1.2345, shown as "1.2".
        df.setRoundingMode(RoundingMode.FLOOR);
        df.setMaximumFractionDigits(digits);
        String numStr = df.format(scaled);
        return numStr + (wan ? "" : "");
    }

    /**
     * RC4算法加密/解密
     *
     * @param operation true:加密；false：解密
     * @param expiry    0 为永久有效, 否则为从当前时间起的有效秒数
     */
    public static String rc4Transform(String text, String key, boolean operation, int expiry) {
        // The hashed key must be at least 32 characters long, since it is split into two
        // 16-character halves: keyA builds the cipher key and keyB the check value.
        key = hashHex(key);
        String keyA = hashHex(key.substring(0, 16));
        String keyB = hashHex(key.substring(16, 32));
        String token;
        // Encrypting derives a fresh 16-character token from the current time; decrypting reads it
        // back from the first 16 characters of the input, so both sides build the same cryptKey.
        if (operation) {
            String timeHash = hashHex(timeToken());
            token = timeHash.substring(timeHash.length() - 16);
        } else {
            token = text.substring(0, 16);
        }
        String cryptKey = keyA + hashHex(keyA + token);
        int cryptLength = cryptKey.length();
        long phpTime = System.currentTimeMillis() / 1000;
        byte[] data;
        if (operation) {
            // Plaintext is prefixed with 16 characters of a hash of text plus keyB, then by an
            // expiry field that is an absolute time in seconds, or 0 when expiry is 0.
            String str = hashHex(text + keyB).substring(0, 16) + text;
            str = String.format(Locale.getDefault(), "", expiry != 0 ? expiry + phpTime : 0L) + str;
            data = str.getBytes(StandardCharsets.UTF_8);
        } else {
            byte[] bytes = text.substring(16).getBytes();
            data = Base64.decode(bytes, 0);
        }

        int keyLength = data.length;

        int[] rndKey = new int[256];
        int[] box = new int[256];
        for (int i = 0; i < 256; i++) {
            // Key scheduling: rndKey repeats cryptKey's character codes cyclically over 256 slots,
            // and box starts as the identity permutation before being shuffled.
            rndKey[i] = cryptKey.charAt(i % cryptLength);
            box[i] = i;
        }

        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + box[i] + rndKey[i]) % 256;
            int tmp = box[i];
            box[i] = box[j];
            box[j] = tmp;
        }
        byte[] targetBytes = new byte[keyLength];
        int i = 0;
        j = 0;
        // Each data byte is XORed with the next keystream byte; the same steps serve both
        // directions because XOR with an identical keystream undoes itself.
        for (int n = 0; n < keyLength; n++) {
            i = (i + 1) % 256;
            j = (j + box[i]) % 256;
            int temp = box[i];
            box[i] = box[j];
            box[j] = temp;
            byte cipher = data[n];
            targetBytes[n] = (byte) (cipher ^ (box[(box[i] + box[j]) % 256]));
        }


        String result;
        if (operation) {
            byte[] base64Encoded = Base64.encode(targetBytes, 0);
            String base64Result = new String(base64Encoded);
            base64Result = base64Result.replace("", "");
            // Output is the plain token followed by the Base64 ciphertext, the layout the decrypt
            // branch expects.
            result = token + base64Result;
        } else {
            result = new String(targetBytes, StandardCharsets.UTF_8);
            // Decrypted layout is 10 characters of expiry time, 16 check characters, then the
            // text; anything shorter than 26 characters gets time -1 and fails.
            long time = result.length() < 26 ? -1 : parseIntOrDefault(result.substring(0, 10), -1);
            // Accepted only if the expiry is 0 or still in the future and the check characters
            // match a fresh hash of text plus keyB; e.g. with expiry 60, decrypting after 60
            // seconds returns "".
            if ((time == 0 || (time - phpTime) > 0)
                    && result.substring(10, 26).compareTo(hashHex(result.substring(26) + keyB).substring(0, 16)) == 0) {
                result = result.substring(26);
            } else {
                result = "";
            }
        }

        return result;
    }

    /**
     * Builds "fraction-of-second whole-seconds", the fraction coming from float arithmetic on the
     * millisecond clock; used only as hash input for the encryption token.
     */
    private static String timeToken() {
        long time = System.currentTimeMillis();
        long microTime = time / 1000;
        float tokenAmt = time / 1000f - microTime;
        return (tokenAmt + " " + microTime);
    }
}
