package com.facebook.b;

import com.facebook.v;

import java.util.Collection;

public final class h {
    public static final Collection<String> a;
    public static final Collection<String> b;

    static {
        a = j.a(new String[]{"service_disabled", "AndroidAuthKillSwitchException"});
        b = j.a(new String[]{"access_denied", "OAuthAccessDeniedException"});
    }

    public static final String a() {
        return String.format("m.%s", v.b());
    }

    public static final String b() {
        return String.format("https://graph.%s", v.b());
    }

    public static final String c() {
        return String.format("https://api.%s/method", v.b());
    }
}
