package com.vallelio.yoneticim

/**
 * Links a title and icon string to the Screen it represents.
 */
data class MenuItem(
    val title: String,
    val icon: String,
    val screen: Screen
)
