/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding and converts bytes to and from uppercase
 * hex. encryptToHex and decryptFromHex take the key from defaultKey, run the matching cipher
 * method, and convert with toHex or fromHex. Both return null if any step throws, and both use the
 * platform default charset for string bytes.
 */
package app.security;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class CryptoUtils {
  // Placeholder key: 32 ASCII hex digits
  public static byte[] keyHexBytes = {
      48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48,
      48, 48, 48, 48, 48, 48, 48, 48, 48, 48,
      48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48};

  /**
   * Parses the first 32 characters of keyHexBytes as hex, giving a 16-byte AES-128 key.
   */
  private static byte[] defaultKey(byte[] bytes) {
    return fromHex(new String(keyHexBytes, 0, 32));
  }

  private static void appendHexByte(StringBuffer buffer, byte value) {
    // Masking with 0xF drops the sign bits that value >> 4 carries for negative bytes, so (byte)
    // -1 gives "FF".
    buffer.append("0123456789ABCDEF".charAt(0xF & (value >> 4)));
    buffer.append("0123456789ABCDEF".charAt(0xF & value));
  }

  private static byte[] encryptAes(byte[] keyBytes, byte[] secret) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    // The IV is a new block-sized array; decryptAes builds it the same way, and ciphertext
    // decrypts only while the two match.
    cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
    return cipher.doFinal(secret);
  }

  public static byte[] fromHex(String hex) {
    // Reads two characters per byte, so an odd trailing character is ignored: "7FA" gives one
    // byte. "FF" narrows to -1, and a non-hex pair throws NumberFormatException.
    int len = hex.length() / 2;
    byte[] bytes = new byte[len];
    for (int i = 0; i < len; ++i) {
      int from = i * 2;
      bytes[i] = Integer.valueOf(hex.substring(from, from + 2), 16).byteValue();
    }
    return bytes;
  }

  private static byte[] decryptAes(byte[] keyBytes, byte[] secret) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
    return cipher.doFinal(secret);
  }

  public static String decryptFromHex(String keyString, String cipherHex) {
    try {
      return new String(decryptAes(defaultKey(keyString.getBytes()), fromHex(cipherHex)));
    } catch (Exception e) {
      return null;
    }
  }

  public static String encryptToHex(String keyString, String plaintext) {
    byte[] cipher = null;
    try {
      cipher = encryptAes(defaultKey(keyString.getBytes()), plaintext.getBytes());
    } catch (Exception e) {
    }

    // cipher stays null if encryption threw, so a failure returns null rather than the empty
    // string toHex gives for null.
    if (cipher != null) {
      return toHex(cipher);
    } else {
      return null;
    }
  }

  public static String toHex(byte[] buffer) {
    StringBuffer sb;
    if (buffer == null) {
      return "";
    } else {
      // The output is exactly twice the input length, e.g. {0x0A, -1} gives "0AFF".
      sb = new StringBuffer(buffer.length * 2);

      for (int i = 0; i < buffer.length; ++i) {
        appendHexByte(sb, buffer[i]);
      }

      return sb.toString();
    }
  }
}
