/*
 * Declares a package-private interface with no members; k1 keeps one in its field a.
 */
package com.google.android.play.core.assetpacks;

interface I_2 {
}
