/*
 * Shows a new-user gift dialog with a formatted amount and a button that opens the gift URL in a
 * web page. The caller chains setGiftNum and setGiftUrl before showing it.
 */
package com.rensatro.took.activity.home.newlot;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.activity.web.BaseWebActivity;

public class NewGiftDialog extends Dialog {

    private Context context;

    private View closeButton;
    private Button getGiftButton;
    private TextView giftNumText;
    private String giftUrl;

    public NewGiftDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_newgift);

        this.context = context;
        closeButton = findViewById(R.id.iv_close);
        getGiftButton = (Button) findViewById(R.id.bt_getnewgift);
        giftNumText = (TextView) findViewById(R.id.tv_gitnum);

        // Tapping outside does not dismiss the dialog; the close view does.
        setCanceledOnTouchOutside(false);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        getGiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Activity, so the dialog must be built with an Activity;
                // giftUrl is still null unless setGiftUrl was called first.
                BaseWebActivity.start((Activity) NewGiftDialog.this.context, giftUrl);
                dismiss();
            }
        });
    }

    public NewGiftDialog setGiftNum(String giftNumTxt) {
        giftNumText.setText(formatThousands(giftNumTxt));
        return this;
    }

    public NewGiftDialog setGiftUrl(String url) {
        this.giftUrl = url;
        return this;
    }

    /**
     * Adds a comma every three digits from the right of the integer part and leaves any fraction
     * as it is.
     */
    private String formatThousands(String incomp) {
        StringBuilder builder = new StringBuilder(incomp);

        String intString = incomp;
        if (intString.contains(".")) {
            String[] split = intString.split("\\.");
            intString = split[0];
        }

        // Positions come from the integer part but go into the full string. For "1234567.89",
        // commas go in at 4 and then at 1, giving "1,234,567.89".
        int i = intString.length() - 3;//插入的位置
        while (i > 0) {
            builder.insert(i, ",");
            i -= 3;
        }
        return builder.toString();
    }
}
