package com.evvitix.bourseapp.Extention;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class RequestSigner {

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

    // Stores the signed body in UserSession.requestBody and returns the path with the request suffix
    public String buildSignedRequest(String action, String urlPath) {

        Random rand = new Random();
        final int randomNumber = rand.nextInt(500);

        Calendar calender = Calendar.getInstance();
        Date date = calender.getTime();

        String bodyContent = (
            urlPath
                    + UrlBuilder.apiKey
                    + UserSession.requestSuffix
        );

        String cool1 = md5Hex((randomNumber + "cotation"));
        String cool2 = md5Hex((date + "cotation"));

        String body = cool1 + bodyContent + urlPath + UiHelper.salt + action + cool2;

        UserSession.requestBody = body;

        String finalUrl = (urlPath + "cnn" + UserSession.requestSuffix);

        return finalUrl;
    }
}
