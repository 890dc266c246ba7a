/*
 * Package-private interface declaring ten operations. Four of them (b, d, g and j) return a Play
 * services Task for a later result, and the other six return nothing.
 */
package com.google.android.play.core.assetpacks;

import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.Map;

interface I1 {
    void a(List list);

    Task b(Map map);

    void c();

    Task d(List list, F_2 value, Map map);

    void e(int code, String name, String text, int index);

    void f(int code);

    Task g(int code, String name, String text, int index);

    void h(String name);

    void i(int code, String name);

    Task j(List list, Map map);
}
