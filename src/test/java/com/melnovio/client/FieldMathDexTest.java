/*
 * Checks AppHelper's 256-bit modular arithmetic against BigInteger, and also its digest of the dex
 * entries in an apk. Numbers travel as eight 32-bit words, least significant first, converted by
 * words and big.
 */
package com.melnovio.client;

import static org.junit.Assert.*;

import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FieldMathDexTest {
    /**
     * p = 2^256 − 2^32 − 977.
     */
    static final BigInteger P = BigInteger.ONE.shiftLeft(256).subtract(BigInteger.ONE.shiftLeft(32)).subtract(BigInteger.valueOf(977));
    /**
     * The values 1 and 3 are small. p − 1, p, p + 10 and 2^256 − 1 sit at or above the reduction
     * boundary, and the last value is a mixed bit pattern.
     */
    static final BigInteger[] VALUES = {BigInteger.ONE, BigInteger.valueOf(3), P.subtract(BigInteger.ONE), P, P.add(BigInteger.TEN),
            BigInteger.ONE.shiftLeft(256).subtract(BigInteger.ONE), new BigInteger("1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef", 16)};

    static int[] words(BigInteger v) {
        int[] w = new int[8];
        // intValue keeps the low 32 bits of each shift, so w[0] is the least significant word.
        for (int i = 0; i < 8; i++) w[i] = v.shiftRight(32 * i).intValue();
        return w;
    }

    static BigInteger big(int[] w) {
        BigInteger v = BigInteger.ZERO;
        // Masking with 0xFFFFFFFFL reads each word as unsigned, so the word -1 becomes 4294967295
        // rather than a negative value.
        for (int i = 7; i >= 0; i--) v = v.shiftLeft(32).or(BigInteger.valueOf(w[i] & 0xFFFFFFFFL));
        return v;
    }

    @Test
    public void fieldOpsMatchBigInteger() {
        for (BigInteger a : VALUES) {
            int[] z = new int[8];
            AppHelper.fieldSquare(words(a), z);
            // Results must be fully reduced below p, even for inputs at or above p.
            assertEquals(a.pow(2).mod(P), big(z));
            AppHelper.fieldSquareN(words(a), 3, z);
            // fieldSquareN squares three times, which gives a^8.
            assertEquals(a.modPow(BigInteger.valueOf(8), P), big(z));
            int[] m = words(a);
            AppHelper.fieldMulSmall(0x12345, m);
            // fieldMulSmall leaves m congruent to a + 0x12345·2^256 mod p but not necessarily
            // below p, so both sides are reduced before comparing.
            assertEquals(a.add(BigInteger.valueOf(0x12345).shiftLeft(256)).mod(P), big(m).mod(P));
            for (BigInteger b : VALUES) {
                AppHelper.fieldMultiply(words(a), words(b), z);
                assertEquals(a.multiply(b).mod(P), big(z));
                // inputs below p: a sum that carries, or lands in [p, 2^256) as (p-1) + 1 and (p-1) + 3, ends below p
                if (a.compareTo(P) < 0 && b.compareTo(P) < 0) {
                    AppHelper.fieldAddReduce(words(a), words(b), z);
                    assertEquals(a.add(b).mod(P), big(z));
                }
            }
        }
    }

    static byte[] dex(int magicByte7, int seed) {
        byte[] b = new byte[40];
        System.arraycopy("dex\n035".getBytes(), 0, b, 0, 7);
        b[7] = (byte) magicByte7;
        // The bytes after the first eight vary with the seed, so the two valid entries differ.
        for (int i = 8; i < b.length; i++) b[i] = (byte) (i * seed);
        return b;
    }

    @Test
    public void dexDigestXorsValidHeaders() throws Exception {
        File apk = File.createTempFile("app", ".apk");
        // bad gets a wrong first magic byte.
        byte[] one = dex(0, 7), two = dex(0, 13), bad = dex(0, 5);
        bad[0] = 'x';
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            String[] names = {"classes.dex", "classes2.dex", "classes3.dex", "short.dex", "byte7.dex"};
            byte[][] data = {one, two, bad, new byte[10], dex(1, 3)};
            for (int i = 0; i < names.length; i++) {
                out.putNextEntry(new ZipEntry(names[i]));
                out.write(data[i]);
            }
        }
        ApplicationInfo info = new ApplicationInfo();
        info.sourceDir = apk.getPath();
        byte[] expected = new byte[20];
        // Only the two valid entries count, and the digest is the XOR of their bytes 12 through
        // 31.
        for (int i = 0; i < 20; i++) expected[i] = (byte) (one[12 + i] ^ two[12 + i]);
        assertArrayEquals(expected, AppHelper.readAllDexBytes(info));
        try (ZipFile zip = new ZipFile(apk)) {
            // readDexEntry rejects a 10-byte entry, a wrong byte 7 and a wrong magic.
            assertNull(AppHelper.readDexEntry(zip, zip.getEntry("short.dex")));
            assertNull(AppHelper.readDexEntry(zip, zip.getEntry("byte7.dex")));
            assertNull(AppHelper.readDexEntry(zip, zip.getEntry("classes3.dex")));
        }
        apk.delete();
    }
}
