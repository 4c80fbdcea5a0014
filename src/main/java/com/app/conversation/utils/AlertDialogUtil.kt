/*
 * Builds and shows modal AlertDialogs from inflated custom layouts: a free-text input, a money
 * input limited to 1–10000, and yes/no confirmations. Every method follows the same order: inflate
 * the layout, wire the cancel and confirm TextViews, then create and show the dialog. Because of
 * that order, the click listeners reach the dialog through a local variable that is only assigned
 * after they are attached. The input dialogs also focus the EditText and post a keyboard request
 * so it runs after show(). Results go back only through the confirm callback, and cancelling calls
 * nothing.
 */
package com.app.conversation.utils

import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.app.conversation.R

object AlertDialogUtil {

    fun showEditDialog(context: Context, titleStr: String?, confirm: (txt: String) -> Unit) {
        // Stays null while the listeners are attached but is assigned before show(), so by the
        // time a button can be tapped the dismiss call reaches the real dialog.
        var dialog: AlertDialog? = null
        var view = LayoutInflater.from(context).inflate(R.layout.layout_edit_dialog, null)
        view.findViewById<TextView>(R.id.text_cancel)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog?.dismiss()
                }
            })
        val textConfirmView = view.findViewById<TextView>(R.id.text_confirm);
        val textTitleView = view.findViewById<TextView>(R.id.tv_title);
        // A null or empty title hides the title row entirely instead of leaving a blank gap.
        if (titleStr.isNullOrEmpty().not()) {
            textTitleView.visibility = View.VISIBLE;
        } else {
            textTitleView.visibility = View.GONE;
        }
        textTitleView.text = titleStr;

        val editTxt = view.findViewById<EditText>(R.id.edit_content);
        editTxt.requestFocus();
        textConfirmView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Dismisses first, then hands over the raw text without trimming or validation, so
                // an empty string can reach the callback.
                dialog?.dismiss()
                confirm(editTxt.text.toString())
            }
        })
        dialog = AlertDialog.Builder(context)
            .setView(view)
            .create()
        dialog?.show()
        // Posted instead of called directly so the keyboard request runs after show() has attached
        // the view to a window.
        view.post(object : Runnable {
            override fun run() {
                SoftUtil.showSoftKeyborad(context, view)
            }
        })
    }

    fun showEditMoneyDialog(context: Context, num: String?, confirm: (txt: String) -> Unit) {
        var dialog: AlertDialog? = null
        var view = LayoutInflater.from(context).inflate(R.layout.layout_edit_money, null)
        view.findViewById<TextView>(R.id.text_cancel)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog?.dismiss()
                }
            })
        val textConfirmView = view.findViewById<TextView>(R.id.text_confirm);
        val textTipsMin = view.findViewById<TextView>(R.id.tips_min);
        val editTxt = view.findViewById<EditText>(R.id.edit_money);
        editTxt.requestFocus();
        // Added before the prefill below, so setText on an initial value also runs this check and
        // sets the button state. Until any text change happens, the confirm button keeps whatever
        // enabled state the layout gives it.
        editTxt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // A null Editable falls back to 0, which is below the minimum. Example: "0.5" or
                // "10001" shows the tip and disables confirm, while "1" and "10000" are both
                // accepted because the bounds are inclusive.
                val money = s?.toString()?.toFloatValue() ?: 0f;
                if (money < 1.toFloat() || money > 10000.toFloat()) {
                    textTipsMin.visibility = View.VISIBLE;
                    textConfirmView.isEnabled = false;
                } else {
                    textTipsMin.visibility = View.INVISIBLE;
                    textConfirmView.isEnabled = true;
                }
            }

        })
        // Only a non-empty value greater than zero is prefilled, and the cursor is then moved to
        // its end.
        if (num.isNullOrEmpty().not() && num!!.toFloatValue() > 0) {
            editTxt.setText(num);
            editTxt.setSelection(num.length);
        }
        textConfirmView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog?.dismiss()
                // The callback fires only when the text differs from the prefilled string,
                // compared as text. With num "100", entering "100" again calls nothing, but
                // "100.0" does.
                if (editTxt.text.toString() != num) {
                    confirm(editTxt.text.toString())
                }
            }
        })
        dialog = AlertDialog.Builder(context)
            .setView(view)
            .create()
        dialog?.show()
        view.post(object : Runnable {
            override fun run() {
                SoftUtil.showSoftKeyborad(context, view)
            }
        })
    }

    fun showConfirmDelFriendDialog(context: Context, confirm: () -> Unit) {
        var dialog: AlertDialog? = null
        // Keeps the layout's own message and button texts. The callback runs before dismissal, so
        // if it throws, the dialog stays open.
        var view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_del, null)
        view.findViewById<TextView>(R.id.text_confirm)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    confirm()
                    dialog?.dismiss()
                }
            })
        view.findViewById<TextView>(R.id.text_cancel)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog?.dismiss()
                }
            })
        dialog = AlertDialog.Builder(context)
            .setView(view)
            .create()
        dialog?.show()
    }

    /**
     * 通用确认对话框，可自定义确认和取消按钮文字
     */
    @JvmStatic
    fun showConfirmDialog(
        context: Context,
        content: String,
        confirmTxt: String? = null,
        cancelTxt: String? = null,
        confirm: () -> Unit
    ) {
        var dialog: AlertDialog? = null
        // Shares the delete layout but replaces its message with content.
        var view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_del, null)
        view.findViewById<TextView>(R.id.tips_del)
            .setText(content)
        val confirmView = view.findViewById<TextView>(R.id.text_confirm)
        // A null or empty label leaves the layout's default button text in place, and the same
        // rule applies to the cancel label.
        if (confirmTxt?.isNotEmpty() == true) {
            confirmView.text = confirmTxt;
        }

        confirmView
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    confirm()
                    dialog?.dismiss()
                }
            })
        val cancelView = view.findViewById<TextView>(R.id.text_cancel);
        if (cancelTxt?.isNotEmpty() == true) {
            cancelView.text = cancelTxt;
        }

        cancelView
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog?.dismiss()
                }
            })
        dialog = AlertDialog.Builder(context)
            .setView(view)
            .create()
        dialog?.show()
    }
}
