/*
 * Plain friend-request screen. It receives puid, source type and source id as arguments. On a
 * button tap it sends them, with the typed message, to ContactsViewModel.addFriend. It then
 * follows addFriendResult: loading shows a dialog, an error hides it, and success shows a toast,
 * hides the dialog and finishes the host activity with RESULT_OK.
 */
package com.app.conversation.index

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.app.conversation.R
import com.app.conversation.constant.ConstantValue
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.RequestState
import com.app.conversation.utils.ToastUtil
import com.app.conversation.view.loadingdialog.LoadingDialog
import org.koin.android.viewmodel.ext.android.viewModel

class AddFriendFragment : Fragment(R.layout.fragment_add_friend) {
    val viewModel: ContactsViewModel by viewModel()
    /**
     * Lazy, so requireContext runs only once the fragment is attached, at the first show or
     * dismiss.
     */
    val loadingDialog by lazy { LoadingDialog(requireContext()) }
    companion object {
        fun newInstance(puid: String,fromType : Int,fromId : String): AddFriendFragment {
            val fragment = AddFriendFragment()
            val bundle = Bundle()
            bundle.putString(ParamsKey.puid, puid)
            bundle.putInt(ParamsKey.mtype,fromType)
            bundle.putString(ParamsKey.mfrom,fromId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner, so the observer stops with the view and is registered again
        // when the view is recreated.
        viewModel.addFriendResult.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                RequestState.Status.Success -> {
                    ToastUtil.showDef(getString(R.string.friend_request_sended))
                    loadingDialog.dismiss()
                    activity?.apply {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
                RequestState.Status.Loading -> {
                    loadingDialog.show()
                }
                // An error only closes the dialog and shows no message from here.
                RequestState.Status.Error -> {
                    loadingDialog.dismiss()
                }
                else -> {}
            }
        })
        requireView().findViewById<Button>(R.id.btn_add).setOnClickListener {
            // A null bundle makes the tap do nothing, although newInstance always sets one.
            arguments?.let { bundle ->
                viewModel.addFriend(bundle.getString(ParamsKey.puid) ?: "",
                        bundle.getInt(ParamsKey.mtype,ConstantValue.ADD_FRIEND_BY_CARD),
                        bundle.getString(ParamsKey.mfrom)?:"",
                        requireView().findViewById<EditText>(R.id.edit_content).text.toString())
            }
        }
    }
}
