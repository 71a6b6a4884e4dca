/*
 * Confirms that a reset e-mail was sent, showing the address from the "email" argument that
 * EmailModifyPasswordActivity sets. Its resend link, coloured by a span over the whole text, asks
 * LoginManager to send the code again to the same address. The resend runs behind a progress
 * dialog that both callbacks dismiss.
 */
package com.yy.pomodoro.activity.account;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.android.independentlogin.LoginManager;
import com.yy.android.independentlogin.callback.BaseCallback;
import com.yy.android.independentlogin.model.BaseResult;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragment;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.util.ToastUtils;

/**
 * 邮件修改成功界面
 * 
 */
public class EmailModifySuccessFragment extends BaseFragment {
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_email_modify_success, container, false);
        TextView emailTextView = (TextView) rootView.findViewById(R.id.tv_email);
        // Requires arguments carrying "email". The value is captured once and reused by every
        // resend tap.
        final String emailAddr = getArguments().getString("email");
        emailTextView.setText(emailAddr);
        TextView resendTextView = (TextView) rootView.findViewById(R.id.tv_resend);
        String resendText = resendTextView.getText().toString();
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(resendText);
        // The span runs from index 0 to the full length of the layout's text, so the entire label
        // takes the resend colour. SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to
        // text inserted at either edge.
        spanBuilder.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.resend_email_text)), 0,
                resendText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        resendTextView.setText(spanBuilder);
        resendTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新发送
                AppModel.INSTANCE.getTaskDialogController().showProgressDialog(getActivity(), getString(R.string.wait_a_while), true);
                LoginManager.INSTANCE.sendEmailCode(emailAddr, new BaseCallback() {
                    @Override
                    public void onSuc(BaseResult result) {
                        // 邮件发送成功!
                        AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                        // The toast text is the email_resend format string filled in with the
                        // address.
                        ToastUtils.showToast(AppModel.INSTANCE.getContext(), AppModel.INSTANCE.getContext().getString(R.string.email_resend, emailAddr));
                    }

                    @Override
                    public void onFail(int errorCode, String errMsg) {
                        // A failed resend only closes the dialog and logs the code; the user is
                        // shown nothing.
                        AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                        // 邮件发送失败
                        LogUtil.e("login sdk", "modify pwd send email fail, error code is: " + errorCode);
                    }
                });
            }
        });
        return rootView;
    }

}
