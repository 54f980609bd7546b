/*
 * Signs outgoing requests. buildSignedRequest builds a body from the caller's secret,
 * UrlBuilder.apiKey, UserSession.requestSuffix, UiHelper.salt and the app version, framed by two
 * MD5 hashes from md5Hex. It stores that body in UserSession.requestBody, which later POSTs send
 * as the "body" parameter. Because of that, it has to run before those requests are queued.
 */
package com.evvitix.bourseapp.Extention;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class RequestSigner {

    /**
     * Hashes the platform-default-charset bytes of pass with MD5 and hex-encodes each byte as two
     * lowercase digits, so the result is always 32 characters. For example, byte -1 gives b & 0xFF
     * = 255 and so "ff", and byte 10 gives "a", padded to "0a". If MD5 is unavailable, it returns
     * the empty string.
     */
    public static final String md5Hex(final String pass) {
        String hashedPass = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(pass.getBytes());
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                String conv = Integer.toHexString(b & 0xFF);
                while (conv.length() < 2)
                    conv = "0" + conv;
                sb.append(conv);
            }
            hashedPass = sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return hashedPass;
    }

    // Stores the signed body in UserSession.requestBody and returns the secret with the request suffix
    public String buildSignedRequest(String appVersion, String secret) {

        Random rand = new Random();
        // Gives a value from 0 to 499, so the first hash takes one of only 500 inputs.
        final int randomNumber = rand.nextInt(500);

        Calendar calender = Calendar.getInstance();
        Date date = calender.getTime();

        String bodyContent = (
            secret
                    + UrlBuilder.apiKey
                    + UserSession.requestSuffix
        );

        String randomHash = md5Hex((randomNumber + "cotation"));
        // Date.toString has one-second resolution, so two calls within the same second with the
        // same random number give the same body.
        String dateHash = md5Hex((date + "cotation"));

        String body = randomHash + bodyContent + secret + UiHelper.salt + appVersion + dateHash;

        UserSession.requestBody = body;

        return secret + "cnn" + UserSession.requestSuffix;
    }
}
