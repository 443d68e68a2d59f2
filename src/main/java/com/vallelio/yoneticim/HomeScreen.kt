/*
 * Builds the home dashboard: a grid of navigation tiles, a balance card and an emergency card, all
 * wired to one onOpen callback that takes a Screen. HomeScreen loads the two opening balances once
 * through FirestoreRepository into local state. On every recomposition it then sums the passed
 * income and expense lists by paymentType to get the remaining amounts for the balance card. The
 * private card composables share one rounded look built from the Home* colors at the bottom. Each
 * card draws its icon through IOSMiniIcon, which picks a line drawing by a string key.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.NumberFormat
import java.util.Locale

/**
 * Only the two opening balances are held here; incomes and expenses come from the caller, so the
 * totals follow whatever lists are passed. Taps never navigate directly but hand a Screen value to
 * onOpen, and the account button calls onAccountClick.
 */
@Composable
fun HomeScreen(
    incomes:List<IncomeRecord>,
    expenses:List<ExpenseRecord>,
    onOpen:(Screen)->Unit,
    onAccountClick:()->Unit
) {
    // Remembered so the same repository instance survives recompositions while this screen stays
    // in composition.
    val repo = remember { FirestoreRepository() }
    // Both openings start at 0.0 and are replaced when the load callback fires; until then the
    // balance card shows only the movement from the records.
    var cashOpening by remember { mutableStateOf(0.0) }
    var bankOpening by remember { mutableStateOf(0.0) }

    // Keyed on Unit, so the load runs once when the screen enters composition, not on each
    // recomposition; the state writes in the callback then trigger a redraw with the new totals.
    LaunchedEffect(Unit) {
        // The first lambda receives the two opening amounts; the second is empty, so if it is the
        // one called the openings stay at 0.0 and nothing is shown.
        repo.loadOpeningBalances(
            { nakit, banka ->
                cashOpening = nakit
                bankOpening = banka
            },
            {}
        )
    }

    // Matching ignores case, so "nakit" and "NAKIT" count too; a record whose paymentType is
    // neither "Nakit" nor "Banka" enters neither total. Empty lists sum to 0.0.
    val nakitGiris = incomes.filter { it.paymentType.equals("Nakit", true) }.sumOf { it.amount }
    val nakitGider = expenses.filter { it.paymentType.equals("Nakit", true) }.sumOf { it.amount }
    // Example: opening 100.0, two "Nakit" incomes of 50.0 and 25.0 and one "Nakit" expense of 30.0
    // give 100 + 75 − 30 = 145.0. The result can go negative and is displayed as such.
    val nakitKalan = cashOpening + nakitGiris - nakitGider

    val bankaGiris = incomes.filter { it.paymentType.equals("Banka", true) }.sumOf { it.amount }
    val bankaGider = expenses.filter { it.paymentType.equals("Banka", true) }.sumOf { it.amount }
    val bankaKalan = bankOpening + bankaGiris - bankaGider

    // Each Triple holds a label, an icon key for IOSMiniIcon and a target Screen. The list order
    // sets the grid, filling each row left to right. Labels containing \n break into the two lines
    // a tile allows.
    val items = listOf(
        Triple("Daire Ekle", "home", Screen.APARTMENTS),
        Triple("Aidat\nOluştur", "calendar", Screen.CREATE_DUE),
        Triple("Gelir Ekle", "coin", Screen.ADD_INCOME),
        Triple("Gider Ekle", "down", Screen.ADD_EXPENSE),
        Triple("Alacaklar", "up", Screen.RECEIVABLES),
        Triple("Borçlar", "down", Screen.DEBTS),
        Triple("Gelir/Gider", "chart", Screen.TOTAL_FINANCE),
        Triple("Aidat\nDurumu", "check", Screen.DUE_STATUS)
    )
    Scaffold(
        containerColor = Color.White,
        topBar = { IOSStyleHeader(onAccountClick) }
    ) { padding ->
        BoxWithConstraints(
            Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            // Kısa ekranlarda kartlar ve boşluklar küçültülür.
            val compact = maxHeight < 690.dp
            // Below 690dp of height, for example at 640dp, tiles shrink to 82dp and gaps to 8dp;
            // otherwise they are 90dp and 10dp.
            val tileHeight = if (compact) 82.dp else 90.dp
            val spacing = if (compact) 8.dp else 10.dp

            // The column scrolls, so on very short screens any content that still does not fit can
            // be reached rather than clipped.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 13.dp),
                verticalArrangement = Arrangement.spacedBy(spacing)
            ) {
                Spacer(Modifier.height(if (compact) 4.dp else 10.dp))

                // chunked(2) turns the eight items into four rows of two; with an odd count the
                // last row would hold one tile, which its weight would stretch to the full width.
                items.chunked(2).forEach { row ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // weight(1f) on each tile splits the row width equally after the 8dp gap,
                        // and tileHeight gives every tile the same height.
                        row.forEach { (title, icon, screen) ->
                            IOSStyleTile(
                                title = title,
                                symbol = icon,
                                modifier = Modifier
                                    .weight(1f)
                                    .height(tileHeight),
                                onClick = { onOpen(screen) }
                            )
                        }
                    }
                }

                // Receives the computed remainders, so it updates whenever the records or the
                // loaded openings change.
                IOSCashTile(
                    nakit = nakitKalan,
                    banka = bankaKalan,
                    onClick = { onOpen(Screen.CASH) }
                )

                IOSEmergencyTile(onClick = { onOpen(Screen.EMERGENCY_GUIDE) })

                // clickable comes before padding, so the padded area is part of the tap target.
                Text(
                    text = "Önerinizi Paylaşın",
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .clickable { onOpen(Screen.FEEDBACK) }
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    color = HomeBlue,
                    fontSize = 14.sp
                )
                Spacer(Modifier.height(6.dp))
            }
        }
    }
}

