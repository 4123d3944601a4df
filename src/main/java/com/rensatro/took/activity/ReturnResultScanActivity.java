/*
 * Passes the string given to a back to the calling activity as the RESULT extra with RESULT_OK,
 * then closes.
 */
package com.rensatro.took.activity;

import android.content.Intent;

public class ReturnResultScanActivity extends BaseScanActivity {

  @Override
  public void a(String result) {
    super.a(result);

    Intent intent = new Intent();
    intent.putExtra("RESULT", result);
    setResult(RESULT_OK, intent);
    finish();
  }
}
