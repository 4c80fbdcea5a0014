/*
 * Shows a user's profile for editing, lets the user pick and crop a new avatar, and hands the
 * edited profile to a view model shared with the host activity. The profile arrives as a
 * Parcelable in the arguments and is read once into userInfo, which every listener then changes in
 * place. Picking a photo starts an activity for a result, the chosen file is cropped to a square
 * by UCrop, and the cropped local path is stored as the avatar. On submit, a local avatar file is
 * uploaded first and replaced by the returned URL, and only then are the text fields copied in and
 * the profile posted.
 */
package com.app.conversation.index

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.app.conversation.R
import com.app.conversation.bean.UserInfoBean
import com.app.conversation.constant.ConstantValue
import com.app.conversation.constant.ParamsKey
import com.app.conversation.media.SelectMediaActivity
import com.app.conversation.ossuploader.OssUploadHelper
import com.app.conversation.utils.DateUtil
import com.app.conversation.utils.FileUtils
import com.app.conversation.utils.FyLog
import com.app.conversation.utils.ToastUtil
import com.app.conversation.utils.loadUserAvatar
import com.app.conversation.view.dialog.DatePickerFragment
import com.app.conversation.viewmodel.PersonInfoViewModel
import com.yalantis.ucrop.UCrop
import kotlinx.android.synthetic.main.fragment_personinfo.*
import org.koin.android.viewmodel.ext.android.sharedViewModel
import java.io.File

class PersonInfoEditFragment : Fragment(R.layout.fragment_personinfo) {

    /**
     * Koin's sharedViewModel scopes this to the host activity, so whatever observes userInfo there
     * receives the posted profile.
     */
    private val personInfoViewModel by sharedViewModel<PersonInfoViewModel>()

    /**
     * Created in onViewCreated before initView, so the submit listener can use it without hitting
     * the lateinit exception.
     */
    private lateinit var ossUploadHelper: OssUploadHelper

    /**
     * Falls back to an empty bean when no arguments were set, so the fields start blank instead of
     * failing.
     */
    val userInfo: UserInfoBean by lazy {
        arguments?.getParcelable<UserInfoBean>(ParamsKey.userInfo) ?: UserInfoBean()
    }