/**
 * The title is centered over the full 70dp bar, and the account circle is aligned to the end on
 * top of it.
 */
@Composable
private fun IOSStyleHeader(onAccountClick: () -> Unit) {
    // Mavi başlık; sağda hesap butonu.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(70.dp)
            .background(HomeBlue),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "Yöneticim",
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )

        // clickable is applied before the background and border, so the tap area is the whole 34dp
        // box that holds the circle.
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 16.dp)
                .size(34.dp)
                .clickable(onClick = onAccountClick)
                .background(Color(0xFF0077D2), CircleShape)
                .border(1.dp, Color.White.copy(alpha = .12f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            IOSMiniIcon("person", Color.White, Modifier.size(20.dp))
        }
    }
}

/**
 * Handles appearance only; size and weight come from the caller's modifier, to which the card
 * styling is appended.
 */
@Composable
private fun IOSStyleTile(title: String, symbol: String, modifier: Modifier, onClick: () -> Unit) {
    // Açık renkli kart: solda ikon, yanında başlık.
    Row(
        modifier = modifier
            .shadow(2.dp, RoundedCornerShape(12.dp))
            .background(HomeCard, RoundedCornerShape(12.dp))
            .border(1.dp, HomeBorder, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IOSMiniIcon(symbol, HomeIconBlue, Modifier.size(23.dp))
        // Two lines at a 21sp line height fit the labels that contain a break; longer text ends in
        // an ellipsis.
        Text(
            text = title,
            color = HomeText,
            fontWeight = FontWeight.Bold,
            fontSize = 18.sp,
            lineHeight = 21.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
private fun IOSCashTile(nakit: Double, banka: Double, onClick: () -> Unit) {
    // Created once per tile via remember. It uses the Turkish locale with exactly two decimals, so
    // 1234.5 prints as 1.234,50.
    val format = remember {
        NumberFormat.getNumberInstance(Locale("tr", "TR")).apply {
            minimumFractionDigits = 2; maximumFractionDigits = 2
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(84.dp)
            .shadow(2.dp, RoundedCornerShape(12.dp))
            .background(HomeCard, RoundedCornerShape(12.dp))
            .border(1.dp, HomeBorder, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        IOSMiniIcon("bank", HomeIconBlue, Modifier.size(27.dp))
        Spacer(Modifier.width(14.dp))
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            Text("Kasa Durumu", color = HomeText, fontWeight = FontWeight.Bold, fontSize = 18.sp)
            // Both amounts share one line separated by spaces; if the line is too wide it wraps to
            // a second line, and anything beyond that is cut with an ellipsis.
            Text(
                "Nakit ₺${format.format(nakit)}   Banka ₺${format.format(banka)}",
                color = HomeSub,
                fontSize = 14.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
        Text("›", color = HomeIconBlue, fontSize = 29.sp)
    }
}

@Composable
private fun IOSEmergencyTile(onClick: () -> Unit) {
    // Koyu mavi acil rehber kartı.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(78.dp)
            .shadow(3.dp, RoundedCornerShape(13.dp))
            .background(HomeBlue, RoundedCornerShape(13.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A lighter circle sits behind the white phone glyph so the glyph stands out from the blue
        // card.
        Box(
            modifier = Modifier
                .size(39.dp)
                .background(Color(0xFF0076CB), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            IOSMiniIcon("phone", Color.White, Modifier.size(24.dp))
        }
        Spacer(Modifier.width(12.dp))
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text("Acil Rehber", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 19.sp)
            Text("Asansör · Elektrik · Su · Servis", color = Color.White.copy(alpha = .76f), fontSize = 13.sp)
        }
        Text("›", color = Color.White, fontSize = 29.sp)
    }
}

@Composable
private fun IOSMiniIcon(kind: String, tint: Color, modifier: Modifier = Modifier) {
    // Çizgi tarzı ikonları 24x24'lük bir ızgaraya göre Canvas'ta çizer.
    Canvas(modifier = modifier) {
        // Icons are designed on a 24x24 grid, and scale maps grid units to pixels using the
        // shorter side so each drawing stays square. Example: a 48px canvas gives a scale of 2, so
        // line(3,10,21,10) runs from (6,20) to (42,20) px.
        val scale = size.minDimension / 24f
        fun unit(v: Float) = v * scale
        // Stroke width is scaled as well, and round caps let connected segments join without gaps.
        fun line(x1: Float, y1: Float, x2: Float, y2: Float, sw: Float = 2.1f) {
            drawLine(tint, Offset(unit(x1), unit(y1)), Offset(unit(x2), unit(y2)), strokeWidth = unit(sw), cap = StrokeCap.Round)
        }
        fun circle(cx: Float, cy: Float, r: Float, sw: Float = 2f) {
            drawCircle(tint, radius = unit(r), center = Offset(unit(cx), unit(cy)), style = Stroke(unit(sw)))
        }
        // There is no else branch, so an unknown kind draws nothing and leaves an empty box of the
        // given size.
        when (kind) {
            "person" -> {
                circle(12f, 8f, 4f, 1.8f)
                // The arc starts at 195° and sweeps 150° without a center, inside the 16x12 box at
                // (4,11), forming the upper curve beneath the head circle.
                drawArc(tint, 195f, 150f, false, Offset(unit(4f), unit(11f)), Size(unit(16f), unit(12f)), style = Stroke(unit(1.8f)))
            }
            "calendar" -> {
                drawRoundRect(tint, Offset(unit(3f), unit(5f)), Size(unit(18f), unit(16f)), CornerRadius(unit(2f), unit(2f)), style = Stroke(unit(2f)))
                line(3f, 10f, 21f, 10f)
                line(8f, 3f, 8f, 7f)
                line(16f, 3f, 16f, 7f)
                // Draws six filled dots: three columns at x 8, 12 and 16, across two rows at y 14
                // and 18.
                listOf(8f, 12f, 16f).forEach { x -> listOf(14f, 18f).forEach { y -> drawCircle(tint, unit(.85f), Offset(unit(x), unit(y))) } }
            }
            "up" -> { line(5f,19f,19f,5f); line(9f,5f,19f,5f); line(19f,5f,19f,15f) }
            "bank" -> {
                line(3f, 8f, 12f, 3f)
                line(12f, 3f, 21f, 8f)
                line(3f, 9f, 21f, 9f)
                listOf(5f,10f,15f,20f).forEach { x -> line(x,11f,x,19f,1.7f) }
                line(3f,21f,21f,21f)
                line(3f,19f,21f,19f)
            }
            "coin" -> {
                circle(12f, 12f, 9f)
                line(12f, 5.8f, 12f, 18.2f, 1.3f)
                line(15f, 9f, 10f, 9f, 1.3f)
                line(10f, 9f, 9f, 11f, 1.3f)
                line(9f, 11f, 15f, 13f, 1.3f)
                line(15f, 13f, 14f, 16f, 1.3f)
                line(14f, 16f, 9f, 16f, 1.3f)
            }
            "down" -> { line(5f,5f,19f,19f); line(9f,19f,19f,19f); line(19f,19f,19f,9f) }
            "home" -> {
                line(3f,10f,12f,3f); line(12f,3f,21f,10f)
                line(5f,9f,5f,21f); line(19f,9f,19f,21f); line(5f,21f,19f,21f)
                line(10f,21f,10f,14f); line(10f,14f,14f,14f); line(14f,14f,14f,21f)
            }
            "chart" -> {
                line(3f, 20f, 21f, 20f)
                val vals = listOf(7f, 14f, 10f, 17f)
                // Bars stand on the baseline at y 20 and rise by their value. Their x positions
                // are 4, 8.5, 13 and 17.5, each 3 units wide, so the 17-high bar spans y 3 to 20.
                vals.forEachIndexed { i, v -> drawRect(tint, Offset(unit(i * 4.5f + 4f), unit(20f - v)), Size(unit(3f), unit(v))) }
            }
            "check" -> { line(4f, 12f, 10f, 18f, 2.6f); line(10f, 18f, 20f, 5f, 2.6f) }
            "phone" -> {
                // The closed outline is filled with the tint, since drawPath uses a fill style by
                // default.
                val p = Path().apply {
                    moveTo(unit(5f), unit(3f)); lineTo(unit(9f), unit(3f)); lineTo(unit(11f), unit(8f))
                    lineTo(unit(8f), unit(10f)); lineTo(unit(14f), unit(16f)); lineTo(unit(16f), unit(13f))
                    lineTo(unit(21f), unit(16f)); lineTo(unit(21f), unit(20f)); quadraticTo(unit(20f), unit(23f), unit(16f), unit(22f))
                    quadraticTo(unit(5f), unit(19f), unit(3f), unit(8f)); close()
                }
                drawPath(p, tint)
            }
        }
    }
}

/**
 * This palette is shared by every card in the file; HomeBlue and HomeIconBlue reuse topBlue and
 * iconBlue.
 */
private val HomeBlue = topBlue
private val HomeIconBlue = iconBlue
private val HomeCard = Color(0xFFF3F5FA)
private val HomeBorder = Color(0xFFD1DDEC)
private val HomeText = Color(0xFF12233B)
private val HomeSub = Color(0xFF7B8591)
