/*
 * Declares a public interface that adds nothing to w_2's single a() method.
 */
package g0;

public interface t_2 extends w_2 {
}
