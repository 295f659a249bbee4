/*
 * Produces a request signature by joining the API secret, a millisecond timestamp and a further
 * secret with a fixed three-byte separator. The bytes are hashed with a MessageDigest, and the
 * digest is split into two halves surrounded by random seed bytes, then Base64 encoded. Because of
 * those random bytes, signing the same inputs twice gives different strings. One instance is
 * created on first use and shares a single SimpleDateFormat.
 */
package com.talvaro.security;

import android.util.Base64;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RequestSigner {
    private final String datePattern = "yyyyMMddHHmmssSSS";
    private final SimpleDateFormat dateFormat;
    private final byte[] separator;

    private static RequestSigner instance;

    public static RequestSigner getInstance() {

        instance = (instance != null) ? instance : new RequestSigner();
        return instance;
    }

    private RequestSigner() {

        dateFormat = new SimpleDateFormat(datePattern);
        separator = new byte[]{35, 33, 35};
    }

    /**
     * Sign the request with the given credentials
     *
     * @param apiSecret API SECRET String.Can't be NULL or EMPTY
     * @param timestamp Date instance .Can't be NULL
     * @param secret    Secret to use in signing.Can't be NULL
     * @return Signed payload
     * @throws java.lang.IllegalArgumentException if apiSecret is NULL or EMPTY or timestamp is NULL
     */
    public String sign(String apiSecret, Date timestamp, String secret) {
        String signedPayload = "";

        // A null or empty apiSecret, or a null timestamp, throws; secret is not checked by this
        // guard.
        if (apiSecret != null && timestamp != null
                && apiSecret.length() > 0) {
            try {
                // If the digest algorithm is unavailable, the exception is dropped and the empty
                // string is returned.
                signedPayload = hash(buildPayload(apiSecret, dateFormat.format(timestamp), secret));
            } catch (NoSuchAlgorithmException ex) {
            }
        } else {
            throw new IllegalArgumentException("all arguments can't be null or empty");
        }

        return signedPayload;
    }

    private byte[] buildPayload(String v1, String v2, String v3) {

        byte[] $v1 = v1.getBytes(),
                $v2 = v2.getBytes(),
                $v3 = v3.getBytes();

        // The size is the three parts plus two separators; for example, a 4-byte secret, the
        // 17-character timestamp and a 3-byte secret give 4+17+3+6 = 30 bytes.
        ByteBuffer buffer = ByteBuffer.allocate($v1.length + $v2.length + $v3.length + (2 * separator.length));

        buffer.put($v1).put(separator).put($v2).put(separator).put($v3);
        // array() returns the backing array, which is already full, so the flip and clear below
        // leave it unchanged.
        byte[] payload = buffer.array();

        buffer.flip();
        buffer.clear();

        return payload;
    }

    // Turns each pair of decimal digits into one character
    private String decodeDigits(long digits) {
        // Needs an even number of digits; for example, 6566 splits into the pairs 65 and 66 and
        // gives "AB".
        String s = String.valueOf(digits);
        String d = "";
        for (int i = 0; i < s.length(); i += 2)
            d += (char) Integer.valueOf(s.substring(i, i + 2)).intValue();
        return d;
    }

    private int parseSegment(String s, int i, int l) {
        // Reads l digits starting at i as an int; for example, ("1234", 2, 2) gives 34.
        return Integer.valueOf(s.substring(i, (i + l))).intValue();
    }

    private String hash(byte[] payload) throws NoSuchAlgorithmException {

        long h1 = 83726545505354L;
        String alg = decodeDigits(h1);
        MessageDigest msgDigest = MessageDigest.getInstance(alg);
        msgDigest.update(payload);

        return encodeDigest(msgDigest.digest());
    }

    private String encodeDigest(byte[] digest) {

        long h1 = 535150494949L;
        String n = decodeDigits(h1);
        SecureRandom r = new SecureRandom();

        // The capacity is the digest length plus the first two-digit segment of n; the puts below
        // add two seeds sized by the second segment and one sized by the third.
        ByteBuffer buffer = ByteBuffer.allocate(digest.length + parseSegment(n, 0, 2));
        byte[] ds = r.generateSeed(parseSegment(n, 2, 2));
        buffer.put(ds);
        // With an odd digest length both halves take length/2 bytes, so the last digest byte is
        // left out.
        buffer.put(digest, 0, (digest.length / 2));
        ds = r.generateSeed(parseSegment(n, 4, 2));
        buffer.put(ds);
        buffer.put(digest, (digest.length / 2), (digest.length / 2));
        ds = r.generateSeed(parseSegment(n, 2, 2));
        buffer.put(ds);

        // Flag 0 is Base64.DEFAULT, which breaks long output into lines and ends it with a
        // newline.
        String result = Base64.encodeToString(buffer.array(), 0);

        buffer.flip();
        buffer.clear();

        return result;
    }
}
