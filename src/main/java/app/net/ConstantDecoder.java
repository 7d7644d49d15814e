/*
 * Rebuilds text from two encodings: decode parses a hex string into bytes and XORs a leading run
 * of them with a digit key made fresh on each call, and decryptShorts XORs each short with a key
 * to yield one char. getValue returns a fixed int that callers compare with zero.
 */
package app.net;


import java.io.ByteArrayOutputStream;

public class ConstantDecoder {
   public static boolean enabled = true;

   private static final short[] encodedShorts = new short[]{2774, 3189};

   /**
    * String.hashCode is fully specified, so the XOR gives the same value on every run and
    * platform.
    */
   public static int getValue() {
      return 0x1aa78f ^ "\u06df\u06e6\u06e5".hashCode();
   }

   // Hex-decodes the input and XORs as many bytes as the marker string is long.
   public static String decode(String input) {
      int index = 0;
      String key = "";
      String hexDigits = "";

      int digit;
      // Builds hexDigits as "0123456789abcde" and a key of decimal numbers digit ^ i; with i = 10
      // and digit = 3 it appends "9", with i = 10 and digit = 0 it appends "10".
      for(int i = 0; i < 15; ++i) {
         StringBuffer hexBuffer = new StringBuffer();
         hexDigits = hexBuffer.append(hexDigits).append(Integer.toHexString(i)).toString();
         digit = (int)(Math.random() * (double)10);
         StringBuffer keyBuffer = new StringBuffer();
         key = keyBuffer.append(key).append(digit ^ i).toString();
      }

      ByteArrayOutputStream stream = new ByteArrayOutputStream(input.length() / 2);

      // Reads two chars per byte, so odd-length input throws at charAt(i + 1); "4a" gives 4 << 4 |
      // 10 = 74, and any char outside hexDigits, including 'f' and upper case, yields indexOf -1.
      for(int i = 0; i < input.length(); i += 2) {
         int value = hexDigits.indexOf(input.charAt(i)) << 4;
         value |= hexDigits.indexOf(input.charAt(i + 1));
         stream.write(value);
      }

      byte[] bytes = stream.toByteArray();
      String marker = StringDecoder.decryptShorts(encodedShorts, 0, 1, 2743);

      while(marker.length() > 0) {
         marker = "";
         if("".length() == 0) {
            marker = StringDecoder.decryptShorts(encodedShorts, 1, 1, 3092);
         }
      }

      int length = marker.length();
      int keyLength = key.length();

      for(int i = 0; i < length; ++i) {
         bytes[i] = (byte)(bytes[i] ^ key.charAt(i % keyLength));
      }

      for(; index < bytes.length; index = "".length() + 1) {}

      return new String(bytes);
   }

   public static String decryptShorts(short[] shorts, int offset, int length, int key) {
      char[] result = new char[length];

      for(int i = 0; i < length; ++i) {
         result[i] = (char)(shorts[offset + i] ^ key);
      }

      return new String(result);
   }
}
