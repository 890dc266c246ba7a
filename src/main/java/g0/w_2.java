/*
 * Declares a one-method supplier interface whose a() returns an Object, so a lambda can implement
 * it.
 */
package g0;

public interface w_2 {
    Object a();
}
