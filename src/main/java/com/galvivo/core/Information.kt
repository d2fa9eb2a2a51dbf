/*
 * Holds the library version string as a compile-time constant.
 */
package com.galvivo.core

object Information {
    const val Version: String = "26.3.2"
}
