/*
 * Shows a fixed list of report reasons as single-choice checkboxes and submits the chosen reason's
 * type, with optional free text, through SocialViewModel.report. Clicking a row clears every
 * selected flag and then sets the clicked one, and report() will not submit until some reason is
 * selected. The states of reportResult drive the loading dialog, and success shows a toast and
 * finishes the host activity. The target id and report type come from arguments that newInstance
 * writes under theme_id and rtype.
 */
package com.app.conversation.index

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView

import com.app.conversation.R
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.RequestState
import com.app.conversation.utils.getDivider
import com.app.conversation.view.loadingdialog.LoadingDialog
import com.app.conversation.viewmodel.SocialViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class UserReportFragment :Fragment(R.layout.fragment_user_report){
    /**
     * Read from the theme_id key that newInstance writes, and empty if no arguments were set.
     */
    val uid: String by lazy {
        arguments?.getString(ParamsKey.theme_id) ?: ""
    }

    /**
     * Becomes 0 when arguments are missing, which matches the rtype default in newInstance.
     */
    private val rType: Int by lazy {
        arguments?.getInt(ParamsKey.rtype) ?: 0
    }

    /**
     * Created lazily on the first Loading state. It calls requireContext, so it must first be
     * touched while the fragment is attached.
     */
    val loadingDialog by lazy {
        LoadingDialog(requireContext())
    }

    val socialViewModel by viewModels<SocialViewModel>()

    private lateinit var reportAdapter: ReportAdapter
    /**
     * The type, not the text, is what report() sends. The first five entries use types 1 to 5 and
     * the last uses 0.
     */
    private val reasonList = mutableListOf<ReportBO>().apply {
        add(ReportBO(1,"散布谣言"))
        add(ReportBO(2,"谩骂诽谤"))
        add(ReportBO(3,"色情信息"))
        add(ReportBO(4,"违法言论"))
        add(ReportBO(5,"涉嫌诈骗"))
        add(ReportBO(0,"其他"))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        reportAdapter = ReportAdapter(reasonList)
        requireView().findViewById<RecyclerView>(R.id.mReportReasonList).apply {
            adapter = reportAdapter
            addItemDecoration(requireContext().getDivider())
        }
        // Clicking row i leaves only reasonList[i] selected. For example, clicking the third row
        // sets index 2, and the full refresh rebinds every row so a previously checked box shows
        // unchecked.
        reportAdapter.setOnItemClickListener { baseQuickAdapter, view, i ->
            reasonList.forEach {
                it.selected = false
            }
            reasonList[i].selected = true
            reportAdapter.notifyDataSetChanged()
        }

        requireView().findViewById<Button>(R.id.btn_report).setOnClickListener {
            report()
        }

        // Tied to the view lifecycle, so no updates reach this fragment after its view is
        // destroyed.
        socialViewModel.reportResult.observe(viewLifecycleOwner){
            when(it.status){
                RequestState.Status.Loading -> {
                    loadingDialog.show()
                }
                // An error only closes the dialog, and the chosen reason stays selected for
                // another try.
                RequestState.Status.Error -> {
                    loadingDialog.dismiss()
                }
                RequestState.Status.Success -> {
                    loadingDialog.dismiss()
                    Toast.makeText(requireContext(),"举报成功",Toast.LENGTH_SHORT).show()
                    // Finishes the whole host activity, not just this fragment.
                    activity?.finish()
                }
            }
        }
    }

    private fun report(){
        // The click handler keeps at most one item selected, so the first match is the only one.
        val checkedItem = reasonList.firstOrNull {
            it.selected
        }
        if (checkedItem == null) {
            Toast.makeText(requireContext(),"请选择举报原因",Toast.LENGTH_SHORT).show()
            return
        }
        // The text may be empty and is sent as typed.
        val reason = requireView().findViewById<EditText>(R.id.et_report_reason)

        socialViewModel.report(uid,rType,checkedItem.type,reason.text.toString())

    }

    companion object {
        fun newInstance(uid: String, rtype: Int = 0) =
            UserReportFragment().apply {
                arguments = Bundle().apply {
                    putString(ParamsKey.theme_id, uid)
                    putInt(ParamsKey.rtype, rtype)
                }
            }
    }

    /**
     * An inner class built over reasonList, whose selected flags and texts convert renders.
     */
    inner class ReportAdapter(list : MutableList<ReportBO>) : BaseQuickAdapter<ReportBO, BaseViewHolder> (R.layout.list_item_check,list){

        /**
         * A null item skips binding. Both the checked state and the label go on the same cb_check
         * view.
         */
        override fun convert(helper: BaseViewHolder?, item: ReportBO?) {
            item?.let {
                helper?.setChecked(R.id.cb_check,it.selected)
                helper?.setText(R.id.cb_check,it.text)
            }
        }
    }
}
