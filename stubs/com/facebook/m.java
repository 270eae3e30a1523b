// Stand-in for the Facebook SDK's logging behaviours (a sign-in service, not rebuilt here).
package com.facebook;

public enum m {
	CACHE
}
