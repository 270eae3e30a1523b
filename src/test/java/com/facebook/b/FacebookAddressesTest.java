package com.facebook.b;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FacebookAddressesTest {
	@Test
	public void addressesAreBuiltFromTheFacebookDomain() {
		assertEquals("m.facebook.com", h.a());
		assertEquals("https://graph.facebook.com", h.b());
		assertEquals("https://api.facebook.com/method", h.c());
	}
}
