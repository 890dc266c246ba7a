/*
 * Its a() hands back the provider it is given, unwrapped and unchanged.
 */
package g0;

public final class v_2 {
    public static w_2 a(w_2 provider) {
        return provider;
    }
}
