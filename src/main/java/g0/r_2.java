/*
 * Memoizes a w_2: the first synchronized a() fetches the value and drops the provider, and later
 * calls return that value, even if null.
 */
package g0;

public final class r_2 implements w_2 {
    private w_2 provider;
    private Object value;

    private r_2(w_2 provider) {
        this.provider = provider;
    }

    public static w_2 c(w_2 provider) {
        return new r_2(provider);
    }

    @Override
    public synchronized Object a() {
        if (provider != null) {
            value = provider.a();
            provider = null;
        }
        return value;
    }
}
