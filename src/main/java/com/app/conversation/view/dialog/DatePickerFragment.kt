package com.app.conversation.view.dialog

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Picks a birthday; starts at [birthday] (yyyy-MM-dd) when it parses, else today, and hands back
 * the picked day's time in milliseconds.
 */
class DatePickerFragment(private val listener: OnDateSetListener, private val birthday: String?) : DialogFragment() {
    interface OnDateSetListener {
        fun onDateSet(time: Long)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val calendar = Calendar.getInstance()
        runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(birthday ?: "") }
            .getOrNull()?.let { calendar.time = it }
        return DatePickerDialog(requireContext(), { _, year, month, day ->
            calendar.set(year, month, day)
            listener.onDateSet(calendar.timeInMillis)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
    }
}
