/*
 * Holds one emergency contact; name and phone default to empty.
 */
package com.vallelio.yoneticim

data class EmergencyContactRecord(
    val id: String,
    val category: String,
    val icon: String,
    val name: String = "",
    val phone: String = ""
)
