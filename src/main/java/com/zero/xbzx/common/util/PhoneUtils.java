/*
 * Static input checks on strings and collections. Each returns false on null instead of throwing,
 * except the empty checks, which count null as empty. Phone, name and ID number are matched
 * against precompiled patterns, and the ID number then also gets a weighted check-character test.
 */
package com.zero.xbzx.common.util;

import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Input checks: empty values, mainland mobile numbers, Chinese names and ID card numbers.
 */
public class PhoneUtils {
    /**
     * Anchored at both ends, so a number with spaces or a leading +86 fails.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5·]{2,20}$");
    private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[\\dXx]$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * Only null and length zero count as empty; a string of spaces does not.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmptyList(List<?> list) {
        return isEmpty(list);
    }

    /**
     * 11 digits starting with 1.
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isPhoneNumber(String phone) {
        return isValidPhone(phone);
    }

    /**
     * 2 to 20 Chinese characters (· allowed for names of minorities).
     */
    public static boolean isValidName(String name) {
        // The name is trimmed before matching, unlike the phone, so a padded name still passes.
        return name != null && NAME.matcher(name.trim()).matches();
    }

    /**
     * 18-character resident ID number with a valid check character.
     */
    public static boolean isValidIdCard(String idCard) {
        // Once the pattern matches, the first 17 characters are digits, so charAt(i) - '0' in the
        // loop is always 0 to 9.
        if (idCard == null || !ID_CARD.matcher(idCard).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // sum % 11 lies in 0 to 10, a valid index into the 11-character ID_CHECK_CODES; a
        // lowercase x is upper-cased before the comparison.
        return Character.toUpperCase(idCard.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }

    public static boolean isValidIdentity(String idCard) {
        return isValidIdCard(idCard);
    }
}
