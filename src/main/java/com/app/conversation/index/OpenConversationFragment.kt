/*
 * Builds the form for creating or editing an open conversation: title, intro, type, join rule and
 * a square avatar. The chosen type and any existing group live in a view model shared with the
 * host activity. Observers copy an existing group into the fields and switch the right button from
 * moving to the next screen to saving in place. An avatar passes through three steps in order: the
 * media picker returns a path, UCrop crops it to 1:1, then the cropped file is uploaded and
 * avatarUrl takes the returned URL.
 */
package com.app.conversation.index

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.app.conversation.R
import com.app.conversation.constant.ConstantValue
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.RequestState
import com.app.conversation.media.SelectMediaActivity
import com.app.conversation.ossuploader.OssUploadHelper
import com.app.conversation.utils.FileUtils
import com.app.conversation.utils.FyLog
import com.app.conversation.utils.ToastUtil
import com.app.conversation.utils.loadUserAvatar
import com.app.conversation.view.loadingdialog.LoadingDialog
import com.yalantis.ucrop.UCrop
import java.io.File
import kotlinx.android.synthetic.main.open_conversation_fragment.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.viewmodel.ext.android.sharedViewModel

class OpenConversationFragment : Fragment() {
    /**
     * Tells the media picker's result apart in onActivityResult; the crop result arrives under
     * UCrop.REQUEST_CROP instead.
     */
    private val REQUEST_PHOTO = 17

    companion object {
        fun newInstance() = OpenConversationFragment()
    }

