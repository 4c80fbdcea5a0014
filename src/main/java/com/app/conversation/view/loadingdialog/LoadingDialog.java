/*
 * Shows a modal loading dialog whose LoadingView spins from construction, then can switch to a
 * success or failure animation and close itself. The constructor wires two callback paths. The
 * dialog's show event reaches the LoadingShownListener. The view's animation-end event reaches the
 * OnAnimEndListener and then schedules the auto-dismiss. setSuccess/setFailed store the delay and
 * listener that this end callback later reads. After the delay it dismisses, reports onDismiss and
 * resets the view. Calling show() again restarts the spinner.
 */
package com.app.conversation.view.loadingdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.app.conversation.R;

public class LoadingDialog {
    private LoadingView mLoading;
    private Dialog mDialog;
    private TextView mMessage;

    /**
     * Milliseconds to wait after the result animation ends before auto-dismissing; a negative
     * value leaves the dialog open.
     */
    private int mDelayTime;
    private static final int DEFAULT_DURATION = 800;

    public LoadingDialog(Context context) {
        mDialog = new Dialog(context, R.style.LoadingDialog);
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if(mShownListener != null){
                    mShownListener.onShown();
                }
            }
        });
        mDialog.setContentView(View.inflate(context, R.layout.loading_dialog_layout_dialog, null));
        Window window = mDialog.getWindow();
        if (window != null) {
            // Stretches the dialog window to the full screen width while its height follows the
            // content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mLoading = mDialog.findViewById(R.id.loading);
        // The spinner starts here, before the dialog is shown, so it is already turning when
        // show() is first called.
        mLoading.startLoading();
        mLoading.setOnAnimEndListener(new LoadingView.OnAnimEndListener() {
            @Override
            public void onAnimEnd() {
                if (null != mListener) {
                    mListener.onAnimEnd(LoadingDialog.this);
                }
                // A negative delay stops here, after onAnimEnd has been reported, so neither
                // dismiss, onDismiss nor the reset happens.
                if (mDelayTime < 0) {
                    return;
                }

                // Posted on the view, so it runs on the UI thread. With the default delay, the
                // dialog closes 800 ms after the check or cross finishes; onDismiss is then
                // reported and the view reset for reuse.
                mLoading.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        if (null != mListener) {
                            mListener.onDismiss(LoadingDialog.this);
                        }
                        // 重置Loading状态
                        mLoading.reset();
                    }
                }, mDelayTime);
            }
        });

        mMessage = mDialog.findViewById(R.id.message);
    }

    /** 修改提示文字
     */
    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }

    /**
     * 显示成功
     */
    public void setSuccess(CharSequence msg) {
        setSuccess(msg, null);
    }

    /**
     * 显示成功
     */
    public void setSuccess(CharSequence msg, OnAnimEndListener listener) {
        setSuccess(msg, DEFAULT_DURATION, listener);
    }

    /**
     * 显示成功
     *
     * @param msg       成功提示的文字
     * @param duration  成功提示显示的时长
     * @param listener  成功提示动画执行完成后的回调
     */
    public void setSuccess(CharSequence msg, int duration, OnAnimEndListener listener) {
        // A null or empty message keeps whatever text is already shown.
        if (!TextUtils.isEmpty(msg)) {
            mMessage.setText(msg);
        }

        // The end callback comes on a later animation frame, so the delay and listener assigned
        // below are in place before it reads them.
        mLoading.setSuccess();
        mDelayTime = duration;
        // Replaces any earlier listener; passing null means no callbacks, though the auto-dismiss
        // still happens.
        setOnAnimEndListener(listener);
    }

    /**
     * 显示失败提示
     * @param msg  失败提示的文字
     */
    public void setFailed(CharSequence msg) {
        setFailed(msg, null);
    }

    /**
     * 显示失败提示
     * @param msg     失败提示的文字
     * @param listener  失败提示动画执行完成后的回调
     */
    public void setFailed(CharSequence msg, OnAnimEndListener listener) {
        setFailed(msg, DEFAULT_DURATION, listener);
    }

    /**
     * 显示失败提示
     * @param msg     失败提示的文字
     * @param duration  失败提示显示的时长
     * @param listener  失败提示动画执行完成后的回调
     */
    public void setFailed(CharSequence msg, int duration, OnAnimEndListener listener) {
        if (!TextUtils.isEmpty(msg)) {
            mMessage.setText(msg);
        }
        // Same sequence as setSuccess, but it draws the cross instead of the check.
        mLoading.setFailed();
        mDelayTime = duration;
        setOnAnimEndListener(listener);
    }

    /**
     * 关闭dialog
     */
    public void dismiss() {
        mLoading.stopLoading();
        // Dismissing only while showing makes repeated calls harmless. The spinner is stopped
        // first either way.
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from the window dismissal is printed and swallowed,
                // so the caller continues.
                e.printStackTrace();
            }
        }
    }

    /**
     * 按返回对Dialog消失有交互响应
     *
     * @param cancelable 是否可以相应
     */
    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
    }

    public static LoadingDialog showDialog(Context context, CharSequence message, int delayTime) {

        LoadingDialog loadingDialog = new LoadingDialog(context);
        // The dialog is shown before the text is set. A null or empty message keeps the layout's
        // own text.
        loadingDialog.mDialog.show();
        if (!TextUtils.isEmpty(message)) {
            loadingDialog.setMessage(message);
        }
        return loadingDialog;
    }

    /** 显示加载进度对话框
     */
    public static LoadingDialog showDialog(Context context) {
        return showDialog(context, null, 0);
    }

    /** 显示加载进度对话框
     */
    public static LoadingDialog showDialog(Context context, CharSequence message) {
        return showDialog(context, message, 0);
    }

    private OnAnimEndListener mListener;

    private void setOnAnimEndListener(OnAnimEndListener listener) {
        mListener = listener;
    }

    public interface OnAnimEndListener {
        void onAnimEnd(LoadingDialog loadingDialog);

        void onDismiss(LoadingDialog loadingDialog);
    }

    /**
     * 是否正在展示
     */
    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * 隐藏Dialog
     */
    public void hide() {
        // Unlike dismiss(), this keeps the dialog and does not stop the spinner.
        mDialog.hide();
    }

    /**
     * 开始加载动画并显示Dialog
     */
    public void show() {
        // Restarts the spinner, because dismiss() or the chase animation may have stopped it.
        mLoading.startLoading();
        mDialog.show();
    }

    /**
     * 显示控件监听
     */
    private LoadingShownListener mShownListener;

    public void setShownListener(LoadingShownListener shownListener) {
        // Called from the dialog's OnShowListener each time the window is shown; null disables it.
        mShownListener = shownListener;
    }

    public interface LoadingShownListener {
        void onShown();
    }
}
