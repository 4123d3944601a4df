package com.garbenor.im.ui.simpleimpl;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.core.BaseActivity;
import com.framework.core.Person;
import com.garbenor.im.IMManager;
import com.garbenor.im.display.DisplayManager;
import com.garbenor.library.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A list screen for choosing users, optionally within the group named by the "groupid" extra. The
 * current user is always chosen; with serialization on, the chosen users survive recreation.
 */
public abstract class BaseUserChooseActivity extends BaseActivity {

	protected ListView listView;
	protected String groupId;
	protected String currentUserId;
	/** The chosen users by id. */
	protected final Map<String, Person> memberCache = new LinkedHashMap<String, Person>();

	private boolean serializeEnabled = true;
	private Object selectedObject;

	public abstract ListAdapter onCreateListAdapter();

	public void setSerializeEnabled(boolean enabled) {
		serializeEnabled = enabled;
	}

	/** Finds the list (id lv) and gives it the adapter of onCreateListAdapter. */
	protected void initUserChooseViews() {
		listView = (ListView) findViewById(R.id.lv);
		listView.setAdapter(onCreateListAdapter());
	}

	public ListView getListView() {
		return listView;
	}

	public void setSelection(int position) {
		listView.setSelection(position);
	}

	/** Shows the text in place of an empty list. */
	public void setNoResultTextId(int resId) {
		TextView empty = new TextView(this);
		empty.setText(resId);
		((ViewGroup) listView.getParent()).addView(empty);
		listView.setEmptyView(empty);
	}

	protected void initData() {
		groupId = getIntent().getStringExtra("groupid");
		currentUserId = IMManager.getCurrentUser();
	}

	/** Called once the contacts are loaded: the current user is chosen from the start. */
	protected void onDataLoaded() {
		addFixedUser(currentUserId, DisplayManager.getInstance().getNameOf(currentUserId));
	}

	protected void addFixedUser(String id, String name) {
		Person person = new Person(id);
		person.setName(name);
		addChosenUser(person);
	}

	protected void addChosenUser(Person person) {
		memberCache.put(person.getId(), person);
	}

	protected void refreshAdapters() {
		ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof android.widget.BaseAdapter) {
			((android.widget.BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	public Object getSelectedObject() {
		return selectedObject;
	}

	public void setSelectedObject(Object obj) {
		selectedObject = obj;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (serializeEnabled) {
			outState.putSerializable("chosen", new ArrayList<Person>(memberCache.values()));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		ArrayList<Person> chosen = (ArrayList<Person>) state.getSerializable("chosen");
		if (chosen != null) {
			for (Person p : chosen) {
				addChosenUser(p);
			}
		}
	}
}
