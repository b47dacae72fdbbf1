/*
 * Feeds a list view with coupon rows. Each row is inflated once from the sy233item_coupon layout,
 * tagged with a CouponViewHolder, and rebound on every getView call. The single type chosen at
 * construction decides how all rows are styled, so enabled, used and expired coupons are not mixed
 * within one adapter. Layouts, ids and images are looked up by name through ResourceUtils. The
 * holder is an inner class so that it can use the adapter's context for those lookups.
 */
package usercenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ResourceUtils;

import cn.sy233.sdk.usercenter.model.CouponModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.image.ImageLoader;

public class CouponAdapter extends BaseAdapter {

  /**
   * Display modes passed to the constructor and switched on in bind. Any other value matches no
   * case, so that styling step is skipped.
   */
  public static final int TYPE_ENABLED = 0;
  public static final int TYPE_USED = 1;
  public static final int TYPE_EXPIRED = 2;
  public static final int TYPE_SELECTABLE = 3;

  private int type = TYPE_ENABLED;

  private ImageLoader imageLoader;

  private Context context;

  /**
   * Held by reference, so later edits to the list show once the adapter is refreshed. getCount
   * treats a null list as empty.
   */
  private List<CouponModel> coupons;

  public CouponAdapter(Context context, List<CouponModel> coupons, int type) {
    super();
    this.context = context;
    this.coupons = coupons;
    this.type = type;
    imageLoader = ImageLoader.getInstance(1, ImageLoader.QueueOrder.LIFO);
  }

  @Override
  public int getCount() {
    return coupons == null ? 0 : coupons.size();
  }

  @Override
  public Object getItem(int position) {
    return coupons.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so an id follows the slot rather than the coupon when the
    // list changes.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    // Only a brand-new row is inflated and tagged. A recycled convertView already carries its
    // holder, and the cast below depends on this.
    if (convertView == null) {
      convertView = View.inflate(context, ResourceUtils.getLayoutId(context,"sy233item_coupon"), null);
      convertView.setTag(new CouponViewHolder(convertView));
    }

    CouponViewHolder holder = (CouponViewHolder) convertView.getTag();
    holder.bind(coupons.get(position));

    return convertView;
  }

  /**
   * Builds a new formatter on each call, using the yyyy-MM-dd pattern in the default locale and
   * time zone.
   */
  public String formatDate(long date) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    return sdf.format(new Date(date));
  }

  /* *
   * 
   * 折扣券Holder，包含所有折扣券的信息，和优惠券的状态
   */
  public class CouponViewHolder {

    public TextView amountText;
    public TextView limitText;
    public TextView cashText;
    public TextView typeText;
    public TextView titleText;
    public TextView expireText;
    public TextView gameLimitText;

    public View leftPanel;
    public View divider;

    public ImageView stateImage;
    public CheckBox checkBox;

    public View rootView;

    /**
     * Looks up every child view once so that bind can reuse the references on recycled rows.
     */
    public CouponViewHolder(View view) {
      this.rootView = view;
      leftPanel = view.findViewById(ResourceUtils.getId(context, "sy233ll_coupon"));
      divider = view.findViewById(ResourceUtils.getId(context, "sy233line"));

      amountText = (TextView) view.findViewById(ResourceUtils.getId(context, "sy233tv_coupon"));
      cashText = (TextView) view.findViewById(ResourceUtils.getId(context, "sy233tv_cash"));
      limitText = (TextView) view.findViewById(ResourceUtils.getId(context, "sy233tv_price_limit"));
      typeText = (TextView) view.findViewById(ResourceUtils.getId(context, "sy233tv_type"));
      titleText = (TextView) view.findViewById(ResourceUtils.getId(context, "sy233tv_title"));
      expireText = (TextView) view.findViewById(ResourceUtils.getId(context, "sy233tv_expire_date"));
      gameLimitText = (TextView) view.findViewById(ResourceUtils.getId(context, "sy233tv_game_limit"));

      checkBox = (CheckBox) view.findViewById(ResourceUtils.getId(context, "sy233cb_select_coupon"));
      stateImage = (ImageView) view.findViewById(ResourceUtils.getId(context, "iv_state"));

    }

    public void bind(CouponModel coupon) {
      cashText.setVisibility(View.VISIBLE);
      // Amounts are divided by 100 before display, so a reduceMoney of 1500 shows 15.
      amountText.setText("" + coupon.reduceMoney / 100);

      typeText.setText("现金券");

      // A limit of 2000 shows 满20元可用. Zero or a negative limit shows 无金额限制 instead.
      if (coupon.limitMoney > 0) {
        limitText.setText(String.format("满%1$d元可用", coupon.limitMoney / 100));
      } else {
        limitText.setText("无金额限制");
      }

      // TYPE_SELECTABLE has no break, so after showing the checkbox it falls into TYPE_ENABLED and
      // gets the enabled background, a hidden state image and the expiry date.
      switch (type) {

        case TYPE_SELECTABLE:
          checkBox.setVisibility(View.VISIBLE);
          // selectable coupons are also shown as enabled

        case TYPE_ENABLED:

          leftPanel.setBackgroundDrawable(context.getResources().getDrawable(
              ResourceUtils.getMipmapId(context, "sy233coupon_left_enable")));

          stateImage.setVisibility(View.GONE);

          typeText.setBackgroundDrawable(context.getResources().getDrawable(
              ResourceUtils.getDrawableId(context, "sy233coupon_type")));

          expireText.setText(coupon.limitTime + " 过期");

          break;

        // Used and expired rows share the disabled backgrounds and differ only in the state image
        // and date. Used rows show useTime; expired rows show limitTime.
        case TYPE_USED:

          leftPanel.setBackgroundDrawable(context.getResources().getDrawable(
              ResourceUtils.getMipmapId(context, "sy233coupon_left_disable")));

          stateImage.setImageResource(ResourceUtils.getMipmapId(context, "sy233used_tip"));
          stateImage.setVisibility(View.VISIBLE);

          typeText.setBackgroundDrawable(context.getResources().getDrawable(
              ResourceUtils.getDrawableId(context, "sy233coupon_type_disable")));

          expireText.setText(coupon.useTime + " 使用");

          break;

        case TYPE_EXPIRED:

          leftPanel.setBackgroundDrawable(context.getResources().getDrawable(
              ResourceUtils.getMipmapId(context, "sy233coupon_left_disable")));

          stateImage.setImageResource(ResourceUtils.getMipmapId(context, "sy233expiredate"));
          stateImage.setVisibility(View.VISIBLE);

          typeText.setBackgroundDrawable(context.getResources().getDrawable(
              ResourceUtils.getDrawableId(context, "sy233coupon_type_disable")));

          expireText.setText(coupon.limitTime + " 过期");

          break;
      }


      // A run of leading spaces is prepended to couponName. The description and the checked flag
      // are set for every type, although only the selectable case makes the checkbox visible.
      titleText.setText("            " + coupon.couponName);
      gameLimitText.setText(coupon.couponDesc);
      checkBox.setChecked(coupon.isSelect);
    }
  }
}
