/*
 * Turns a Base64 string into plaintext using a symmetric cipher. The key text, the key algorithm
 * name and the cipher transformation name are all built at call time by
 * StringDecoder.decryptShorts from one shared short array. The static iv is passed to every
 * decryption. Each checked crypto failure is printed and turned into a null result, so callers
 * must handle null.
 */
package app.util;

import app.net.StringDecoder;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesDecryptor {
    public static String lastDecrypted;

    /**
     * The calls in decrypt pass the pairs 0/8, 8/3 and 11/20. Read as start and count, these cover
     * all 31 entries exactly. Each pair has its own integer argument.
     */
    private static final short[] encodedChars = {711, 716, 734, 718, 706, 735, 724, 714,
2786, 2787, 2805, 2335, 2334, 2312, 2420, 2328, 2329, 2328, 2420, 2315, 2320,
2328, 2312, 2414, 2315, 2362, 2367, 2367, 2354, 2357, 2364
    };

    /**
     * This array is public and mutable, so any write to it changes the IV for every later decrypt
     * call.
     */
    public static byte[] iv = {
            0x01, 0x02, 0x03, 0x04,
            0x05, 0x06, 0x07, 0x08
    };

    public static String decrypt(String encrypted ) {
        String keyText = StringDecoder.decryptShorts(encodedChars, 0,8,646);
        try {
            // If the input is not valid Base64, Base64.decode throws IllegalArgumentException.
            // None of the catch blocks below handle it, so it reaches the caller.
            byte[] encryptedBytes = Base64.decode(encrypted, Base64.DEFAULT);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            // keyText.getBytes() uses the platform default charset, so the key bytes depend on
            // that charset.
            SecretKeySpec symSpec = new SecretKeySpec(keyText.getBytes(), StringDecoder.decryptShorts(encodedChars, 8,3,2726));
            Cipher cipher = Cipher.getInstance(StringDecoder.decryptShorts(encodedChars, 11,20,2395));
            cipher.init(Cipher.DECRYPT_MODE, symSpec, ivSpec);
            byte[] decrypted = cipher.doFinal( encryptedBytes );
            return new String(decrypted );
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        catch (BadPaddingException e) {
            e.printStackTrace();
        }
        catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        // Reached only after one of the six caught exceptions.
        return null;
    }
}
