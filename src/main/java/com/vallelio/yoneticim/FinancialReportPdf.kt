/*
 * Builds a one-period financial report as a paged PDF and gives the user two ways to get it out.
 * createFinancialReportPdf draws lines onto A4-sized pages and starts a new page whenever the
 * current one fills up. PdfReportActions takes any such builder as createPdf and calls it anew on
 * each button press. It writes the result to a file named fileName, then either shows the saved
 * path or hands the file to a share chooser. Success or error text goes into one message state
 * that is shown under the buttons.
 */
package com.vallelio.yoneticim

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.os.Environment
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import java.io.File

/**
 * "PDF Kaydet" writes the report into the Downloads folder under fileName and tells the path; "Paylaş"
 * writes it into the cache folder that res/xml/file_paths.xml hands out and shares it through FileProvider.
 */
@Composable
fun PdfReportActions(fileName: String, createPdf: (Context) -> PdfDocument) {
    val context = LocalContext.current
    // Holds either an error from writeReport or the saved path; it stays empty until a button is
    // pressed.
    var message by remember { mutableStateOf("") }

    // Builds a fresh document, writes it to directory/fileName and closes it. A file with the same
    // name is overwritten. Any exception along the way is turned into an error message and a null
    // return, so the callers' ?.let blocks do nothing.
    fun writeReport(directory: File): File? {
        return try {
            val document = createPdf(context)
            // The result of mkdirs is not checked; if the folder cannot be made, outputStream
            // throws and the catch below reports it.
            val file = File(directory.apply { mkdirs() }, fileName)
            file.outputStream().use { document.writeTo(it) }
            // The document is closed only after its bytes are in the file, because a closed
            // PdfDocument can no longer be written.
            document.close()
            file
        } catch (e: Exception) {
            message = "PDF oluşturulamadı: ${e.message ?: "Bilinmeyen hata"}"
            null
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(
                onClick = {
                    writeReport(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS))?.let {
                        // The word "kaydedildi" in this text is what makes the message below
                        // green.
                        message = "PDF İndirilenler klasörüne kaydedildi: ${it.absolutePath}"
                    }
                },
                modifier = Modifier.weight(1f),
                border = BorderStroke(1.dp, topBlue),
                content = ComposableSingletons.savePdfLabel
            )
            Button(
                onClick = {
                    writeReport(File(context.cacheDir, "reports"))?.let {
                        // The authority is the package name plus ".fileprovider", so the provider
                        // must be registered under exactly that name to map the cache file to a
                        // content URI.
                        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", it)
                        // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI
                        // without storage access of its own.
                        val intent = Intent(Intent.ACTION_SEND)
                            .setType("application/pdf")
                            .putExtra(Intent.EXTRA_STREAM, uri)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        context.startActivity(Intent.createChooser(intent, "Raporu paylaş"))
                    }
                },
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = topBlue),
                content = ComposableSingletons.shareLabel
            )
        }
        if (message.isNotBlank()) {
            // Colour is chosen by text alone: the save-success message contains "kaydedildi" and
            // turns green, every error turns red. A successful share sets no message.
            Text(message, color = if (message.contains("kaydedildi")) green else red, fontSize = 11.sp)
        }
    }
}

/**
 * Draws the report of one period on A4 pages: the period, every income and expense with its date and
 * amount, then the totals. A new page starts when the current one is full.
 */
fun createFinancialReportPdf(
    context: Context,
    periodText: String,
    incomes: List<IncomeRecord>,
    expenses: List<ExpenseRecord>
): PdfDocument {
    val document = PdfDocument()
    val paint = Paint().apply { textSize = 11f }
    val bold = Paint().apply { textSize = 13f; typeface = Typeface.DEFAULT_BOLD }
    // No page exists until the first line is drawn; line() opens pages lazily, and y is the
    // baseline of the next line.
    var page: PdfDocument.Page? = null
    var y = 0f

    // Drops only a trailing ".0": for example, 1500.0 becomes "1500 TL" and 12.5 becomes "12.5
    // TL".
    fun amountText(amount: Double) = "${amount.toString().removeSuffix(".0")} TL"

    // Opens a new page when none exists yet or the last baseline passed 800. Each line then
    // advances y by textSize + 8, that is 19 for regular and 21 for bold text. Starting at 50, a
    // page holds 40 regular lines: 50 + 19 × 39 = 791, and the next y is 810, which is past 800.
    fun line(text: String, style: Paint = paint, amount: String = "") {
        if (page == null || y > 800f) {
            page?.let(document::finishPage)
            // 595 × 842 points is A4. PdfDocument.pages lists only finished pages, so the new page
            // is numbered one more than those.
            page = document.startPage(PdfDocument.PageInfo.Builder(595, 842, document.pages.size + 1).create())
            y = 50f
        }
        page!!.canvas.drawText(text, 40f, y, style)
        // Amounts start at x = 460 and are left-aligned there, not right-aligned.
        if (amount.isNotEmpty()) page!!.canvas.drawText(amount, 460f, y, style)
        y += style.textSize + 8f
    }

    line(context.getString(R.string.app_name) + " - Mali Rapor", bold)
    line("Dönem: $periodText")
    line("Gelirler", bold)
    incomes.forEach {
        // trim removes only outer spaces, such as those left by an empty description; the double
        // spaces between fields stay.
        line("${it.day} ${it.month} ${it.year}  ${it.category}  ${it.paymentType}  ${it.description}".trim(), amount = amountText(it.amount))
    }
    line("Giderler", bold)
    expenses.forEach {
        line("${it.day} ${it.month} ${it.year}  ${it.category}  ${it.paymentType}  ${it.description}".trim(), amount = amountText(it.amount))
    }
    // Totals cover every record passed in; periodText is only printed and does not filter
    // anything.
    val totalIncome = incomes.sumOf { it.amount }
    val totalExpense = expenses.sumOf { it.amount }
    line("Toplam Gelir", bold, amountText(totalIncome))
    line("Toplam Gider", bold, amountText(totalExpense))
    line("Net Bakiye", bold, amountText(totalIncome - totalExpense))
    // The title line always opens a page, so this finishes the last page and leaves the document
    // open for the caller to write and close.
    page?.let(document::finishPage)
    return document
}
