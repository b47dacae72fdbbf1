/*
 * Shows previously used login accounts in a caller-supplied ListView and reports a tapped account
 * to a listener. show() reloads the history from AccountManager into the shared accounts list,
 * refreshes the adapter and sizes the list at one 45dp row per account; hide() collapses it. Each
 * row is built in code with a name label and a delete icon. Tapping a row calls the listener and
 * then hides the list. Tapping the icon removes that account from the history and calls show()
 * again to rebuild the list. Views are located through fixed ids held by AccountViewHolder.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.DensityUtil;
import app.core.ResourceUtils;
import app.payment.AccountManager;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.view.UiConstants;
import cn.sy233.sdk.view.ViewFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 曾经登录过的账号
 */
public class AccountSwitchList implements AdapterView.OnItemClickListener{

    private ListView listView;
    /**
     * Snapshot of the login history that backs the adapter; each show() replaces its whole
     * content.
     */
    private List<LoginModel> accounts;
    private AccountAdapter adapter;
    private Context context;
    private OnAccountSelectedListener listener;

    /**
     * Wires the adapter and item-click handling into the given list at once; the list stays empty
     * until show() fills accounts.
     */
    public AccountSwitchList(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
        adapter=new AccountAdapter();
        accounts = new ArrayList<LoginModel>();
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(this);
    }

    public void setListener(OnAccountSelectedListener listener) {
        this.listener = listener;
    }

    public void show(){
        // Clearing before addAll keeps entries from piling up when show() runs again after a
        // deletion.
        accounts.clear();
        accounts.addAll(AccountManager.getInstance(context).getLoginHistory());
        adapter.notifyDataSetInvalidated();
        listView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The height is the row count times 45dp, matching the label height in createItemView. For
        // example, 3 accounts give 3 × dpToPx(45) pixels and an empty history gives 0.
        params.height = DensityUtil.dpToPx(context,45)*accounts.size();
    }

    public void hide(){
        listView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null listener is allowed; the list still hides.
        if(listener!=null){
            listener.onAccountSelected(accounts.get(position));
        }
        hide();
    }


    public class AccountAdapter extends BaseAdapter implements View.OnClickListener{

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index rather than the LoginModel; onItemClick and onClick read the
            // account from accounts directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Rows are built once and reused; the holder stored as the tag saves repeated id
            // lookups.
            if(convertView==null){
                convertView = createItemView();
                convertView.setTag(new AccountViewHolder(convertView));
            }
            LoginModel model = accounts.get(position);
            AccountViewHolder vh = (AccountViewHolder) convertView.getTag();
            // The position is re-tagged on every bind, so a recycled row's delete icon points at
            // the account it now shows.
            vh.deleteButton.setTag(position);
            vh.deleteButton.setOnClickListener(this);
            vh.nameView.setText(model.uName);
            return convertView;
        }

        private View createItemView(){
            RelativeLayout layout = new RelativeLayout(context);
            layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            layout.setGravity(Gravity.CENTER_VERTICAL);

            TextView label = ViewFactory.createTextView(context,"",18f);
            label.setTextColor(UiConstants.colorSecondaryText);
            label.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,DensityUtil.dpToPx(context,45));
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            label.setId(AccountViewIds.labelId);
            label.setLayoutParams(params);
            // The margin is set on the same params object already given to the label, before the
            // label is added to the layout.
            params.setMargins(DensityUtil.dpToPx(context,10),0,0,0);
            layout.addView(label);

            TextView deleteView = new TextView(context);
            deleteView.setId(AccountViewIds.deleteId);
            deleteView.setBackgroundResource(ResourceUtils.getMipmapId(context,"sy233delete"));
            params= new RelativeLayout.LayoutParams(DensityUtil.dpToPx(context,25),DensityUtil.dpToPx(context,25));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.setMargins(0,0,DensityUtil.dpToPx(context,10),0);
            deleteView.setLayoutParams(params);
            layout.addView(deleteView);
            return layout;
        }

        @Override
        public void onClick(View view) {
            // Reads back the position stored in getView. show() then reloads the shortened history
            // and resizes the list.
            int position = (int) view.getTag();
            LoginModel model = accounts.get(position);
            AccountManager.getInstance(context).removeLoginHistory(model);
            AccountSwitchList.this.show();
        }
    }

    /**
     * Fixed ids let AccountViewHolder find the label and delete icon inside rows built without
     * XML.
     */
    public static class AccountViewIds{
        public static final int labelId = 900;
        public static final int deleteId = 901;
    }

    public static class AccountViewHolder{

        public TextView nameView;
        public View deleteButton;
        public AccountViewHolder(View view) {
            nameView = (TextView) view.findViewById(AccountViewIds.labelId);
            deleteButton = view.findViewById(AccountViewIds.deleteId);
        }
    }

    /**
     * Called with the tapped account before the list hides itself.
     */
    public interface OnAccountSelectedListener{
        void onAccountSelected(LoginModel model);
    }
}
