package com.facebook.b;

import android.content.Context;

import com.facebook.m;

import java.io.IOException;

class i {
    static final String a;
    private static final String b;
    private static volatile b c;

    static {
        a = i.class.getSimpleName();
        b = String.valueOf(a) + "_Redirect";
    }

    private static synchronized b b(Context context) throws IOException {
        if (i.c == null) {
            i.c = new b(context.getApplicationContext(), i.a, new b.d());
        }
        return i.c;
    }

    static void a(Context context) {
        try {
            i.b(context).a();
        } catch (IOException ex) {
            e.a(m.CACHE, 5, i.a, "clearCache failed " + ex.getMessage());
        }
    }
}
