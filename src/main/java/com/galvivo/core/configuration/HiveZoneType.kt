/*
 * Declares the zone, interface, orientation, theme and language choices as enums; a theme also
 * gives its name in lowercase, e.g. "hivedark".
 */
package com.galvivo.core.configuration

enum class HiveZoneType { REAL, SANDBOX, TEST, DEV }

enum class HiveInterfaceType { V1, V4, C2S }

enum class HiveOrientation { UNDEFINED, ALL, PORTRAIT, LANDSCAPE, SYSTEM }

enum class HiveTheme {
    HiveLight, HiveDark;

    val lowerCaseValue: String get() = name.lowercase()
}

enum class HiveLanguage(val value: String) { LanguageEN("en") }
