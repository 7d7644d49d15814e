/*
 * Splits an int into four bytes, most significant first, e.g. 0x01020304 gives {1, 2, 3, 4};
 * negative remainders still cast to the right byte.
 */
package app.security;

public abstract class ByteUtils {
  public static byte[] toBigEndianBytes(int value) {
    byte[] buffer = new byte[4];
    buffer[3] = (byte) (value % 256);
    value >>= 8;
    buffer[2] = (byte) (value % 256);
    value >>= 8;
    buffer[1] = (byte) (value % 256);
    value >>= 8;
    buffer[0] = (byte) (value % 256);
    return buffer;
  }
}
