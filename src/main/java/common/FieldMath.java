/*
 * Thin static wrappers so the field code calls one place; arrays hold little-endian 32-bit words,
 * eight per 256-bit value and sixteen for a product.
 */
package common;

import org.bouncycastle.math.raw.Nat;
import org.bouncycastle.math.raw.Nat256;

/**
 * 256-bit word arithmetic for AppHelper's secp256k1 field code, on BouncyCastle's Nat256 and Nat.
 */
public abstract class FieldMath {
    public static void multiply(int[] x, int[] y, int[] zz) {
        Nat256.mul(x, y, zz);
    }

    public static void square(int[] x, int[] zz) {
        Nat256.square(x, zz);
    }

    /**
     * Returns the carry out of the top word, 0 or 1.
     */
    public static int add(int[] x, int[] y, int[] z) {
        return Nat256.add(x, y, z);
    }

    /**
     * Adds 1 at word index and carries upward through len words, returning the final carry.
     */
    public static int addWordTo(int len, int index, int[] z) {
        return Nat.incAt(len, z, index);
    }

    /**
     * Compares x and y as unsigned 256-bit numbers.
     */
    public static boolean isGreaterOrEqual(int[] x, int[] y) {
        return Nat256.gte(x, y);
    }

    /** Adds 2^32 + low, which subtracts p = 2^256 - 2^32 - low modulo 2^256. */
    public static int subtractModulus(int len, int low, int[] z) {
        return Nat.add33To(len, low, z);
    }

    /** Adds 2^32 + low: takes back the 2^256 lost by a carry out of the top word, or subtracts p. */
    public static int addModulus(int len, int low, int[] z) {
        return Nat.add33To(len, low, z);
    }
}
