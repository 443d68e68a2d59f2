package com.vallelio.yoneticim

import java.util.UUID

/** Tek bir daire kaydı */
data class ApartmentRecord(
    val id: String = UUID.randomUUID().toString(),
    val block: String,
    val number: String,
    val floor: String,
    val type: String,
    val ownerName: String,
    val ownerPhone: String,
    val occupantName: String,
    val occupantPhone: String,
    val status: String
)
