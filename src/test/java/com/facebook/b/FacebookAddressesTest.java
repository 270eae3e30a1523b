/*
 * Checks that all three ServerProtocol addresses come out with the default domain from Settings,
 * with the dialog authority given no scheme and the two URL bases given https.
 */
package com.facebook.b;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FacebookAddressesTest {
	@Test
	public void addressesAreBuiltFromTheFacebookDomain() {
		assertEquals("m.facebook.com", ServerProtocol.getDialogAuthority());
		assertEquals("https://graph.facebook.com", ServerProtocol.getGraphUrlBase());
		assertEquals("https://api.facebook.com/method", ServerProtocol.getRestUrlBase());
	}
}
