package com.facebook.b;

import com.facebook.v;

import java.util.concurrent.Executor;

class l {
    private final int c;
    private final Executor d;
    private final Object b;
    private a e;
    private int f;

    private l(final int maxConcurrency, final Executor executor) {
        this.b = new Object();
        this.e = null;
        this.f = 0;
        this.c = maxConcurrency;
        this.d = executor;
    }

    l() {
        this(8);
    }

    l(final int n) {
        this(n, v.a());
    }

    private final class a {

    }
}
