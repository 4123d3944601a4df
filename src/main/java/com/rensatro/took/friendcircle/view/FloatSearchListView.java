/*
 * Abstract floating search panel: a FrameLayout that starts hidden, inflates its search bar, list
 * and backdrop into itself, and routes their events back to itself. It declares the text-watcher,
 * click, scroll and item-click interfaces without implementing them, so a concrete subclass
 * supplies those callbacks for the views wired up in initView. Both constructors run initView,
 * which also measures the inflated content once to record its natural height and looks up the
 * input method service.
 */
package com.rensatro.took.friendcircle.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensatro.took.R;
import com.framework.core.AppContext;
import com.framework.core.BaseActivity;
import com.garbenor.utils.CommonUtils;

public abstract class FloatSearchListView extends FrameLayout implements TextWatcher,View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener{

	protected ListView listView;
	/**
	 * 48 dp in pixels, resolved from the application context when the view is constructed.
	 */
	private final int toolbarHeight = CommonUtils.dipToPixel(AppContext.getApplication(), 48);
	private int contentHeight;
	private final int maxHeight = 260;

	ImageView searchLeftIcon;
	TextView searchMiddleIcon;
	protected BaseActivity activity;

	FrameLayout listViewBackground;

	protected ActivityHolder searchListAdapter;
	Button searchOptionButton;
	EditText searchEditText;
	ImageButton searchImageButton;

	public FloatSearchListView(final Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initView();
	}

	public FloatSearchListView(Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);
		initView();
	}
	
	private void initView(){
		setVisibility(GONE);
		// Inflating with a root attaches the layout to this view and returns that root, so
		// floatView is this view itself.
		View floatView = LayoutInflater.from(getContext()).inflate(R.layout.view_floatsearchlistview, this);
		// Width AT_MOST 0 with an unspecified height measures the content before it is attached,
		// giving its natural height for contentHeight; layout then sizes it to that result.
		int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.AT_MOST);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		floatView.measure(widthSpec, heightSpec);
		floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());
		contentHeight = floatView.getMeasuredHeight();
		searchListAdapter = new ActivityHolder(activity);

		searchOptionButton = (Button)findViewById(R.id.searchbuttonoption);
		searchOptionButton.setOnClickListener(this);
		listView = (ListView)findViewById(R.id.listview);
		// Transparent selector, zero cache hint and no divider leave the rows without default
		// highlight or separator lines.
		listView.setSelector(new ColorDrawable(0));
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

        listViewBackground = (FrameLayout)findViewById(R.id.listviewbg);
        // Backdrop taps go to the same onClick as the two buttons, so the handler has to tell them
        // apart by view.
        listViewBackground.setOnClickListener(this);

        searchEditText = (EditText)findViewById(R.id.searchedittextoption);
		// Every edit in the search field reaches this view's TextWatcher methods.
		searchEditText.addTextChangedListener(this);
		searchMiddleIcon = (TextView)findViewById(R.id.searchmiddleicon);
		searchLeftIcon = (ImageView)findViewById(R.id.searchlefticon);
		searchImageButton = (ImageButton)findViewById(R.id.searchimagebuttonoption);
		searchImageButton.setOnClickListener(this);

		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public ListView getListView(){
		return this.listView;
	}

    private InputMethodManager inputMethodManager;
	
	protected StickyHeaderHelper stickyHeaderHelper;
	
	/**
	 * Declares no methods; it only types the object given to setStickyHeaderHelper, which
	 * subclasses read through the protected field.
	 */
	public static interface StickyHeaderHelper{
		
	}
	
	public void setStickyHeaderHelper(StickyHeaderHelper stickyHeaderHelper){
		this.stickyHeaderHelper = stickyHeaderHelper;
	}
}
