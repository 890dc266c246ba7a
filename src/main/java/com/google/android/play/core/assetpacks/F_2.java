/*
 * Declares a package-private interface with no methods.
 */
package com.google.android.play.core.assetpacks;

interface F_2 {
}
