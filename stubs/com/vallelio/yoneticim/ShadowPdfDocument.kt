// Stand-in for the native part of android.graphics.pdf.PdfDocument, which Robolectric lacks: a shadow
// (registered through robolectric.properties' shadows= line) whose pages record the text drawn on their
// canvas and are written as a small PDF, one Helvetica text line per drawText call.
package com.vallelio.yoneticim

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.Locale

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private class TextCanvas(val pageHeight: Int) : Canvas() {
        val lines = mutableListOf<String>()

        /**
         * Only this overload is kept, and only its text, size and position. The Paint's color,
         * typeface and alignment are dropped, and other drawing leaves no mark, unlike a real
         * PdfDocument page.
         */
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            val escaped = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
            lines += "BT /F1 ${paint.textSize} Tf $x ${pageHeight - y} Td ($escaped) Tj ET"
        }
    }

    private val pages = mutableListOf<Pair<PdfDocument.PageInfo, TextCanvas>>()

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        val canvas = TextCanvas(pageInfo.pageHeight)
        pages += pageInfo to canvas
        return PdfDocument.Page::class.java
            .getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
            .apply { isAccessible = true }
            .newInstance(canvas, pageInfo)
    }

    /**
     * Unlike PdfDocument, this does not check that the page is the current one, and writeTo also
     * accepts pages that were never finished.
     */
    @Implementation
    fun finishPage(page: PdfDocument.Page) {
    }

    @Implementation
    fun writeTo(out: OutputStream) {
        // Latin-5 bytes; the font's encoding names the six Turkish letters that Latin-1 lacks.
        val charset = charset("ISO-8859-9")
        val pdf = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        fun obj(body: String, stream: ByteArray? = null) {
            offsets += pdf.size()
            pdf.write("${offsets.size} 0 obj\n$body\n".toByteArray(charset))
            if (stream != null) pdf.write(stream + "\nendstream".toByteArray())
            pdf.write("\nendobj\n".toByteArray())
        }
        pdf.write("%PDF-1.4\n".toByteArray())
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        obj("<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${4 + 2 * it} 0 R" }}] /Count ${pages.size} >>")
        obj("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding << /BaseEncoding /WinAnsiEncoding " +
            "/Differences [208 /Gbreve 221 /Idotaccent /Scedilla 240 /gbreve 253 /dotlessi /scedilla] >> >>")
        pages.forEachIndexed { index, (info, canvas) ->
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${info.pageWidth} ${info.pageHeight}] " +
                "/Resources << /Font << /F1 3 0 R >> >> /Contents ${5 + 2 * index} 0 R >>")
            val content = canvas.lines.joinToString("\n").toByteArray(charset)
            obj("<< /Length ${content.size} >>\nstream", content)
        }
        val xref = pdf.size()
        pdf.write(("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n" +
            offsets.joinToString("") { String.format(Locale.ROOT, "%010d 00000 n \n", it) } +
            "trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n").toByteArray())
        out.write(pdf.toByteArray())
    }
}
