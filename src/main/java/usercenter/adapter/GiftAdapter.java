/*
 * Binds gift packs to list rows, each with a claim button whose taps are passed to an
 * OnGiftClickListener together with the gift and its position. getView inflates and tags a row
 * once, then on each call rebinds the GiftViewHolder and rewires the button. bindView repeats that
 * rebinding on an existing row view, so one row can be refreshed without rebuilding the list. The
 * button's tag holds the current position, and the click handler reads it back when tapped.
 */
package usercenter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.core.ResourceUtils;

import cn.sy233.sdk.usercenter.model.GiftModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.image.ImageLoader;

public class GiftAdapter extends BaseAdapter {

  private Context context;
  private List<GiftModel> gifts;
  private ImageLoader imageLoader;
  private OnGiftClickListener listener;

  public GiftAdapter(Context context, List<GiftModel> gifts) {
    this.context = context;
    this.gifts = gifts;
    imageLoader = ImageLoader.getInstance(1, ImageLoader.QueueOrder.LIFO);
  }

  /**
   * Can be set or replaced at any time. The handler checks the listener at click time, so taps
   * made while none is set are ignored.
   */
  public void setOnGiftClickListener(OnGiftClickListener listener) {
    this.listener = listener;
  }

  @Override
  public int getCount() {
    return gifts == null ? 0 : gifts.size();
  }

  @Override
  public Object getItem(int position) {
    return gifts.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = View.inflate(context, ResourceUtils.getLayoutId(context,"sy233item_gift"), null);
      convertView.setTag(new GiftViewHolder(convertView));
    }

    GiftViewHolder holder = (GiftViewHolder) convertView.getTag();
    holder.bind(gifts.get(position));
    // The position is stored on the button rather than captured, so a recycled row reports the
    // gift it currently shows.
    holder.receiveButton.setTag(position);
    holder.receiveButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (listener != null) {
          int pos = (Integer) v.getTag();
          listener.onGiftClick(gifts.get(pos), pos);
        }
      }
    });
    return convertView;
  }

  /**
   * Refreshes one row in place, for example after giftRemain changes. The view must have come from
   * getView so that its tag is a GiftViewHolder, and position must index the current list. A null
   * view is ignored.
   */
  public void bindView(View view, int position) {
    if (view == null) return;
    GiftViewHolder holder = (GiftViewHolder) view.getTag();
    holder.bind(gifts.get(position));

    holder.receiveButton.setTag(position);
    holder.receiveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          int pos = (Integer) v.getTag();
          listener.onGiftClick(gifts.get(pos), pos);
        }
      }
    });
  }


  /**
   * Builds 剩余<remain>份  已领取<count>份 and styles only the remaining figure, which starts at index 2
   * after the two-character prefix. With remain "15" both spans cover indexes 2 to 4, which is the
   * text 15. The end-inclusive flag makes text inserted at the span's end take the style too.
   */
  public static SpannableStringBuilder buildRemainText(String remain, String count) {
    SpannableStringBuilder result = new SpannableStringBuilder();
    result.append("剩余" + remain + "份  已领取" + count + "份");
    result.setSpan(new StyleSpan(Typeface.BOLD), 2, 2+remain.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    result.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFDC554")), 2, 2+remain.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    return result;
  }

  /**
   * Static, and builds a new formatter with a Chinese date and 24-hour time pattern on each call.
   */
  public static String formatDate(long date) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
    return sdf.format(new Date(date));
  }

  /**
   * Static, so it resolves ids through the row view's own context instead of the adapter's.
   */
  public static class GiftViewHolder {

    public TextView receiveButton;
    public TextView titleText;
    public TextView countText;
    public TextView summaryText;

    public GiftViewHolder(View view) {
      titleText = (TextView) view.findViewById(ResourceUtils.getId(view.getContext(), "sy233tv_title"));
      countText = (TextView) view.findViewById(ResourceUtils.getId(view.getContext(), "sy233tv_count"));
      summaryText = (TextView) view.findViewById(ResourceUtils.getId(view.getContext(), "sy233tv_gift_summary"));
      receiveButton = (TextView) view.findViewById(ResourceUtils.getId(view.getContext(), "sy233bt_receive"));
    }

    public void bind(GiftModel gift) {
      titleText.setText(gift.giftName);

      String remain = gift.giftRemain + "";
      // The claimed count is the total minus the remainder, so a giftCount of 100 with a
      // giftRemain of 15 shows 85.
      String count = gift.giftCount - gift.giftRemain + "";
      summaryText.setText(gift.giftDetail);
      summaryText.setVisibility(View.VISIBLE);
      countText.setText(buildRemainText(remain, count));
      receiveButton.setText(gift.isReceive ? "复制" : "领取");
      // recycled rows may have been disabled for an earlier, fully claimed gift
      receiveButton.setEnabled(true);

      // An exhausted gift overrides the label chosen above, so even a gift already received shows
      // 已领完 and cannot be tapped.
      if (gift.giftRemain == 0) {
        receiveButton.setEnabled(false);
        receiveButton.setText("已领完");
      }

    }
  }

  public interface OnGiftClickListener {
    public void onGiftClick(GiftModel gift, int position);
  }

}
