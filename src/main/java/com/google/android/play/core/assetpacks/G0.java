/*
 * Declares a package-private interface with no members; k1 keeps one in its field c.
 */
package com.google.android.play.core.assetpacks;

interface G0 {
}
