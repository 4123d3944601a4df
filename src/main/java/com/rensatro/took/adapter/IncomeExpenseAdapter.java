/*
 * Renders bill items as rows whose amount is signed and styled by type: type 1 gets a plus sign
 * and the income color, type 2 a minus sign and the expense color. is_yb picks which string
 * resource wraps the amount. Only type-2 items without is_yb show an extra details line with
 * discount and real amount. Rows reuse a tagged ViewHolder, so both type branches set the details
 * visibility explicitly to clear what a previous item left.
 */
package com.rensatro.took.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.model.BillItem;
import com.garbenor.adapter.ListDataAdapter;

public class IncomeExpenseAdapter extends ListDataAdapter<BillItem> {
    private Context context;

    public IncomeExpenseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflateWithHolder(ViewHolder.class, convertView,
                    context, R.layout.adapter_income_and_expense
            );
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        BillItem item = getItem(position);
        holder.titleText.setText(item.title);
        // The time is shown exactly as stored, with no formatting.
        holder.dateText.setText(item.time);
        // type 1 is income, type 2 is expense
        if (item.type == 1) {
            if (item.is_yb) {
                // The signed amount is substituted into the string resource, so an amount of 5
                // becomes "+5" inside the yun_ji_fen_suffix text.
                holder.amountText.setText(context.getString(R.string.yun_ji_fen_suffix, String.valueOf("+" + item.amount)));
            } else {
                holder.amountText.setText(context.getString(R.string.rmb_suffix, String.valueOf("+" + item.amount)));
            }
            holder.amountText.setTextColor(ContextCompat.getColor(context, R.color.color_income_text));
            // Hiding is needed because a recycled row may have shown an expense's details line.
            holder.expenseDetailsText.setVisibility(View.GONE);
        } else if (item.type == 2) {
            if (item.is_yb) {
                holder.amountText.setText(context.getString(R.string.yun_ji_fen_suffix, String.valueOf("-" + item.amount)));
            } else {
                holder.amountText.setText(context.getString(R.string.rmb_suffix, String.valueOf("-" + item.amount)));
            }
            holder.amountText.setTextColor(ContextCompat.getColor(context, R.color.color_expense_text));
            if (item.is_yb) {
                holder.expenseDetailsText.setVisibility(View.GONE);
            } else {
                holder.expenseDetailsText.setVisibility(View.VISIBLE);
                // An empty userdjq is replaced by a fixed placeholder, so the discount label is
                // never followed by nothing.
                String discount = TextUtils.isEmpty(item.userdjq) ? "无" : item.userdjq;
                // Builds two lines joined by a newline: the discount label and value, then the
                // real-amount label and value, each separated by a full-width colon.
                holder.expenseDetailsText.setText(context.getString(R.string.discount_details) + "：" + discount + "\n" +
                        context.getString(R.string.real_amount) + "：" + item.real_amount);
            }
        }

        return convertView;
    }


    private static class ViewHolder {
        @net.tsz.afinal.a.a.c(a = R.id.tv_title_desc)
        TextView titleText;
        @net.tsz.afinal.a.a.c(a = R.id.tv_expense_details)
        TextView expenseDetailsText;
        @net.tsz.afinal.a.a.c(a = R.id.tv_date)
        TextView dateText;
        @net.tsz.afinal.a.a.c(a = R.id.tv_amount)
        TextView amountText;
    }
}
