package com.vallelio.yoneticim

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.NumberFormat
import java.time.LocalDate
import java.time.YearMonth
import java.util.Locale

// One debtor apartment: what it still owes for its reached months, and whom to remind.
data class DueDebtorRow(
    val apartment: ApartmentRecord,
    val totalRemaining: Double,
    val dueMonths: List<String>,
    val contactName: String,
    val phone: String
)

// Builds one row per apartment that has reached, unpaid dues in the selected year.
internal fun buildDueDebtorRows(
    apartments: List<ApartmentRecord>,
    dues: List<DueRecord>,
    selectedYear: String,
    months: List<String>
): List<DueDebtorRow> {
    val today = LocalDate.now()
    return apartments
        .mapNotNull { apartment ->
            val aptDues = dues
                .filter { it.apartmentId == apartmentId(apartment) && it.year == selectedYear }
                .filter { it.amount - it.paidAmount > 0.009 }
                .filter { isDueReached(it, months, today) }
                .sortedWith(compareBy({ months.indexOf(it.month).let { i -> if (i < 0) Int.MAX_VALUE else i } }))

            if (aptDues.isEmpty()) {
                null
            } else {
                // The name and phone always come from the same person: the occupant if they have a
                // phone, otherwise the owner.
                val usesTenant = apartment.occupantPhone.isNotBlank()
                DueDebtorRow(
                    apartment = apartment,
                    totalRemaining = aptDues.sumOf { (it.amount - it.paidAmount).coerceAtLeast(0.0) },
                    dueMonths = aptDues.map { it.month },
                    contactName = if (usesTenant) apartment.occupantName else apartment.ownerName,
                    phone = if (usesTenant) apartment.occupantPhone else apartment.ownerPhone
                )
            }
        }
        .sortedWith(
            compareBy(
                { it.apartment.block },
                { it.apartment.number.toIntOrNull() ?: Int.MAX_VALUE },
                { it.apartment.number }
            )
        )
}

internal fun isDueReached(due: DueRecord, months: List<String>, today: LocalDate): Boolean {
    // A non-numeric year or a month not in the list makes the due unreached, so it never shows as
    // debt.
    val year = due.year.toIntOrNull() ?: return false
    val monthIndex = months.indexOf(due.month)
    if (monthIndex < 0) return false

    val monthNumber = monthIndex + 1
    val lastDay = YearMonth.of(year, monthNumber).lengthOfMonth()
    // A missing or non-numeric day defaults to 1, and large days are clamped to the month's
    // length, e.g. day 31 in February 2023 becomes 28.
    val dueDay = (due.dueDay.toIntOrNull() ?: 1).coerceIn(1, lastDay)
    val dueDate = LocalDate.of(year, monthNumber, dueDay)

    // A due counts as reached on its due date itself, not only after it.
    return !today.isBefore(dueDate)
}

fun buildReminderMessage(
    personName: String,
    apartmentLabel: String,
    months: List<String>,
    year: String,
    amount: Double
): String {
    val period = if (months.size == 1) {
        "${months.first()} $year dönemi"
    } else {
        "${months.joinToString(", ")} $year dönemleri"
    }

    // A blank name or the literal "Daire sakini" drops the name, giving just "Merhaba,".
    val greetingName = if (personName.isBlank() || personName == "Daire sakini") "" else " $personName"

    // Each period text ends in "dönemi" or "dönemleri", and the following "ne" joins it to form
    // "dönemine ait" or "dönemlerine ait", so the literal split must stay as is.
    return "Merhaba$greetingName, $apartmentLabel için $period" +
        "ne ait toplam ${formatTl(amount)} aidat borcu görünmektedir. " +
        "Ödeme yaptıysanız lütfen bu mesajı dikkate almayınız. Teşekkür ederiz."
}

fun openDialer(context: Context, phone: String) {
    if (phone.isBlank()) return
    val cleaned = phone.filter { it.isDigit() || it == '+' }
    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$cleaned"))
    context.startActivity(intent)
}

fun openWhatsAppReminder(context: Context, phone: String, message: String) {
    val number = normalizeTurkishPhoneForWhatsApp(phone)
    if (number.isBlank()) return
    // The message is URI-encoded so spaces, commas and Turkish letters survive in the query.
    val uri = Uri.parse("https://wa.me/$number?text=${Uri.encode(message)}")
    context.startActivity(Intent(Intent.ACTION_VIEW, uri))
}

// Turns local Turkish numbers (0XXXXXXXXXX or 5XXXXXXXXX) into the 90-prefixed form wa.me expects.
private fun normalizeTurkishPhoneForWhatsApp(phone: String): String {
    var digits = phone.filter { it.isDigit() }
    if (digits.startsWith("00")) digits = digits.drop(2)
    // A number that already starts with 90 and has 12 or more digits is kept as is; "05XXXXXXXXX"
    // becomes "905XXXXXXXXX".
    if (digits.startsWith("90") && digits.length >= 12) return digits
    if (digits.startsWith("0") && digits.length == 11) return "90${digits.drop(1)}"
    if (digits.startsWith("5") && digits.length == 10) return "90$digits"
    // Other shapes pass through unchanged; input with no digits yields "", and the caller then
    // opens nothing.
    return digits
}

fun formatTl(amount: Double): String {
    // The tr-TR format groups with "." and uses "," for decimals, so 1234.5 gives "1.234,5 TL".
    val format = NumberFormat.getNumberInstance(Locale("tr", "TR")).apply {
        minimumFractionDigits = 0
        maximumFractionDigits = 2
    }
    return "${format.format(amount)} TL"
}

@Composable
private fun AidatTableHeaderCell(text: String, width: Int) {
    Box(modifier = Modifier.width(width.dp), contentAlignment = Alignment.Center) {
        Text(text, color = Color(0xFF344054), fontSize = 13.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, maxLines = 1)
    }
}

@Composable
private fun AidatTextCell(text: String, width: Int, fontWeight: FontWeight) {
    Box(modifier = Modifier.width(width.dp).height(48.dp).padding(horizontal = 7.dp), contentAlignment = Alignment.CenterStart) {
        Text(text, color = textDark, fontSize = 13.sp, fontWeight = fontWeight, lineHeight = 16.sp, maxLines = 2)
    }
}
