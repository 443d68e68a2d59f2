package com.vallelio.yoneticim

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// State accessors of the bulk dues screen.
private fun BulkDuesManageScreen_lambda_129(state: MutableState<String>) = state.value
private fun BulkDuesManageScreen_lambda_132(state: MutableState<String?>) = state.value
private fun BulkDuesManageScreen_lambda_133(state: MutableState<String?>, value: String?) { state.value = value }
private fun BulkDuesManageScreen_lambda_135(state: MutableState<Boolean>) = state.value
private fun BulkDuesManageScreen_lambda_136(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun BulkDuesManageScreen_lambda_139(state: MutableState<String>, value: String) { state.value = value }

// The list body below belongs to another variant of the screen (year picker, block filter), which is
// not wired; its types and its item builder were never written, so it draws an empty list.
private typealias Apartment = ApartmentRecord
private typealias Block = String
private fun BulkDuesManageScreen_lambda_221_lambda_220_lambda_219(vararg parts: Any?) = Unit

@Composable
internal fun dialogText(
    updateYear: String,
    toDelete: List<DueRecord>,
    toUpdate: List<DueRecord>,
    updateMode: MutableState<String?>,
    updateAmount: MutableState<String>
) {
    // The count shown is toDelete.size in both modes.
    Text(
        "$updateYear yılı için ${toDelete.size} aidat ${if (BulkDuesManageScreen_lambda_132(updateMode) == "sil") "silinecek" else "${BulkDuesManageScreen_lambda_129(updateAmount)} TL olarak güncellenecek"}. " +
            "Ödeme geçmişi bulunan ${toUpdate.size} kayıt korunacak. İşlemi onaylıyor musunuz?"
    )
}

@Composable
internal fun confirmDialogButton(
    toDelete: List<DueRecord>,
    repo: FirestoreRepository,
    allDues: MutableList<DueRecord>,
    toUpdate: List<DueRecord>,
    parsedAmount: Double?,
    isProcessing: MutableState<Boolean>,
    updateMode: MutableState<String?>,
    updateResult: MutableState<String>
) {
    Button(
        onClick = {
            if (!BulkDuesManageScreen_lambda_135(isProcessing) && toDelete.isNotEmpty()) {
                BulkDuesManageScreen_lambda_136(isProcessing, true)
                if (BulkDuesManageScreen_lambda_132(updateMode) == "sil") {
                    repo.deleteUnpaidDues(toDelete, {
                        // Local entries are removed only after the repository reports success,
                        // matched by apartment, month and year rather than by object identity.
                        val deletedKeys = toDelete.map { Triple(it.apartmentId, it.month, it.year) }.toSet()
                        allDues.removeAll { Triple(it.apartmentId, it.month, it.year) in deletedKeys }
                        BulkDuesManageScreen_lambda_139(updateResult, "${toDelete.size} aidat silindi. ${toUpdate.size} korundu.")
                        BulkDuesManageScreen_lambda_136(isProcessing, false)
                        BulkDuesManageScreen_lambda_133(updateMode, null)
                    }, { e ->
                        BulkDuesManageScreen_lambda_139(updateResult, "Silme tamamlanamadı: ${e.message ?: "Bilinmeyen hata"}. Verileri yeniden yükleyin.")
                        // On failure allDues is left unchanged, so the message asks for a reload.
                        // The processing flag and mode are still cleared so the dialog is not left
                        // busy.
                        BulkDuesManageScreen_lambda_136(isProcessing, false)
                        BulkDuesManageScreen_lambda_133(updateMode, null)
                    })
                } else {
                    // The update branch requires parsedAmount to be non-null; a null throws here
                    // before anything is saved.
                    val updated = toDelete.map { it.copy(amount = parsedAmount!!) }
                    repo.saveDues(updated, {
                        // Replace the saved records in place, matched by apartment, month and year
                        val updMap = updated.associateBy { Triple(it.apartmentId, it.month, it.year) }
                        // Entries are assigned by index, so list order is kept and entries without
                        // a matching apartment, month and year stay as they were. For example, 5
                        // updated and 2 kept gives "5 aidat güncellendi. 2 korundu."
                        for (i in allDues.indices) {
                            updMap[Triple(allDues[i].apartmentId, allDues[i].month, allDues[i].year)]?.let { allDues[i] = it }
                        }
                        BulkDuesManageScreen_lambda_139(updateResult, "${updated.size} aidat güncellendi. ${toUpdate.size} korundu.")
                        BulkDuesManageScreen_lambda_136(isProcessing, false)
                        BulkDuesManageScreen_lambda_133(updateMode, null)
                    }, { e ->
                        BulkDuesManageScreen_lambda_139(updateResult, "Güncelleme tamamlanamadı: ${e.message ?: "Bilinmeyen hata"}. Verileri yeniden yükleyin.")
                        BulkDuesManageScreen_lambda_136(isProcessing, false)
                        BulkDuesManageScreen_lambda_133(updateMode, null)
                    })
                }
            }
        },
        enabled = !isProcessing.value
    ) { Text(if (isProcessing.value) "İşleniyor..." else "Onayla") }
}

@Composable
internal fun dismissDialogButton(
    isProcessing: MutableState<Boolean>,
    showUpdateConfirm: MutableState<String?>
) {
    // Cancel is disabled while a write is running, so the dialog cannot be dismissed before a
    // callback arrives.
    TextButton(
        onClick = { BulkDuesManageScreen_lambda_133(showUpdateConfirm, null) },
        enabled = !isProcessing.value
    ) { Text("İptal") }
}

@Composable
internal fun topBarContent(
    onBack: () -> Unit
) {
    ScreenTopBar("Aidatları Yönet", onBack)
}

@Composable
private fun BulkDuesManageScreen_lambda_221(
    selectedYear: String,
    availableYears: List<DueRecord>,
    allDues: MutableList<DueRecord>,
    apartments: List<Apartment>,
    filteredDues: List<DueRecord>,
    showYearPicker: Boolean,
    isProcessing: MutableState<Boolean>,
    updateMode: MutableState<String>,
    blocks: List<Block>,
    updateResult: MutableState<String?>,
    dues: SnapshotStateList<DueRecord>,
    selectedBlockFilter: MutableState<String?>,
    updateAmount: MutableState<String>,
    showUpdateConfirm: MutableState<String?>,
    showYearPickerState: MutableState<Boolean>,
    it: PaddingValues
) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(it)
            .padding(horizontal = 16.dp),
        contentPadding = PaddingValues(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        BulkDuesManageScreen_lambda_221_lambda_220_lambda_219(availableYears, selectedYear, isProcessing, updateMode, blocks, updateResult, dues, allDues, apartments, filteredDues, selectedBlockFilter, showYearPicker, updateAmount, showUpdateConfirm, showYearPickerState, this)
    }
}
