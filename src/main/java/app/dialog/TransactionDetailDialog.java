/*
 * Read-only detail dialog for one transaction record passed in through the fragment arguments.
 * onCreateView inflates a layout found by name, bindViews looks up each view by name, and
 * populateRecord fills them. The record's type decides which rows are filled and shown. Type 2
 * shows the game order, the item and a breakdown by payment source; type 1 shows the recharge pay
 * method; types 3 and 4 show a description. Time and order number are filled for every record.
 * Rows are only ever made visible, so any row not chosen keeps the visibility the layout gives it.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.PriceFormat;
import app.core.ResourceUtils;
import cn.sy233.sdk.usercenter.model.TransactionRecordModel;

public class TransactionDetailDialog extends BaseDialogFragment {

    private TextView orderMoney;//订单总额
    private LinearLayout orderDetailLayout;//订单总额支付详情整个view
    private LinearLayout externalPayLayout;
    private ImageView externalPayIcon;
    private TextView externalPayType;//第三方支付
    private TextView externalMoney;
    private LinearLayout balancePayLayout;
    private TextView balanceMoney;//余额支付
    private LinearLayout discountLayout;
    private TextView discountMoney;//折扣抵扣
    private LinearLayout privateMoneyLayout;//私房钱
    private TextView privateMoney;
    private LinearLayout platformDeductionLayout;//平台币抵扣
    private TextView platformMoney;
    private TextView transactionType;//交易类型
    private LinearLayout payTypeLayout;
    private TextView payType;//支付方式
    private TextView transactionTime;//交易时间
    private TextView transactionOrderNumber;//交易订单号
    private LinearLayout gameOrderLayout;
    private TextView gameOrderNumber;//游戏订单号
    private LinearLayout transactionDescLayout;//交易描述
    private TextView transactionDescContent;
    private LinearLayout transactionContentLayout;//交易内容详情
    private TextView gameName;
    private TextView propName;
    private TextView propNumber;
    private TextView originalPrice;//原价
    private TextView propDiscount;
    /**
     * Filled from the "data" argument in onCreateView; a null record leaves every view as
     * inflated.
     */
    private TransactionRecordModel record;

    /**
     * The record must be Serializable to travel in the Bundle; onCreateView reads it back under
     * the same "data" key.
     */
    public static TransactionDetailDialog newInstance(TransactionRecordModel record) {
        TransactionDetailDialog fragment = new TransactionDetailDialog();
        Bundle args = new Bundle();
        args.putSerializable("data",record);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent; the layout name is resolved at runtime through
        // ResourceUtils.
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "sy233transcation_detail_dialog"),null);
        record = (TransactionRecordModel) getArguments().getSerializable("data");
        // initRootView comes first and bindViews runs before populateRecord, because
        // populateRecord writes into the fields that bindViews assigns.
        initRootView(view);
        setTitle("交易详情");
        bindViews();
        populateRecord();
        return view;
    }

    private void bindViews(){
        orderMoney= (TextView) findViewByName("tv_order_money");
        orderDetailLayout=(LinearLayout)findViewByName("ll_order_detail");
        externalPayLayout=(LinearLayout)findViewByName("ll_external_pay");
        externalPayIcon=(ImageView) findViewByName("iv_external_pay_Image");
        externalPayType=(TextView) findViewByName("tv_external_pay_type");
        externalMoney=(TextView) findViewByName("tv_external_money");
        balancePayLayout=(LinearLayout)findViewByName("ll_balance_pay");
        balanceMoney=(TextView) findViewByName("tv_balance_money");
        discountLayout=(LinearLayout)findViewByName("ll_discount_deduction");
        discountMoney=(TextView) findViewByName("tv_discount_money");
        privateMoneyLayout=(LinearLayout)findViewByName("ll_private_money");
        privateMoney=(TextView) findViewByName("tv_private_money");
        platformDeductionLayout=(LinearLayout)findViewByName("ll_platform_deduction");
        platformMoney=(TextView) findViewByName("tv_platform_money");
        transactionType=(TextView) findViewByName("tv_transaction_type");
        payTypeLayout=(LinearLayout)findViewByName("ll_pay_type");
        payType=(TextView) findViewByName("tv_pay_type");
        transactionTime=(TextView) findViewByName("tv_transaction_time");
        transactionOrderNumber=(TextView) findViewByName("tv_transaction_order_number");
        gameOrderLayout=(LinearLayout)findViewByName("ll_game_order");
        gameOrderNumber=(TextView) findViewByName("tv_game_order_number");
        transactionDescLayout=(LinearLayout)findViewByName("ll_transaction_desc");
        transactionDescContent=(TextView) findViewByName("tv_transaction_desc_content");
        transactionContentLayout=(LinearLayout)findViewByName("ll_transacion_content_detail");
        gameName=(TextView) findViewByName("tv_game_name");
        propName=(TextView) findViewByName("tv_prop_name");
        propNumber=(TextView) findViewByName("tv_prop_number");
        originalPrice=(TextView) findViewByName("tv_original_price");
        propDiscount=(TextView) findViewByName("tv_prop_discount");

    }

    /**
     * Types other than 1 to 4 get only the time and the transaction number.
     */
    private void populateRecord(){
        if (record!=null){
            transactionTime.setText(record.getTime());
            transactionOrderNumber.setText(record.getTxNumber());
            if(record.getTxTypes()==2){
                transactionType.setText("游戏消费");//交易类型
                // Math.abs drops the amount's sign, so the total always shows as positive, while
                // the deduction rows below add their own minus sign.
                orderMoney.setText(PriceFormat.formatPercent(Math.abs(record.getAmount()))+"元");//订单总额
                transactionContentLayout.setVisibility(View.VISIBLE);//交易详情
                gameOrderLayout.setVisibility(View.VISIBLE);//游戏交易单号可见
                gameOrderNumber.setText(record.getGameOrderId());
                gameName.setText(record.getGameName());
                propName.setText(record.getItemName());
                propNumber.setText(record.getItemId());
                originalPrice.setText(PriceFormat.formatPercent(Math.abs(record.getTxPrice()))+"元");//原价
                // TextUtils.isEmpty treats both null and empty as no discount, so either shows the
                // no-discount text.
                propDiscount.setText(TextUtils.isEmpty(record.getTxDiscount())?"不打折":record.getTxDiscount());//折扣为空时显示不打折
                // The external payment row is filled only for pay type 1 or 2; any other pay type
                // with a positive amount leaves that row untouched.
                if(record.getmMoney()>0){//判断是第三方的哪一种支付
                    if(record.getTxPayType()==1){//weixin
                        externalPayLayout.setVisibility(View.VISIBLE);
                        externalPayType.setText("微信支付");
                        externalPayIcon.setImageResource(ResourceUtils.getMipmapId(activity,"sy233wx"));
                        externalMoney.setText("-"+PriceFormat.formatPercent(record.getmMoney())+"元");//第三方支付金额
                    }else if(record.getTxPayType()==2){
                        externalPayLayout.setVisibility(View.VISIBLE);
                        externalPayType.setText("支付宝支付");
                        externalPayIcon.setImageResource(ResourceUtils.getMipmapId(activity,"sy233alipay"));
                        externalMoney.setText("-"+PriceFormat.formatPercent(record.getmMoney())+"元");//第三方支付金额
                    }
                }
                // Each remaining source follows the same rule: its row is filled and shown only
                // when its amount is above zero.
                if(record.getvMoney()>0){
                    balancePayLayout.setVisibility(View.VISIBLE);
                    balanceMoney.setText("-"+PriceFormat.formatPercent(record.getvMoney())+"元");//余额支付金额
                }
                if(record.getpMoney()>0){
                    platformDeductionLayout.setVisibility(View.VISIBLE);
                    // The same raw value appears twice, once formatted as money and once as a
                    // plain coin count. For example, pMoney 500 yields the formatted amount
                    // followed by "(500个)".
                    platformMoney.setText("-"+PriceFormat.formatPercent(record.getpMoney())+"元("+record.getpMoney()+"个)");//平台币抵扣
                }
                if(record.getyMoney()>0){
                    discountLayout.setVisibility(View.VISIBLE);
                    discountMoney.setText("-"+PriceFormat.formatPercent(record.getyMoney())+"元");//折扣抵扣
                }
                if(record.getpGameMoney()>0){
                    privateMoneyLayout.setVisibility(View.VISIBLE);
                    privateMoney.setText("-"+PriceFormat.formatPercent(record.getpGameMoney())+"元");//私房钱抵扣
                }
            }else if (record.getTxTypes()==1){
                transactionType.setText("余额充值");//交易类型
                orderMoney.setText(PriceFormat.formatPercent(Math.abs(record.getAmount()))+"元");//订单总额
                payTypeLayout.setVisibility(View.VISIBLE);//支付方式
                // Pay types other than 1 and 2 make the row visible but leave its text unset.
                switch (record.getTxPayType()){
                    case 1:
                        payType.setText("微信支付");
                        break;
                    case 2:
                        payType.setText("支付宝支付");
                        break;
                }
            }else if (record.getTxTypes()==3){
                transactionType.setText("平台币赠送");//交易类型
                // Platform-coin gifts show a raw count with the coin unit and no price formatting.
                orderMoney.setText(Math.abs(record.getAmount())+"个");//订单总额,平台币个数
                transactionDescLayout.setVisibility(View.VISIBLE);//交易描述
                transactionDescContent.setText(record.getTxDesc());
            }else if(record.getTxTypes()==4){
                transactionType.setText("余额转账");//交易类型
                orderMoney.setText(PriceFormat.formatPercent(Math.abs(record.getAmount()))+"元");//订单总额
                transactionDescLayout.setVisibility(View.VISIBLE);//交易描述
                // Transfers reuse the description row that type 3 uses, but format the total as
                // money.
                transactionDescContent.setText(record.getTxDesc());
            }
        }
    }

    @Override
    public String getDialogName() {
        return "TransactionDetailDialog";
    }
}
