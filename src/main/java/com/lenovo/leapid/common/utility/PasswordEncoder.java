/*
 * Hashes a password string: the raw text and a salt are interleaved by mix, the result is digested
 * with the named MessageDigest algorithm, and the digest is encoded with myBase64. A hashing spec
 * is "algorithm" or "algorithm:salt". salted adds a random salt to a bare spec, and that spec must
 * be kept and passed to encode again to reproduce the same hash.
 */
package com.lenovo.leapid.common.utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class PasswordEncoder {

    public static String HASH_MD5 = "md5";
    public static String HASH_SHA = "sha";

    /**
     * Salt used when the spec has no ':'.
     */
    private static final String SALT_DEFAULT = "leap-kkp-salt";

    private Base64 myBase64 = Base64.urlSafeBase64();
    private SecureRandom random = new SecureRandom();

    public String encode(String raw, String hashing) throws NoSuchAlgorithmException {
        assert raw != null;

        String[] hashings = parseHashing(hashing);

        String algo = hashings[0];
        String salt = hashings[1];

        String mixed = mix(raw, salt);
        // An unknown algorithm name makes MessageDigest.getInstance throw
        // NoSuchAlgorithmException.
        return encode0(mixed, algo);
    }

    /**
     * Gives a hashing without a salt ("sha") a random one of its own ("sha:salt").
     */
    public String salted(String hashing) {
        if (hashing.indexOf(':') != -1) {
            return hashing;
        }
        // The salt comes from 12 random bytes of the SecureRandom.
        byte[] salt = new byte[12];
        random.nextBytes(salt);
        return hashing + ':' + myBase64.encode(salt);
    }

    private String[] parseHashing(String hashing) {
        // Splits at the first ':', so a salt may itself contain ':'.
        int separator = hashing.indexOf(':');
        if (separator == -1) {
            return new String[]{hashing, SALT_DEFAULT};
        }
        return new String[]{hashing.substring(0, separator), hashing.substring(separator + 1)};
    }

    /**
     * 将字符串进行指定算法的编码加密.
     *
     * @param raw           需要加密的字符串
     * @param hashAlgorithm 编码加密的算法名称
     * @return 加密之后的字符串 (String)
     * @throws NoSuchAlgorithmException
     */
    private String encode0(String raw, String hashAlgorithm) throws NoSuchAlgorithmException {
        // 先获取字符串的bytes数组
        byte[] stringBytes = raw.getBytes();

        // 加密过程
        MessageDigest md = MessageDigest.getInstance(hashAlgorithm);
        md.reset();
        md.update(stringBytes);

        // 获取加密后的结果，这是一个byte[]
        return myBase64.encode(md.digest());
    }

    private String mix(String raw, String salt) {
        StringBuilder sb = new StringBuilder();
        // hint is 5 when either string is empty; otherwise it is the longer length modulo the
        // shorter, minus one. For raw "abc" and a 5-char salt, hint is 5 % 3 - 1 = 1; equal
        // lengths give -1.
        int rawLength = raw.length(), saltLength = salt.length(), i = 0, hint = 5;
        if (rawLength > 0 && saltLength > 0) {
            hint = (rawLength > saltLength) ? (rawLength % saltLength) : (saltLength % rawLength);
            hint -= 1;
        }

        for (; i < rawLength && i < saltLength; i++) {
            // A char plus an int is an int, so each step appends a decimal number; for example,
            // 'a' (97) plus 1 appends "98".
            sb.append(raw.charAt(i) + hint);
            sb.append(salt.charAt(i) + hint);
        }
        // After interleaving, the remaining tail of the longer string is appended; at most one of
        // the two loops runs.
        while (i < saltLength) {
            sb.append(salt.charAt(i++) + hint);
        }
        while (i < rawLength) {
            sb.append(raw.charAt(i++) + hint);
        }

        return sb.toString();
    }
}
