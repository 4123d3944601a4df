/*
 * Lets the user search for and pick one merchant as step three of four, then forwards everything
 * gathered so far to RegisterThirdStepActivity. A SearchPageController bound to the
 * pull-to-refresh list and merchantAdapter issues ALL_MERCHANTS requests with params from build().
 * Typed text is debounced through searchHandler into further ALL_MERCHANTS requests that also
 * carry the keyword. Every finished ALL_MERCHANTS request lands in onEventRunEnd, which refills
 * the adapter and toggles the empty view, while a tapped row becomes the selection the next button
 * reads back.
 */
package com.rensatro.took.activity.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.MerchantManager;
import com.rensatro.took.R;
import com.rensatro.took.adapter.MerchantAdapter;
import com.rensatro.took.model.Merchant;
import com.rensatro.took.skinextra.ISkinPullToRefreshActivity;
import com.rensatro.took.skinextra.SkinStatusBarHelper;
import com.garbenor.core.http.HttpManager;
import com.garbenor.common.pulltorefresh.SearchPageController;
import com.framework.core.ActivityPlugin;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.impl.ListHttpRunner;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;

public class ChooseMerchantActivity extends ISkinPullToRefreshActivity implements TextWatcher, View.OnClickListener,
		SearchPageController.ParamsBuilder {
	
	@net.tsz.afinal.a.a.c(a=R.id.customized_title_iv_back,c="onClick")
	private AppCompatImageView backButton;
	@net.tsz.afinal.a.a.c(a=R.id.customized_title_tv_title)
	private TextView titleView;
	@net.tsz.afinal.a.a.c(a=R.id.choose_merchant_tv_next,c="onClick")
	private TextView nextButton;
	
	@net.tsz.afinal.a.a.c(a=R.id.et_search)
	private EditText searchEditText;
	@net.tsz.afinal.a.a.c(a=R.id.iv_clean_string,c="onClick")
	private View clearButton;
	
	/**
	 * Created in onCreateAdapter and shared by the search controller, the click handler and
	 * onEventRunEnd; it also holds the current selection.
	 */
	private MerchantAdapter merchantAdapter;
	
	// Runs the merchant search once typing has paused
	private Handler searchHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Message 1 is only sent from onTextChanged, which always sets obj to the typed
			// CharSequence, so this cast holds.
			final CharSequence text = (CharSequence) msg.obj;
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("keyword", text.toString());
			// Referrer_Phone comes from the extras this screen was started with; build() sends the
			// same key, so keyword searches and controller requests use the same phone.
			params.put("phone", getIntent().getStringExtra("Referrer_Phone"));
			pushEvent(EventIds.ALL_MERCHANTS, params);
			return true;
		}
	});
	
	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams attribute) {
		super.onInitAttribute(attribute);
		attribute.hasTitle = false;
		attribute.layoutId = R.layout.activity_choose_merchant;
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.a(this);
		
		SkinStatusBarHelper.setStatusBarColor(this, Color.parseColor("#40000000"));
		
		titleView.setText(String.valueOf("(3/4)" + getString(R.string.choose_merchant)));
		
		// Maps ALL_MERCHANTS to a list runner that parses each result item as a Merchant; it has
		// to be registered before the controller or searchHandler push that event.
		HttpManager.registerRunner(EventIds.ALL_MERCHANTS, new ListHttpRunner("user_allXiuShang", Merchant.class));
		// merchantAdapter is read here, so onCreateAdapter must already have run by this point, or
		// the controller would get null.
		final SearchPageController searchController = new SearchPageController(pullToRefresh,merchantAdapter);
		searchController.setRequestId(EventIds.ALL_MERCHANTS);
		searchController.setParamBuilder(this);
		setEmptyText(R.string.no_search_result);
		registerPlugin((ActivityPlugin) searchController);
		
		searchEditText.addTextChangedListener(this);
	}

	@Override
	public ListAdapter onCreateAdapter() {
		merchantAdapter = new MerchantAdapter(this);
		return merchantAdapter;
	}

	@Override
	public void onClick(View view) {
		if(view == backButton) {
			onBackPressed();
		}else if(view == nextButton) {
			// getSelected gives back what onItemClicked last passed to selectItem; null means no
			// row has been tapped yet.
			final Merchant merchant = merchantAdapter.getSelected();
			if(merchant == null) {
				toastManager.show("请选择商家");
			}else{
				final Intent intent = new Intent(this, RegisterThirdStepActivity.class);
				// Copies every incoming extra, including Referrer_Phone and whatever earlier steps
				// added, so the next step gets them along with the merchant id and name.
				intent.putExtras(getIntent());
				intent.putExtra("MerchantId", merchant.wid);
				intent.putExtra("MerchantName", merchant.name);
				MerchantManager.getInstance().saveMerchant(merchant.wid, merchant.name);
				startActivity(intent);
			}
		}else if(view == clearButton) {
			// Clearing the text fires onTextChanged, which hides this button and schedules a
			// search with an empty keyword.
			searchEditText.setText(null);
		}
	}
	
	@Override
	public void onItemClicked(AdapterView<?> parent, Object item, View view) {
		super.onItemClicked(parent, item, view);
		if(item instanceof Merchant) {
			Merchant merchant = (Merchant) item;
			merchantAdapter.selectItem(merchant);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if(imm != null)imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 2);
		}
	}
	
	@Override
	public Object build(SearchPageController controller) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", getIntent().getStringExtra("Referrer_Phone"));
		return params;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, int start, int before, int count) {
		if(TextUtils.isEmpty(s)) {
			clearButton.setVisibility(View.GONE);
		}else{
			clearButton.setVisibility(View.VISIBLE);
		}
		
		// Each keystroke cancels the pending search and schedules a new one 1200 ms later: typing
		// a at t=0 and b at t=300 leaves a single search for ab at t=1500.
		if(searchHandler.hasMessages(1)) {
			searchHandler.removeMessages(1);
		}
		final Message msg = searchHandler.obtainMessage(1);
		msg.obj = s;
		searchHandler.sendMessageDelayed(msg, 1200);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onEventRunEnd(Request event) {
		super.onEventRunEnd(event);
		// Controller-started and keyword-started requests both use ALL_MERCHANTS, so both end
		// here; a failed request leaves the list unchanged.
		if(event.getNumericCode() == EventIds.ALL_MERCHANTS) {
			if(event.isSuccess()) {
				final List<Merchant> list = event.findResult(List.class);
				merchantAdapter.replaceAll(list);
				if(list.isEmpty()) {
					showEmptyView();
				}else{
					hideEmptyView();
				}
			}
		}
	}
}
