/*
 * Bundles five constructor arguments, unchecked, in final package-visible fields; b and d are
 * g0.w_2 providers.
 */
package com.google.android.play.core.assetpacks;

final class k1 {
    final I_2 a;
    final g0.w_2 b;
    final G0 c;
    final g0.w_2 d;
    final p0_2 e;

    k1(I_2 a, g0.w_2 b, G0 c, g0.w_2 d, p0_2 e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
