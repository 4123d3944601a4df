/*
 * Shows a popup listing three bill filters (all, income and expense), with a check mark beside the
 * chosen one. A row click runs updateSelection with type 0, 1 or 2 and then dismisses the popup; a
 * click on the mask area only dismisses. The chosen type is kept in selectedType, and the
 * registered listener hears about a type only when it differs from the previous one.
 */
package com.rensatro.took.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.util.UiUtil;

public class BillTypePopup extends PopupWindow {

    private Activity activity;

    /**
     * 0 is all, 1 income, 2 expense, matching the rows in clickListener.
     */
    private int selectedType = 0;

  private ImageView allCheck;
  private ImageView incomeCheck;
  private ImageView expenseCheck;
  private View allView;
  private View incomeView;
  private View expenseView;
  private View maskView;

    public interface OnTypeSelectedListener {
        void onTypeSelected(int type);
    }

    private OnTypeSelectedListener listener;

    public BillTypePopup(Activity activity) {
        super(activity);
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_bill_type_choose, null);
        setContentView(view);
    setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
    // Leaves room for the title bar and the status bar. For example, a 1920 px screen minus a 144
    // px title and a 72 px status bar gives a 1704 px popup.
    int pH = TKApplication.getScreenHeight()
        - activity.getResources()
        .getDimensionPixelOffset(R.dimen.title_height)
        - UiUtil.getStatusBarHeight(activity);
    setHeight(pH);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.popup_alpha);
        setBackgroundDrawable(null);
        bindViews(view);
    }

    private void bindViews(View container) {
        allView = container.findViewById(R.id.all);
        incomeView = container.findViewById(R.id.income);
        expenseView = container.findViewById(R.id.expense);

        allCheck = (ImageView) container.findViewById(R.id.iv_check_all);
        incomeCheck = (ImageView) container.findViewById(R.id.iv_check_income);
        expenseCheck = (ImageView) container.findViewById(R.id.iv_check_expense);

        maskView = container.findViewById(R.id.mask);
        allView.setOnClickListener(clickListener);
        incomeView.setOnClickListener(clickListener);
        expenseView.setOnClickListener(clickListener);
        maskView.setOnClickListener(clickListener);
        //initSelection
        updateSelection(selectedType);
    }

    /**
     * Shared by the three rows and the mask; the clicked view is matched by reference.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == allView) {
                updateSelection(0);
            } else if (v == incomeView) {
                updateSelection(1);
            } else if (v == expenseView) {
                updateSelection(2);
            }
            dismiss();
        }
    };

    public void setOnSelectedItemListener(OnTypeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when type equals selectedType, so picking the current row again neither changes
     * the marks nor calls the listener. Otherwise only the mark for the new type is made visible.
     * The others become invisible but keep their space in the layout.
     */
    private void updateSelection(int type) {
        if (selectedType != type) {
            selectedType = type;
      if (type == 0) {
        allCheck.setVisibility(View.VISIBLE);
      } else {
        allCheck.setVisibility(View.INVISIBLE);
      }
      if (type == 1) {
        incomeCheck.setVisibility(View.VISIBLE);
      } else {
        incomeCheck.setVisibility(View.INVISIBLE);
      }
      if (type == 2) {
        expenseCheck.setVisibility(View.VISIBLE);
      } else {
        expenseCheck.setVisibility(View.INVISIBLE);
      }
      if (listener != null) {
        listener.onTypeSelected(type);
      }
    }
  }
}