    /**
     * Scoped to the host activity, so chooseType and groupBean keep their values when this
     * fragment's view is recreated.
     */
    internal val viewModel: OpenConversationViewModel by sharedViewModel()
    /**
     * Built lazily on first use, so it needs an attached context at that point.
     */
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog(requireContext()) }
    /**
     * Assigned in onViewCreated, before any click can start an upload.
     */
    private lateinit var ossUploadHelper: OssUploadHelper

    /**
     * Empty until an existing group supplies its avatar or an upload succeeds; both the next-step
     * and save actions send whatever it holds at click time, so clicking before an upload finishes
     * sends the earlier value.
     */
    var avatarUrl = ""
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.open_conversation_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ossUploadHelper = OssUploadHelper()
        // Runs before the observers below; LiveData delivers stored values only once the view is
        // started, so the groupBean observer overrides these defaults afterwards.
        initView()

        viewModel.chooseType.observe(viewLifecycleOwner, Observer {
            requireView().text_select_type.text = it.name
        })
        // Editing an existing group: fill in its data and turn the right button into "save"
        viewModel.groupBean.observe(viewLifecycleOwner, Observer { info ->
            avatarUrl = info.avatar ?: ""
            requireView().iv_avatar.loadUserAvatar(avatarUrl)

            requireView().edit_title.setText(info.gname)
            requireView().edit_intro.setText(info.info)

            // Types hold numeric values while dtype is a string, so the match goes through
            // toString: a value of 3 matches a dtype of "3". With no match, chooseType stays as it
            // was.
            viewModel.conversationTypeList.firstOrNull { it.value.toString() == info.dtype }?.let {
                viewModel.chooseType.value = it
            }
            // Any alevel other than GROUP_JOIN_NO_LIMIT leaves the "everybody" option unchecked.
            requireView().radio_everybody.isChecked = info.alevel == ConstantValue.GROUP_JOIN_NO_LIMIT
            requireView().text_right.text = getString(R.string.text_save)
            // Replaces the next-step listener set in initView, so an edited group is saved here
            // instead of going on to the create screen.
            requireView().text_right.setOnClickListener {
                if (requireView().edit_title.text.isEmpty()) {
                    ToastUtil.showDef(getString(R.string.tips_name_cannot_empty))
                    return@setOnClickListener
                }
                // A missing gid is sent as "" and a missing type as 0.
                viewModel.updateConversation(
                    viewModel.groupBean.value?.gid ?: "",
                    requireView().edit_title.text.toString(),
                    avatarUrl,
                    viewModel.chooseType.value?.value ?: 0,
                    if (requireView().radio_everybody.isChecked) ConstantValue.GROUP_JOIN_NO_LIMIT else ConstantValue.GROUP_JOIN_LIMIT,
                    requireView().edit_intro.text.toString()
                )
            }
        })
        viewModel.updateGroupResult.observe(viewLifecycleOwner, Observer {
            // Success closes the whole activity, not just this fragment; an error only hides the
            // dialog.
            when(it.status) {
                RequestState.Status.Loading -> loadingDialog.show()
                RequestState.Status.Success -> {
                    loadingDialog.dismiss()
                    activity?.finish()
                }
                RequestState.Status.Error -> loadingDialog.dismiss()
            }
        })
        // Opens the type picker by itself only while no type has been chosen, for example on first
        // entry; a recreated view with a type already set skips it.
        if (viewModel.chooseType.value == null) {
            childFragmentManager.beginTransaction().add(com.app.conversation.R.id.root_view, ChooseConversationTypeFragment())
                .commit()
        }
    }

    private fun initView() {
        // The title depends on whether groupBean already holds a group at this moment, not on
        // later updates.
        requireView().text_title.text =
            if (viewModel.groupBean.value == null) getString(R.string.title_creat_open_conversation)
            else getString(R.string.conversation_edit)
        requireView().text_choose_photo.setOnClickListener {
            startActivityForResult(
                SelectMediaActivity.getIntent(requireContext(), SelectMediaActivity.TYPE_SELECT_PHOTO, 1),
                REQUEST_PHOTO
            )
        }
        // Default join rule; the groupBean observer may uncheck it.
        requireView().radio_everybody.isChecked = true
        requireView().text_select_type.setOnClickListener {
            childFragmentManager.beginTransaction().add(com.app.conversation.R.id.root_view, ChooseConversationTypeFragment())
                .commit()
        }
        requireView().text_right.text = getString(R.string.text_next_step)
        requireView().text_right.visibility = View.VISIBLE
        requireView().text_right.setOnClickListener {

            if (requireView().edit_title.text.isEmpty()) {
                ToastUtil.showDef(getString(R.string.tips_name_cannot_empty))
                return@setOnClickListener
            }
            // Carries the current form state to the create screen, including avatarUrl, which may
            // still be empty.
            val action = OpenConversationFragmentDirections.actionOpenConversationFragmentToCreateOpenConversationFragment(
                avatarUrl,
                viewModel.chooseType.value?.value ?: 0,
                requireView().edit_title.text.toString(),
                requireView().edit_intro.text.toString(),
                if (requireView().radio_everybody.isChecked) ConstantValue.GROUP_JOIN_NO_LIMIT else ConstantValue.GROUP_JOIN_LIMIT,
            )
            findNavController().navigate(action)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both requests.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PHOTO) {
                data?.let {
                    val result =
                        it.getStringArrayListExtra(ParamsKey.select_result) ?: return@let
                    if (result.isNotEmpty()) {
                        cropPhoto(result.first())
                    }
                }
            } else if (requestCode == UCrop.REQUEST_CROP && data != null) {
                UCrop.getOutput(data)?.let { uri ->
                    uri.path?.let {
                        FyLog.d("tag", "图片已保存至$it")
                        uploadAvatar(it)
                        // Shows the local file at once, before the upload has finished.
                        requireView().iv_avatar.loadUserAvatar("file://$it")
                    }
                }
            }
        }
    }


    private fun cropPhoto(filePath: String) {
        val file = File(filePath)
        if (!file.exists()) {
            FyLog.e("tag", "file is not exist")
            return
        }
        val defFileSavePath = FileUtils.getImageFileSavePath()
        // From Android N on, the source is a content Uri from the FileProvider registered under
        // packageName + ".fileprovider"; older versions use a plain file Uri.
        val resultUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                requireContext(),
                requireContext().packageName + ".fileprovider",
                file
            )
        } else {
            Uri.fromFile(file)
        }
        val crop = UCrop.of(resultUri, Uri.fromFile(File(defFileSavePath)))
            .withAspectRatio(
                1F,
                1F
            )
        // Started with this fragment, so the cropped result comes back to this fragment's
        // onActivityResult.
        crop.start(requireContext(), this)
    }

    private fun uploadAvatar(localPath: String) {
        val file = File(localPath)
        // A missing file skips the upload without any message.
        if (!file.exists()) return
        ossUploadHelper.upload(localPath, object : OssUploadHelper.OnUploadFileListener {
            override fun uploadSuccess(url: String) {
                // Only stores the URL; the preview was already set from the local file.
                avatarUrl = url
            }

            override fun uploadFailed(msg: String?) {
                // Posts the toast to the main thread whatever thread the callback runs on; it is
                // dropped if the fragment's lifecycle has already ended.
                lifecycleScope.launch(Dispatchers.Main) {
                    ToastUtil.showDef("图片上传失败，请检查网络")
                }

            }

            override fun uploadProgress(currentSize: Long, totalSize: Long) {
            }

        })
    }
}
