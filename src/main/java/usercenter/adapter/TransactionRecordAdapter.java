/*
 * Lists account transactions by reusing GiftPackItemView rows and their holder, filling in a
 * title, a signed amount and a time for each record. The sign, colour and unit of the amount
 * depend on the record's numeric transaction type.
 */
package usercenter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.core.PriceFormat;

import cn.sy233.sdk.usercenter.model.TransactionRecordModel;
import cn.sy233.sdk.view.GiftPackItemView;
import cn.sy233.sdk.view.UiConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TransactionRecordAdapter extends BaseAdapter {

	private Context context;

	private List<TransactionRecordModel> records;

	public TransactionRecordAdapter(Context context,
			List<TransactionRecordModel> records) {
		super();
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Rows are built in code rather than inflated. The holder is attached once, so
			// recycled rows skip the view lookups.
			convertView = new GiftPackItemView(context);
			convertView.setTag(new GiftPackItemView.GiftPackItemHolder(convertView));
		}

		GiftPackItemView.GiftPackItemHolder holder = (GiftPackItemView.GiftPackItemHolder) convertView.getTag();
		TransactionRecordModel record = records.get(position);
		holder.title.setText(record.getTxDesc());

		// Types 1 and 2 and any unlisted value pass through PriceFormat.formatPercent and end in
		// 元. Types 3 and 4 show the raw amount followed by 个. Only type 2 is signed minus. Types 2
		// and the default share the fixed colour; the rest use the accent colour.
		switch (record.getTxTypes()) {
		case 1:
			holder.amount.setText("+"
					+ PriceFormat.formatPercent(record.getAmount()) + "元");
			holder.amount.setTextColor(UiConstants.colorAccent);
			break;
		case 2:
			holder.amount.setTextColor(Color.parseColor("#ff903e"));
			holder.amount.setText("-"
					+ PriceFormat.formatPercent(record.getAmount()) + "元");
			break;
		case 3:
			holder.amount.setTextColor(UiConstants.colorAccent);
			holder.amount.setText("+" + record.getAmount() + "个");
			break;
		case 4:
			holder.amount.setTextColor(UiConstants.colorAccent);
			holder.amount.setText("+" + record.getAmount() + "个");
			break;
		default:
			holder.amount.setTextColor(Color.parseColor("#ff903e"));
			holder.amount.setText("+"
					+ PriceFormat.formatPercent(record.getAmount()) + "元");
			break;
		}
		// The time text is shown exactly as the record supplies it.
		holder.subtitle.setText(record.getTime());

		return convertView;
	}

	/**
	 * Creates a new yyyy-MM-dd formatter on each call, using the default locale and time zone.
	 */
	public String formatDate(long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(date));
	}
}
