/*
 * Keeps the five providers it is given and, on each call to a(), builds a fresh k1 from their
 * values. The first, third and fifth values are read directly and cast. The second and fourth
 * providers are first wrapped through g0.v_2.a and then g0.r_2.c.
 */
package com.google.android.play.core.assetpacks;

public final class l1 implements g0.t_2 {
    private final g0.w_2 a;
    private final g0.w_2 b;
    private final g0.w_2 c;
    private final g0.w_2 d;
    private final g0.w_2 e;

    public l1(
            g0.w_2 a,
            g0.w_2 b,
            g0.w_2 c,
            g0.w_2 d,
            g0.w_2 e
    ) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    @Override
    public final Object a() {
        return new k1(
                (I_2) a.a(),
                g0.r_2.c(g0.v_2.a(b)),
                (G0) c.a(),
                g0.r_2.c(g0.v_2.a(d)),
                (p0_2) e.a()
        );
    }
}
