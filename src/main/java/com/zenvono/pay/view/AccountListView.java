/*
 * Shows a caller-owned list of accounts through one inner adapter and reports three things back: a
 * tap on a row, a delete, and the list becoming empty. setAccountData must be called before the
 * list is laid out, because the adapter reads the accounts field with no null check. Deleting from
 * a row goes to the database first, then the shared list, then the adapter and listeners.
 * refreshUserData does the same for a name removed elsewhere, without touching the database.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvono.pay.database.UserDao;
import com.zenvono.pay.model.UserInfo;
import com.zenvono.pay.util.DensityUtils;
import com.zenvono.pay.util.ResourceUtils;

import java.util.Iterator;
import java.util.List;

/**
 * The saved accounts in the account popup: one row per account (its phone number, else its name)
 * with a delete icon. Deleting removes the account from the database too. It is the root view of
 * the layout {@code ppw_account}.
 */
public class AccountListView extends ListView {

    /**
     * Row positions index this list directly, since this view adds no header or footer rows.
     */
    private List<UserInfo> accounts;
    /**
     * Left padding of each name in pixels, read only when a row is first built, so a later change
     * reaches only rows built after it.
     */
    private int namePaddingLeft;
    private OnItemClickListener onItemClickListener;
    private OnDataEmptyListener onDataEmptyListener;
    private OnDeleteListener onDeleteListener;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift after a deletion.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final UserInfo account = accounts.get(position);
            // A recycled row is reused as is: child 0 is always the name and child 1 the delete
            // icon, as built below.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setGravity(Gravity.CENTER_VERTICAL);
                int padding = DensityUtils.dp2px(getContext(), 10f);
                TextView nameView = new TextView(getContext());
                // Lines the names up with the text of the field the popup drops from.
                nameView.setPadding(namePaddingLeft, padding, padding, padding);
                row.addView(nameView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                ImageView deleteView = new ImageView(getContext());
                deleteView.setImageResource(ResourceUtils.getDrawableId(getContext(), "ic_edit_cannel"));
                deleteView.setPadding(padding, padding, padding, padding);
                row.addView(deleteView);
            }
            ((TextView) row.getChildAt(0)).setText(TextUtils.isEmpty(account.getMobile()) ? account.getUsername() : account.getMobile());
            // The delete listener is set on every bind, not only at creation, because a recycled
            // row may now stand for a different account.
            row.getChildAt(1).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAccount(account);
                }
            });
            return row;
        }
    };

    public AccountListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inside this class, OnItemClickListener means the nested interface, so the framework one
        // is named in full. It turns the tapped position into the account.
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(accounts.get(position));
                }
            }
        });
    }

    /**
     * Shows these accounts; the list is kept, not copied, and deletions change it.
     */
    public void setAccountData(List<UserInfo> accounts, int namePaddingLeft) {
        this.accounts = accounts;
        this.namePaddingLeft = namePaddingLeft;
        setAdapter(adapter);
    }

    private void deleteAccount(UserInfo account) {
        // The database row goes first, keyed by uid and user name; the in-memory list and the
        // adapter follow.
        UserDao.getInstance(getContext()).deleteUser(account.getUid(), account.getUsername());
        accounts.remove(account);
        adapter.notifyDataSetChanged();
        if (onDeleteListener != null) {
            // The listener gets the same list object, already without the deleted account.
            onDeleteListener.onDelete(accounts, account);
        }
        checkEmpty();
    }

    /**
     * Drops an account deleted elsewhere (UserDao's current user is the last one deleted).
     */
    public void refreshUserData(String deletedName) {
        // Removes every entry with that name, not just the first, and uses the iterator so
        // removing during the loop is allowed.
        Iterator<UserInfo> iterator = accounts.iterator();
        while (iterator.hasNext()) {
            if (deletedName.equals(iterator.next().getUsername())) {
                iterator.remove();
            }
        }
        adapter.notifyDataSetChanged();
        checkEmpty();
    }

    private void checkEmpty() {
        // Fires on every change that leaves the list empty; with no listener, an empty list just
        // shows no rows.
        if (accounts.isEmpty() && onDataEmptyListener != null) {
            onDataEmptyListener.onDataEmpty();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setListener(OnDataEmptyListener listener) {
        onDataEmptyListener = listener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        onDeleteListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(UserInfo account);
    }

    public interface OnDataEmptyListener {
        void onDataEmpty();
    }

    public interface OnDeleteListener {
        /**
         * @param accounts the accounts left
         * @param deleted  the account deleted
         */
        void onDelete(List<UserInfo> accounts, UserInfo deleted);
    }
}
