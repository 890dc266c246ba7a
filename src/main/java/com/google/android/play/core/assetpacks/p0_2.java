/*
 * Declares a package-private interface with no members; k1 keeps one in its field e.
 */
package com.google.android.play.core.assetpacks;

interface p0_2 {
}
