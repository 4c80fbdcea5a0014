/*
 * Shows the wallet screen: a balance header, a paged list of cash records, and a withdraw button
 * that opens the withdraw screen with the wallet data. When the view is created, it styles the
 * header and connects the list to a paging adapter fed by the view model's record flow. It also
 * observes the wallet LiveData for the balance and then asks for the wallet. Each adapter
 * load-state change posts the item count into billCount, whose observer swaps the list for the
 * empty layout when the count is zero.
 */
package com.app.conversation.index

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.paging.CombinedLoadStates
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.conversation.R
import com.app.conversation.adapter.CashRecordAdapter
import com.app.conversation.utils.getDivider
import com.app.conversation.utils.getStatusBarHeight
import com.app.conversation.utils.toMoneyFormat
import com.app.conversation.viewmodel.CashViewModel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class CashFragment : Fragment(R.layout.fragment_cash) {
    /**
     * Scoped to the hosting activity, so other fragments of that activity share this instance and
     * its wallet data.
     */
    val cashViewModel: CashViewModel by activityViewModels()

    /**
     * Holds the adapter's item count after each load-state change; postValue hands the value to
     * observers on the main thread.
     */
    private val billCount = MutableLiveData<Int>()

    val adapter by lazy {
        CashRecordAdapter()
    }

    // One listener on the adapter, which outlives the view: a recreated view puts it back once.
    private val billCountListener: (CombinedLoadStates) -> Unit = { billCount.postValue(adapter.itemCount) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.layout_head_view).setPadding(0, requireContext().getStatusBarHeight(), 0, 0)

        requireView().findViewById<ImageButton>(R.id.ic_back).setImageResource(R.drawable.ic_back)
        requireView().findViewById<TextView>(R.id.text_title).text = getString(R.string.title_cash)
        requireView().findViewById<TextView>(R.id.text_title).setTextColor(Color.WHITE)

        requireView().findViewById<TextView>(R.id.text_right).text = getString(R.string.text_withdraw)
        requireView().findViewById<TextView>(R.id.text_right).setTextColor(Color.WHITE)

        requireView().findViewById<View>(R.id.divider_bottom).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.text_right).setOnClickListener {
            // With no wallet loaded, the withdraw screen gets cash 0, isBind false and an empty
            // avatar; isBind is true only when ali_uid is non-empty.
            CashFragmentDirections.actionCashFragmentToWithdrawFragment(cashViewModel.walletLiveData.value?.amount ?: 0, cashViewModel.walletLiveData.value?.ali_uid?.isNotEmpty() ?: false, cashViewModel.walletLiveData.value?.ali_avatar ?: "").apply{
                findNavController().navigate(this)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.list_bills).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.list_bills).addItemDecoration(
            requireContext().getDivider()
        )
        requireView().findViewById<RecyclerView>(R.id.list_bills).adapter = adapter
        // Collection is tied to the view lifecycle, so it stops when the view is destroyed, and
        // each new view starts a fresh collector.
        viewLifecycleOwner.lifecycleScope.launch {
            cashViewModel.cashRecordFlow.collect {
                adapter.submitData(it)
            }
        }
        cashViewModel.walletLiveData.observe(viewLifecycleOwner) {
            // A null wallet leaves the amount text as it was.
            if (it != null) {
                requireView().findViewById<TextView>(R.id.text_amount).text =
                    it.amount.toMoneyFormat()
            }
        }
        // Called after the observer is registered, so the fetched wallet reaches the balance text.
        cashViewModel.getMyWallet()
        // The lazy adapter is kept across view recreation, so removing first keeps the listener
        // from being registered twice.
        adapter.removeLoadStateListener(billCountListener)
        adapter.addLoadStateListener(billCountListener)
        billCount.observe(viewLifecycleOwner) {
            // For example, a load giving 0 items shows the empty layout, and one giving 3 shows
            // the list.
            showNoData(it <= 0)
        }
    }

    private fun showNoData(nodata: Boolean) {
        if (nodata) {
            requireView().findViewById<RecyclerView>(R.id.list_bills).visibility = View.GONE
            // The ?. skips the empty layout when the inflated view has no view with this id.
            requireView().findViewById<ConstraintLayout>(R.id.layout_empty_wallet)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.list_bills).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.layout_empty_wallet)?.visibility = View.GONE
        }
    }
}
