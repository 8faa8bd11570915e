package util;

import java.util.Arrays;

public abstract class DataDecoder {
    public static byte[] decode(byte[] buf, int from, int to) {
        return Arrays.copyOfRange(buf, from, to);
    }
}
