/*
 * Static factories that inflate the SDK's dialog layouts by resource name through ResourceUtils
 * and put them into a Dialog with the shared "sy233loading_dialog" style. Each factory finds child
 * views by id name, fills in text, attaches click handlers and sets the content at full width and
 * height, returning a dialog that is not yet shown. Button results reach callers as resultOk or
 * resultCancel, either as the which argument of a DialogInterface.OnClickListener or as the code
 * of an OnPasswordConfirmListener.
 */
package cn.sy233.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ResourceUtils;

import java.util.regex.Pattern;

public class DialogHelper {

    /**
     * Result codes handed to listeners: 0 for the OK button and 1 for the cancel button.
     */
    public static final int resultOk = 0;
    public static final int resultCancel = 1;

    /**
     * Resolves the string resource and delegates, so an id whose string is empty gives a loading
     * dialog with its text hidden.
     */
    public static Dialog createLoadingDialog(final Context context, int msgId) {
        return createLoadingDialog(context, context.getString(msgId));
    }

    public static Dialog createLoadingDialog(final Context context, String msg) {
        /**
         * 加载自定义布局
         */
        View v = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "sy233loading_dialog"), null);

        // The dialog's content is this dialog_view child of the inflated layout, not the inflated
        // root.
        View layout = v.findViewById(ResourceUtils.getId(context, "dialog_view"));

        TextView tipTextView = (TextView) v.findViewById(ResourceUtils.getId(context, "tipTextView"));

        // A null or empty msg hides the text line, leaving only the animated image.
        if (TextUtils.isEmpty(msg)) {
            tipTextView.setVisibility(View.GONE);
        } else {
            tipTextView.setText(msg);
        }
        final Dialog dialog = new Dialog(context, ResourceUtils.getStyleId(context, "sy233loading_dialog"));
        View loadingImage = v.findViewById(ResourceUtils.getId(context, "img"));
        // The animation starts here, before the dialog is shown; startLoadingAnimation starts it
        // again on an existing dialog.
        Animation loadingAnimation = AnimationUtils.loadAnimation(context, ResourceUtils.getAnimId(context, "sy233loading_animation"));
        loadingImage.startAnimation(loadingAnimation);
        // Not cancelable, so the back key does not dismiss it; the caller must dismiss it when
        // loading ends.
        dialog.setCancelable(false);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
            }
        });


        return dialog;
    }

    /**
     * Finds the "img" view inside the dialog's content, so the dialog must have a view with that
     * id, as one built by createLoadingDialog does, and restarts the loading animation on it.
     */
    public static void startLoadingAnimation(Dialog dialog, Context context) {
        View loadingImage = dialog.findViewById(ResourceUtils.getId(context, "img"));
        Animation loadingAnimation = AnimationUtils.loadAnimation(context, ResourceUtils.getAnimId(context, "sy233loading_animation"));
        loadingImage.startAnimation(loadingAnimation);
    }


    /**
     * description:自定义Dialog
     */
    public static Dialog createCustomDialog(Context context, CharSequence title, String cancelText, String okText, final DialogInterface.OnClickListener onClickListener) {
        // Passes an empty tip, so the tip line is blank and only the title and the button labels
        // carry text.
        return createButtonDialog(context, "sy233custom_dialog", title, "", cancelText, okText, onClickListener);
    }

    public static Dialog createOperatorDialog(Context context, CharSequence title, String cancelText, String okText, final DialogInterface.OnClickListener onClickListener) {
        // Same as createCustomDialog but inflates the sy233dialog_operator layout.
        return createButtonDialog(context, "sy233dialog_operator", title, "", cancelText, okText, onClickListener);
    }

    /**
     * Builds a two-button dialog from any layout with tiptitle, tipTextView, bt_cancel and bt_ok
     * views. An empty title hides the title line. Both buttons dismiss the dialog before calling
     * the listener; with a null listener the buttons only close it.
     */
    public static Dialog createButtonDialog(Context context, String layout, CharSequence title, String tip, String cancelText, String okText, final DialogInterface.OnClickListener onClickListener) {
        final View v = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, layout), null);

        TextView tiptitle = (TextView) v.findViewById(ResourceUtils.getId(context, "tiptitle"));
        if (!TextUtils.isEmpty(title)) {
            tiptitle.setText(title);
            tiptitle.setVisibility(View.VISIBLE);
        } else {
            tiptitle.setVisibility(View.GONE);
        }

        TextView tipTextView = (TextView) v.findViewById(ResourceUtils.getId(context, "tipTextView"));
        tipTextView.setText(tip);

        final Dialog dialog = new Dialog(context, ResourceUtils.getStyleId(context, "sy233loading_dialog"));

        //取消按钮
        final TextView btCancel = (TextView) v.findViewById(ResourceUtils.getId(context, "bt_cancel"));
        btCancel.setText(cancelText);
        btCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(dialog, resultCancel);
                }
            }
        });

        //确定按钮
        final TextView btOk = (TextView) v.findViewById(ResourceUtils.getId(context, "bt_ok"));
        btOk.setText(okText);
        btOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(dialog, resultOk);
                }

            }
        });
        // Cancelable, so the back key dismisses it without calling onClickListener, since no
        // cancel listener is set.
        dialog.setCancelable(true);
        dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return dialog;
    }


    public static Dialog createPasswordDialog(final Context context, final String title, final String btCancelText, final String btOkText, final OnPasswordConfirmListener lisenter) {
        /**
         * 加载自定义布局
         */
        View v = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "sy233dialog_pwd"), null);


        final Dialog dialog = new Dialog(context, ResourceUtils.getStyleId(context, "sy233loading_dialog"));

        final EditText editText = (EditText) v.findViewById(ResourceUtils.getId(context, "ed_pwd"));
        CheckBox box = (CheckBox) v.findViewById(ResourceUtils.getId(context,"ib_pwd_show"));
        editText.setHint("请输入6位数字支付密码");
        // Two filters run in order: the first rejects any inserted text that is not all digits,
        // and the second caps the field at six characters.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            //正则表达式，//p标示字符，{Digit}匹配数字[0-9]
            Pattern digitsPattern = Pattern.compile("\\p{Digit}*");

            // source is the text being inserted and the pattern must match all of it, so pasting
            // "12a" rejects the whole paste and shows a toast. Deletions pass because an empty
            // source matches the starred pattern.
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                //正则匹配是否是数字
                if (digitsPattern.matcher(source).matches()) {
                    //返回source，接受新的输入字符
                    return source;
                }
                //返回"",不接受新的输入字符
                Toast.makeText(context, "只能输入数字", Toast.LENGTH_SHORT).show();
                return "";
            }
        }, new InputFilter.LengthFilter(6)});

        // Switches between visible and masked password input; each branch then puts the cursor
        // back at the end of the text.
        box.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 如果选中，显示密码
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    editText.setSelection(editText.getEditableText().length());
                } else {
                    // 否则隐藏密码
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    editText.setSelection(editText.getEditableText().length());
                }
            }
        });
        // Checking and then unchecking fires the listener, so the field starts with masked input;
        // setChecked(false) alone on a box that is unchecked by default would not fire it.
        box.setChecked(true);box.setChecked(false);
        //取消按钮
        TextView btCancel = (TextView) v.findViewById(ResourceUtils.getId(context, "bt_cancel"));

        //标题
        TextView tiptitle = (TextView) v.findViewById(ResourceUtils.getId(context, "tiptitle"));
        if (!TextUtils.isEmpty(title)) {
            tiptitle.setText(title);
            tiptitle.setVisibility(View.VISIBLE);
        } else {
            tiptitle.setVisibility(View.GONE);
        }

        // With no cancel text, the cancel button is hidden and the dialog offers only the OK
        // button.
        if (!TextUtils.isEmpty(btCancelText)) {

            btCancel.setText(btCancelText);
            btCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (lisenter != null) {
                        lisenter.onResult(editText, resultCancel);
                    }
                }
            });
        } else {

            btCancel.setVisibility(View.GONE);
        }

        TextView btOk = (TextView) v.findViewById(ResourceUtils.getId(context, "bt_ok"));
        //确定按钮

        btOk.setText(btOkText);
        // Unlike cancel, OK does not dismiss: the listener gets the EditText to read the password
        // and must dismiss the dialog itself.
        btOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lisenter != null) {
                    lisenter.onResult(editText, resultOk);
                }
            }
        });


        // Not cancelable, so the back key cannot close it; only the cancel button or the caller
        // after OK does.
        dialog.setCancelable(false);
        dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return dialog;
    }

    /**
     * Receives the password field with resultOk or resultCancel; because of its filters, the field
     * holds at most six digits.
     */
    public interface OnPasswordConfirmListener {
        void onResult(EditText editText, int code);
    }


}
