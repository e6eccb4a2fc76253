package com.quabevia.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The rules the login and the credential backup rest on. */
public class CipherUtilTest {

	@Test
	public void passwordsAreMd5HexAndRc4Hex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CipherUtil.md5("abc"));
		// the RC4 test vector: key "Key", "Plaintext"
		String sealed = CipherUtil.encrypt("Plaintext", "Key");
		// Lowercase hex with two digits per byte: nine bytes of plaintext give 18 characters.
		assertEquals("bbf316e8d940af0ad3", sealed);
		assertEquals("Plaintext", CipherUtil.decrypt(sealed, "Key"));
	}

	@Test
	public void shiftingMirrorsLettersAndDigitsAndUndoesItself() {
		// Letters mirror and swap case (a to Z, b to Y), digits move by five (4 to 9, 6 to 1), and
		// '-' is kept.
		assertEquals("ZbY9015-", CipherUtil.shiftCharacters("aYb4560-"));
		assertEquals("aYb4560-", CipherUtil.shiftCharacters("ZbY9015-"));
		// Empty input gives null, not an empty string.
		assertNull(CipherUtil.shiftCharacters(""));
	}
}
