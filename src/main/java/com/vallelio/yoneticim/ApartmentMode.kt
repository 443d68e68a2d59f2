/*
 * Names three apartment modes; the code here attaches no behaviour to them.
 */
package com.vallelio.yoneticim

enum class ApartmentMode { SINGLE, BULK, LIST }
