/*
 * Inflates one transaction list page and shows a type number in its expenditure label. newInstance
 * stores the type in the arguments under "TYPE". initView reads "TYPE" from savedInstanceState and
 * writes it as text into the expenditure label.
 */
package com.belvelio.sasa.wallet.business.wallet.transaction;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.wallet.R;

public class TransactionHistoryListFragment extends AbsLifecycleFragment<TransactionHistoryViewModel> {

    private TextView expenditureText;
    private TextView totalText;

    private ListView listView;

    private int type;

    /**
     * Type values in use are 1 and 2, from TransactionHistoryListActivity.
     */
    public final static TransactionHistoryListFragment newInstance(int type) {
        TransactionHistoryListFragment fragment = new TransactionHistoryListFragment();

        Bundle b = new Bundle();
        b.putInt("TYPE", type);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_transaction_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // initViews depends on type being set here, because it writes type into the label.
        type = savedInstanceState.getInt("TYPE");
        initViews();
    }

    private void initViews() {
        expenditureText = rootView.findViewById(R.id.tv_expenditure);
        totalText = rootView.findViewById(R.id.tv_total);
        listView = rootView.findViewById(R.id.listview);
        expenditureText.setText("" + type);
    }
}
