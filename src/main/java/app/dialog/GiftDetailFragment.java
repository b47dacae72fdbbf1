/*
 * Shows one gift package in a dialog and lets the user claim it or copy its code. The gift is read
 * from the shared cache under GIFT_CACHE_KEY when the view is created, so it must be stored there
 * before the dialog opens; if it is missing, initViews shows an error and dismisses. Claiming goes
 * through GiftController with callback ids that match the two annotated handlers. A success
 * updates the same model, redraws it with refreshView, dispatches it under receiveGift and copies
 * the code.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.ResourceUtils;
import app.payment.GiftController;
import cn.sy233.sdk.callback.CallbackManager;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.usercenter.model.GiftCode;
import cn.sy233.sdk.usercenter.model.GiftModel;
import usercenter.adapter.GiftAdapter;

import com.alibaba.fastjson.annotation.JSONField;

public class GiftDetailFragment extends BaseDialogFragment implements View.OnClickListener{

    /**
     * Set in onCreateView; the handlers below use it without a null check, which holds because
     * initViews returns before attaching any listener when it is null.
     */
    private GiftModel giftModel;
    private View giftLayout;
    private GiftAdapter.GiftViewHolder giftHolder;
    private TextView codeText;
    private TextView copyButton;
    private TextView contentText;
    private TextView expireText;
    private TextView scopeText;
    @JSONField
    private TextView functionText;

    public static final String GIFT_CACHE_KEY = "GIFT";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached value is cast without a check; a missing entry arrives as null and is handled
        // in initViews.
        giftModel = (GiftModel) CacheManager.peekInstance().get(GIFT_CACHE_KEY);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(),"sy233gift_detail_popu"), null);
        // initViews builds the view holder from rootView, so the root must be set before it runs.
        initRootView(view);
        initViews();
        setTitle("礼包详情");
        return view;
    }

    @Override
    public String getDialogName() {
        return "GiftDetailDialog";
    }

    @Override
    public void onClick(View v) {
        if(giftModel.isReceive){
            GiftPackageDialog.copyGiftCode(activity,giftModel);
        }else {
            // The last two strings name the success and error handlers below by their
            // @CallbackMethad id.
            GiftController.getInstance(activity).receiveGift(getDialogName(),
                    giftModel.giftId, 0,
                    "getSuccess", "getError");
            showLoading("领取中...");
        }
    }

    @CallbackMethad(id = "getSuccess")
    private void onReceiveSuccess(Object... args) {
        loadingDialog.dismiss();
        showToast("领取礼包成功");
        // args[0] is cast to GiftCode, so the success dispatch must put the code first.
        GiftCode code = (GiftCode) args[0];
        giftModel.isReceive = true;
        // The remaining count is lowered locally instead of reloading the gift, e.g. 10 becomes 9.
        giftModel.giftRemain = giftModel.giftRemain - 1;
        giftModel.giftCode = code.giftCode;
        refreshView();
        // Dispatched to all receiveGift listeners with true and the updated model.
        CallbackManager.getInstance().dispatchAllWith("receiveGift",true,giftModel);

        GiftPackageDialog.copyGiftCode(activity,giftModel);
    }

    @CallbackMethad(id = "getError")
    private void onReceiveError(Object... args) {
        loadingDialog.dismiss();
        // The error text is read from args[1], the second argument of the error dispatch.
        showToast((String) args[1]);
    }

    public void initViews() {
        // With no cached gift the dialog closes before any listener is attached, so onClick cannot
        // run with a null model.
        if(giftModel == null){
            showToast("礼包数据有误");
            dismiss();
            return;
        }
        giftHolder = new GiftAdapter.GiftViewHolder(rootView);
        giftLayout = findViewByName("sy233rl_giftlayout");
        codeText = (TextView) findViewByName("sy233tv_gift_code");
        copyButton= (TextView) findViewByName("sy233bt_copy");
        contentText = (TextView) findViewByName("sy233tv_gift_content");
        expireText = (TextView) findViewByName("sy233tv_expire_date");
        scopeText = (TextView) findViewByName("sy233tv_scope");
        functionText = (TextView) findViewByName("sy233tv_function");
        refreshView();
        copyButton.setOnClickListener(this);
        giftHolder.receiveButton.setOnClickListener(this);
    }

    private void refreshView(){
        // bind fills the shared row views first; the lines below then override the summary and the
        // receive button for this detail layout.
        giftHolder.bind(giftModel);
        giftHolder.summaryText.setVisibility(View.GONE);
        // Only the claimed state changes views here; an unclaimed gift keeps the layout's own
        // visibility and button state.
        if(giftModel.isReceive){
            giftLayout.setVisibility(View.VISIBLE);
            giftHolder.receiveButton.setText("已领取");
            giftHolder.receiveButton.setEnabled(false);
        }
        codeText.setText(giftModel.giftCode);
        contentText.setText(giftModel.giftDetail);
        expireText.setText(GiftAdapter.formatDate(giftModel.expireData));
        scopeText.setText("安卓服");
        functionText.setText(giftModel.giftUsage);
    }
}
