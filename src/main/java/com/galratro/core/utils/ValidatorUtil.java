package com.galratro.core.utils;

import java.util.regex.Pattern;

/**
 * Checks of phone numbers and ID-card numbers, and the masked form of a phone number.
 */
public class ValidatorUtil {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ID_CARD = Pattern.compile(
            "^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK = "10X98765432";

    /**
     * An 11-digit mainland mobile number.
     */
    public static boolean validatePhoneNum(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * 138****5678 for 13812345678; a value shorter than 7 characters comes back unchanged.
     */
    public static String ellipsesTel(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * An 18-character resident ID number whose last character is its check digit.
     */
    public static boolean isIDCard(String id) {
        if (id == null || !ID_CARD.matcher(id).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
