// Stand-in for the Facebook SDK's collection helper (a sign-in service, not rebuilt here).
package com.facebook.b;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

final class j {
	static Collection<String> a(String[] values) {
		return Collections.unmodifiableList(Arrays.asList(values));
	}
}
