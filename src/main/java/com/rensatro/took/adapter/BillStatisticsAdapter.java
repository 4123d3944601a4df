/*
 * Supplies a single fixed statistics row showing two income values and two expense values. The row
 * view is inflated once in the constructor and returned from every getView call. Callers update
 * the row in place through setAmounts.
 */
package com.rensatro.took.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensatro.took.R;
import com.garbenor.adapter.SingleRowAdapter;
import com.garbenor.utils.CommonUtils;

public class BillStatisticsAdapter extends SingleRowAdapter {
    private View rootView;
    private TextView incomeYunText;
    private TextView incomeCashText;
    private TextView expenseYunText;
    private TextView expenseCashText;

    public BillStatisticsAdapter(Context context){
        rootView = CommonUtils.inflate(context, R.layout.adapter_bill_statistics);
        incomeYunText = (TextView) rootView.findViewById(R.id.tv_income_yun);
        incomeCashText = (TextView) rootView.findViewById(R.id.tv_income_cash);
        expenseYunText = (TextView) rootView.findViewById(R.id.tv_expense_yun);
        expenseCashText = (TextView) rootView.findViewById(R.id.tv_expense_cash);
        // These placeholders make the row show zero values before the first setAmounts call. The
        // yun fields get "0" and the cash fields get "0.00".
        setAmounts("0", "0.00", "0", "0.00");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because the view is built once, convertView and parent are ignored.
        return rootView;
    }

    /**
     * Takes strings that are already formatted and does no number formatting, so callers must pass
     * display-ready text.
     */
    public void setAmounts(String incomeYun, String incomeCash, String expenseYun, String expenseCash){
        incomeYunText.setText(incomeYun);
        incomeCashText.setText(incomeCash);
        expenseYunText.setText(expenseYun);
        expenseCashText.setText(expenseCash);
    }
}
