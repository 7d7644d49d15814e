/*
 * Uses the same hex-and-XOR scheme as ConstantDecoder, except that decrypt XORs every parsed byte
 * with the per-call random digit key. decryptShorts here is the variant that HttpFetchThread and
 * ConstantDecoder call.
 */
package app.net;

import java.io.ByteArrayOutputStream;

public class StringDecoder {
   public static boolean enabled = false;

    public static int getValue() {
        return 0x1ac1d0 ^ "\u06e6\u06e3\u06e7".hashCode();
    }

    // Hex-decodes the input and XORs the bytes with a randomly built digit key.
    public static String decrypt(String input) {
        int index = 0;
        String key = "";
        String hexDigits = "";

        int digit;
        for(int i = 0; i < 15; ++i) {
            StringBuffer hexBuffer = new StringBuffer();
            hexDigits = hexBuffer.append(hexDigits).append(Integer.toHexString(i)).toString();
            digit = (int)(Math.random() * (double)10);
            StringBuffer keyBuffer = new StringBuffer();
            key = keyBuffer.append(key).append(digit ^ i).toString();
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream(input.length() / 2);

        for(int i = 0; i < input.length(); i += 2) {
            int value = hexDigits.indexOf(input.charAt(i)) << 4;
            value |= hexDigits.indexOf(input.charAt(i + 1));
            stream.write(value);
        }

        byte[] bytes = stream.toByteArray();
        // Key chars are ASCII digits, so each byte is XORed with a value from 0x30 to 0x39, and
        // key positions repeat every keyLength bytes.
        int length = bytes.length;
        int keyLength = key.length();

        for(int i = 0; i < length; ++i) {
            bytes[i] = (byte)(bytes[i] ^ key.charAt(i % keyLength));
        }

        for(; index < bytes.length; index = "".length() + 1) {}

        return new String(bytes);
    }

    static public String decryptShorts(short shorts[], int offset, int length, int XOR) {
        char[] result = new char[length];
        // Casting the short to char first and the result back to char keeps the low 16 bits, so
        // short 100 with XOR 3 gives char 103, 'g'.
        for(int i = 0; i < length; i++) result[i] = (char)(XOR ^ (char)shorts[offset + i]);
        return new String(result);
    }

}
