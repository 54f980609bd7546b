/*
 * Fixes the signing format: buildSignedRequest returns its second argument followed by fixed text,
 * and stores in UserSession.requestBody a body framed by two 32-digit lowercase hex digests, while
 * md5Hex keeps leading zeros.
 */
package com.evvitix.bourseapp.Extention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RequestSignerTest {

    @Test
    public void signsTheBodyBetweenTwoDigests() {
        String url = new RequestSigner().buildSignedRequest("7", "secret");

        assertEquals("secretcnn" + UserSession.requestSuffix, url);
        String middle = "secret" + UrlBuilder.apiKey + UserSession.requestSuffix + "secret" + UiHelper.salt + "7";
        assertTrue(UserSession.requestBody.matches("[0-9a-f]{32}" + middle + "[0-9a-f]{32}"));
    }

    @Test
    public void md5HexIsZeroPadded() {
        assertEquals("0cc175b9c0f1b6a831c399e269772661", RequestSigner.md5Hex("a"));
    }
}
