/*
 * Derives a 256-bit PBKDF2-HMAC-SHA1 key over 10000 iterations with a fresh 16-byte salt, so the
 * same password gives a different string on every call; checking a password needs the stored salt.
 */
package talent.common.tools;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * What is kept of a login password: "salt$hash", a random salt and the password's PBKDF2 hash, both
 * in Base64. The password itself is never stored.
 */
public class PasswordHash {

	public static String hash(String password) {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		try {
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
			// NO_WRAP keeps line breaks out, and Base64 never uses '$', so the stored value splits
			// cleanly on its single separator.
			return Base64.encodeToString(salt, Base64.NO_WRAP) + "$" + Base64.encodeToString(key, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
