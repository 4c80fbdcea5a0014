/*
 * Lists the user's footprints in a paged RecyclerView. Tapping an item opens ChatActivity for its
 * gid, and deleting one shows the loading dialog and asks the view model to delete it. Page data
 * arrives from footPrintFlow, collected in lifecycleScope and handed to the adapter with
 * submitData. deleteResult then dismisses the dialog and, when true, refreshes the adapter so the
 * removed entry disappears.
 */
package com.app.conversation.index

import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.conversation.R
import com.app.conversation.adapter.MyFootPrintAdapter
import com.app.conversation.adapter.OnItemClickListener
import com.app.conversation.base.BaseActivity
import com.app.conversation.bean.FootPrintBean
import com.app.conversation.utils.getDivider
import com.app.conversation.view.loadingdialog.LoadingDialog
import com.app.conversation.viewmodel.MyFootPrintViewModel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class MyFootPrintActivity : BaseActivity() {

    /**
     * Created with the activity so the click listener, the flow collector and the delete observer
     * all work on the same adapter.
     */
    val footPrintAdapter = MyFootPrintAdapter()

    val viewModel by viewModels<MyFootPrintViewModel>()
    val loadingDialog by lazy { LoadingDialog(this@MyFootPrintActivity) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_footprint)
        initView()
    }
    private fun initView() {
        findViewById<TextView>(R.id.text_title).text = getString(R.string.title_my_footprint)

        footPrintAdapter.setOnItemClickListener(object : OnItemClickListener<FootPrintBean> {
            override fun onItemClick(data: FootPrintBean) {
                ChatActivity.launch(this@MyFootPrintActivity, data.gid)
            }

            // The dialog stays up until deleteResult emits, one show per delete request.
            override fun onDelete(data: FootPrintBean) {
                loadingDialog.show()
                viewModel.deleteFootPrint(data)
            }

        })
        // Asks the adapter to reload; the pages it shows still come through the footPrintFlow
        // collection below.
        footPrintAdapter.refresh()
        findViewById<RecyclerView>(R.id.list_data).run {
            this.layoutManager = LinearLayoutManager(this@MyFootPrintActivity)
            this.adapter = footPrintAdapter
            this.addItemDecoration(context.getDivider())
        }

        // Collection lasts until lifecycleScope is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            viewModel.footPrintFlow.collect {
                footPrintAdapter.submitData(it)
            }
        }
        // Observed with the activity as owner, so results only arrive while it is at least
        // started.
        viewModel.deleteResult.observe(this, Observer {
            loadingDialog.dismiss()
            // On false the dialog still closes but the list is left as it was.
            if (it) {
                footPrintAdapter.refresh()
            }
        })
    }
}