    /**
     * Tags the photo selection request so onActivityResult can tell it apart from
     * UCrop.REQUEST_CROP.
     */
    val requestImageCode = 0x11

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ossUploadHelper = OssUploadHelper()
        initView()
    }

    /**
     * Text fields are copied only here, at post time, while birthday, sex and avatar are written
     * to userInfo as soon as they are chosen. postValue can be called from any thread, so this
     * works from an upload callback too.
     */
    fun postUserInfo() {
        userInfo.nickname = edit_name.text.toString()
        userInfo.job = edit_job.text.toString()
        userInfo.about = edit_introduction.text.toString()
        personInfoViewModel.userInfo.postValue(userInfo)
    }

    private fun initView() {
        text_right.text = getString(R.string.text_submit)
        text_right.setOnClickListener {
            // An empty nickname only shows a toast; nothing is uploaded or posted.
            if (TextUtils.isEmpty(edit_name.text)) {
                ToastUtil.showDef(getString(R.string.tips_set_nickname))
            } else {
                // A null avatar becomes an empty string so that File can be built from it.
                val filePath =
                    userInfo.avatar ?: ""
                // Null or empty avatar is saved as an empty string and the profile is posted at
                // once.
                if (TextUtils.isEmpty(userInfo.avatar)) {
                    userInfo.avatar = ""
                    postUserInfo()
                } else {
                    // A local file path means a newly cropped avatar that still has to be uploaded
                    val file = File(filePath)
                    if (file.exists()) {
                        ossUploadHelper.upload(
                            filePath,
                            object : OssUploadHelper.OnUploadFileListener {
                                override fun uploadProgress(currentSize: Long, totalSize: Long) {
                                }

                                // On failure nothing is posted and the avatar keeps its local
                                // path, so pressing submit again retries the upload.
                                override fun uploadFailed(msg: String?) {
                                    ToastUtil.showDef("图片上传失败，请检查网络")
                                }

                                override fun uploadSuccess(url: String) {
                                    userInfo.avatar = url
                                    postUserInfo()
                                }
                            })
                    } else {
                        // The avatar is not an existing file, for example a URL from the incoming
                        // profile, so it is posted unchanged.
                        postUserInfo()
                    }
                }
            }
        }
        iv_avatar.setOnClickListener {
            startActivityForResult(
                SelectMediaActivity.getIntent(
                    requireActivity(),
                    SelectMediaActivity.TYPE_SELECT_PHOTO,
                    1
                ), requestImageCode
            )
        }
        text_birthday.setOnClickListener {
            // The current birthday string is passed in, and the picked time in milliseconds comes
            // back formatted, e.g. 2000-01-31, then copied from the label into userInfo.
            DatePickerFragment(
                object : DatePickerFragment.OnDateSetListener {
                    override fun onDateSet(time: Long) {
                        text_birthday.text = DateUtil.format("yyyy-MM-dd", time)
                        userInfo.birthday = text_birthday.text.toString()
                    }
                }, userInfo.birthday
            )
                .show(childFragmentManager, "datePicker")
        }
        text_sex.setOnClickListener {
            androidx.appcompat.app.AlertDialog.Builder(requireContext())
                .setItems(R.array.sex, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, which: Int) {
                        val sex = resources.getStringArray(R.array.sex)
                        text_sex.text = sex[which]
                        // Index 0 maps to MALE and every other index to FEMALE, so the order of
                        // R.array.sex must match this mapping.
                        if (which == 0) {
                            userInfo.msex = ConstantValue.MALE
                        } else {
                            userInfo.msex = ConstantValue.FEMALE
                        }
                    }
                })
                .show()
        }
        iv_avatar.loadUserAvatar(userInfo.avatar)
        edit_name.setText(userInfo.nickname)
        edit_introduction.setText(userInfo.about)
        edit_job.setText(userInfo.job)
        // Any msex value other than MALE or FEMALE leaves the label blank.
        text_sex.text = when (userInfo.msex) {
            ConstantValue.MALE -> getString(R.string.male)
            ConstantValue.FEMALE -> getString(R.string.female)
            else -> ""
        }
        text_birthday.text = userInfo.birthday
    }

    companion object {

        /**
         * Keeping the bean in the arguments Bundle lets the fragment read it again after it is
         * recreated, because userInfo reads it from there.
         */
        fun newInstance(userInfoBean: UserInfoBean): PersonInfoEditFragment {
            val fragment = PersonInfoEditFragment()
            val bundle = Bundle()
            bundle.putParcelable(ParamsKey.userInfo, userInfoBean)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestImageCode) {
                if (data != null) {
                    // Only the first selected path is used, and a missing list ends handling
                    // silently.
                    val dataList =
                        data.getStringArrayListExtra(ParamsKey.select_result) ?: return
                    if (dataList.isNotEmpty()) {
                        cropPhoto(dataList.first())
                    }
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                if (data != null) {
                    val resultUri = UCrop.getOutput(data) ?: return
                    val path = resultUri.path ?: return
                    FyLog.d("tag", "图片已保存至" + path)
                    // Storing a local path here is what makes submit see an existing file and
                    // upload it.
                    userInfo.avatar = path
                    iv_avatar.loadUserAvatar("file://$path")
                }
            }
        }
    }

    private fun cropPhoto(filePath: String) {
        val src = File(filePath)
        // A selected path that no longer exists is logged and the crop is skipped.
        if (!src.exists()) {
            FyLog.e("tag", "file is not exist")
            return
        }
        val path = FileUtils.getImageFileSavePath()
        // From Android N onward a raw file Uri cannot be handed to another component, so a
        // FileProvider content Uri is used; its authority has to match a provider declared with
        // packageName + ".fileprovider".
        val imageUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                requireContext(),
                requireContext().packageName + ".fileprovider",
                src
            )
        } else {
            Uri.fromFile(src)
        }
        // The 1:1 ratio forces a square avatar, and starting from this fragment sends the result
        // to its onActivityResult with UCrop.REQUEST_CROP.
        UCrop.of(
            imageUri,
            Uri.fromFile(File(path))
        ).withAspectRatio(1f, 1f).start(requireContext(), this)
    }
}
