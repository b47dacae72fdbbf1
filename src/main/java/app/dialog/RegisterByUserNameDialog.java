package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.core.PasswordEncoder;
import app.core.ResourceUtils;
import app.payment.AccountManager;
import cn.sy233.sdk.callback.CallbackManager;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.DialogHelper;

import java.io.File;
import java.io.FileOutputStream;

public class RegisterByUserNameDialog extends UsernameInputFragment {
    /**
     * Read from the arguments in onCreateView. When it is non-empty, every callback registered
     * under it is dispatched with true after a successful registration; the empty default notifies
     * nobody.
     */
    private String callbackId;
    private static final String ARG_KEY = "data1";

    /**
     * The id goes into the arguments bundle rather than a field so that it survives recreation and
     * can be read back in onCreateView.
     */
    public static RegisterByUserNameDialog newInstance(String callbackId) {
        RegisterByUserNameDialog dialog = new RegisterByUserNameDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY, callbackId);
        dialog.setArguments(bundle);
        return dialog;
    }
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // getArguments() must be non-null, so the dialog has to be built through newInstance. The
        // "" default lets the isEmpty check in onRegisterSuccess skip the dispatch.
        callbackId = getArguments().getString(ARG_KEY, "");
       return super.onCreateView(layoutInflater,viewGroup,bundle);

    }

    @Override
    public String getDialogName() {
        return "RegisterByUserName";
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("用户名注册");
        clauseLayout.setVisibility(View.VISIBLE);
        usernameInput.setHint(ResourceUtils.getString(activity, "sy233input_username"));
        pwdInput.setHint(ResourceUtils.getString(activity, "sy233set_login_pwd"));
        // The generated name and password come back to onUserNameGenerated through the
        // "onGenUserName" id, routed by this dialog's name.
        AccountManager.getInstance(activity).fetchRandomAccount(getDialogName(), "onGenUserName", "");
        clauseLayout.setVisibility(View.VISIBLE);
        clauseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewDialog.newInstance("服务条款", "http://d.sdkvendor.example/doc/agreement.html").show(getFragmentManager(), "WebViewDialog");

            }
        });
    }

    @Override
    protected String getSubmitLabel() {
        return "注册";
    }

    @Override
    protected void onSubmit() {
        showLoading(ResourceUtils.getString(activity, "sy233registing"));
        // Both inputs are trimmed, and only the encoded form of the password reaches
        // registerAccount.
        String encodedPwd = PasswordEncoder.encode(pwdInput.getText().toString().trim());
        AccountManager.getInstance(activity)
                .registerAccount(getDialogName(), false, usernameInput.getText().toString().trim(), encodedPwd, "", "registerSuccess", "registerError");
    }

    @CallbackMethad(id = "registerSuccess")
    private void onRegisterSuccess(final LoginModel loginModel) {
        loadingDialog.dismiss();
        Toast.makeText(activity, "注册成功", Toast.LENGTH_SHORT).show();
        // True only when both inputs carry tag 1, which onUserNameGenerated sets; the casts expect
        // both tags to hold Integer values.
        boolean autoGenerateAccount = (Integer) pwdInput.getTag() == 1 && (Integer) this.usernameInput.getTag() == 1;
        if (autoGenerateAccount) {
            // The whole rootView is captured, including the filled-in name and password, so the
            // user keeps a copy of credentials they did not choose.
            saveAccountImage(rootView, this.usernameInput.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(callbackId)) {
            CallbackManager.getInstance().dispatchAll(callbackId, true);
        }
        // The negative button is "cancel" and the positive one is "bind"; DialogHelper.resultOk
        // identifies the bind choice in the listener below.
        DialogHelper.createCustomDialog(
                activity,
                "当前账号未绑定手机，绑定后可自行找回密码，保护账号安全。",
                "取消",
                "绑定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == DialogHelper.resultOk) {
                            showLoading("解绑中...");
                            // Logs in with the LoginModel returned by registration first, so that
                            // BindPhoneDialog acts on the new account. Its "onBind" id routes the
                            // bind result back to onBindResult.
                            AccountManager.getInstance(activity).login(getDialogName(), loginModel, null, null, new AccountManager.LoginCallback() {
                                public void onSuccess(UserInfo userInfo) {
                                    dismissLoading();
                                    BindPhoneDialog.newInstance("onBind", false, true).show(activity.getFragmentManager(), "BindOrUnbindPhoneDialog");
                                }

                                public void onFailure(int code, String msg) {
                                    dismissLoading();
                                    showToast(msg);
                                }
                            });
                        } else {
                            // Declining to bind closes the registration dialog too.
                            dismiss();
                        }
                    }
                }
        ).show();
    }

    @CallbackMethad(id = "onBind")
    private void onBindResult(int result) {
        // Clears the stored user info whatever the result value is, then closes.
        AccountManager.getInstance(activity).clearUserInfo();
        dismiss();
    }

    @CallbackMethad(id = "registerError")
    private void onRegisterError(Object... args) {
        loadingDialog.dismiss();
        // The error arguments are expected to carry the message string at index 1.
        Toast.makeText(activity, (String) args[1], Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "onGenUserName")
    private void onUserNameGenerated(String userName, String pwd) {
        // Fills both inputs and tags them 1, which marks the account as generated for
        // onRegisterSuccess. The toggle is checked, disabled and hidden so that the generated
        // password stays readable.
        usernameInput.setText(userName);
        pwdInput.setText(pwd);
        usernameInput.setTag(1);
        pwdInput.setTag(1);
        pwdToggle.setChecked(true);
        pwdToggle.setEnabled(false);
        pwdToggle.setVisibility(View.GONE);
        showToast("已为你自动生成用户名和密码");
    }

    /**
     * When external storage is not mounted, the method returns before writing anything. Otherwise
     * it writes "<userName>自动注册账号.png" to the storage root, inserts it into MediaStore and
     * broadcasts a media scan so the image appears in the gallery. Any exception is printed and
     * swallowed.
     */
    public void saveAccountImage(View view, String userName) {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        Bitmap bitmap = this.captureView(view);
        try {
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            String fileName = userName + "自动注册账号.png";
            if (!sdCardExist) {
                return;
            }
            File sdCardDir = Environment.getExternalStorageDirectory();
            File file = new File(sdCardDir, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), fileName, null);
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            activity.sendBroadcast(scanFileIntent);
            showToast("账号已自动保存到sd卡");
        } catch (Exception e) {
            e.printStackTrace();
        }

        view.destroyDrawingCache();
    }

    /**
     * Draws the view into an ARGB_8888 bitmap at its current size over a white fill. The view must
     * already be laid out, because Bitmap.createBitmap rejects a zero width or height.
     */
    private Bitmap captureView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Re-applies the same size at the origin so that drawing starts at 0,0 of the bitmap.
        view.layout(0, 0, width, height);
        view.draw(canvas);
        return bitmap;
    }

    public interface UserInfoListener {
        void onUserInfo(UserInfo userInfo);
    }

    /**
     * Fixed values returned to the superclass.
     */
    protected String getDialogType() {
        return "1";
    }

    protected String getTitleText() {
        return "注册";
    }

    protected String getConfirmText() {
        return "确定";
    }

    protected String getHintText() {
        return "亲，请输入您的手机号";
    }
}
