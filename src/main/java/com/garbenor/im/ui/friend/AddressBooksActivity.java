/*
 * Contact book screen that lists friends followed by groups in one sectioned, searchable list. In
 * check mode the user can pick friends and groups as chosen users. onCreateListAdapter builds the
 * two typed adapters and the merging SectionedListAdapter. onCreate then wires listeners, the
 * letter indexer and the search box, and an AsyncTask fills both adapters after AppUtils.init.
 * Selection lives in selectedItems keyed by id; the adapters read it back through isSelected, and
 * selectItem and deselectItem keep the inherited chosen-user state in step.
 */
package com.garbenor.im.ui.friend;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.FilterListAdapter;
import com.garbenor.adapter.ListDataAdapter;
import com.garbenor.adapter.SectionedListAdapter;
import com.framework.core.BaseActivity;
import com.framework.core.IdentifiedObject;
import com.framework.core.Person;
import com.framework.core.Request;
import com.garbenor.im.IMManager;
import com.garbenor.im.data.contacts.ImDataManager;
import com.garbenor.im.data.contacts.ImGroup;
import com.garbenor.im.data.contacts.ImGroupMember;
import com.garbenor.im.ui.ImNavigator;
import com.garbenor.im.ui.simpleimpl.BaseUserChooseActivity;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.library.R;
import com.garbenor.utils.AppUtils;
import com.garbenor.utils.CommonUtils;
import com.garbenor.utils.ViewUtils;
import com.garbenor.view.SectionIndexerView;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;

public class AddressBooksActivity extends BaseUserChooseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SectionedListAdapter.SectionListener,SelectionChecker,OnChildViewClickListener,SectionIndexerView.OnSectionListener {

    protected FriendAdapter friendAdapter;
    protected GroupAdapter groupAdapter;
    protected SectionedListAdapter mergeAdapter;
    
    protected EditText searchEdit;
    protected SectionIndexerView sectionIndexer;
    protected TextView letterView;
    
    protected boolean checkMode;
    protected boolean enabled = true;
    
    /**
     * Maps an IdentifiedObject id to the selected friend or group. isSelected checks only whether
     * the key is present, so a row counts as selected by its id, not by object identity.
     */
    protected HashMap<String, Object> selectedItems = new HashMap<String, Object>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Both are set before super.onCreate so they are already in place for anything the base
    	// setup runs. The ischeck extra defaults to false, which gives a plain browsing list.
    	setSerializeEnabled(false);
    	checkMode = getIntent().getBooleanExtra("ischeck",false);
        super.onCreate(savedInstanceState);
        
        initUserChooseViews();
        setNoResultTextId(R.string.no_result_addressbooks);
        
        // The three adapters are created in onCreateListAdapter, which must have run by this point
        // or these calls throw a NullPointerException.
        friendAdapter.setChecker(this);
        friendAdapter.setOnChildViewClickListener(this);
        friendAdapter.setCheckable(checkMode);
        groupAdapter.setChecker(this);
        groupAdapter.setOnChildViewClickListener(this);
        groupAdapter.setCheckable(checkMode);
        
        // A long click only records the row object; registering the list for a context menu is
        // what turns that into the delete or quit menu.
        listView.setOnItemLongClickListener(this);
        registerForContextMenu(getListView());
        
        sectionIndexer = (SectionIndexerView)findViewById(R.id.si);
        sectionIndexer.setOnSectionListener(this);
        letterView = (TextView)findViewById(R.id.tvLetter);
        sectionIndexer.setTextViewPrompt(letterView);
        mergeAdapter.setSectionListener(this).setFirstMarker(getString(R.string.groups));
        findViewById(R.id.ivClear).setOnClickListener(this);
        searchEdit = (EditText)findViewById(R.id.etSearch);
        searchEdit.addTextChangedListener(this);
        ViewUtils.addSearchTextViewIcon(searchEdit);
        //只显示该群组中的人员
        if (checkMode&& !TextUtils.isEmpty(groupId)) {
            // The filter accepts only group members that belong to groupId, so every other row,
            // groups included, is rejected while it is active.
            mergeAdapter.addFilter(new GroupMemberFilter(groupId));
        }
        
        initData();
        // AppUtils.init runs off the main thread while onPostExecute runs on it, so the adapters
        // are filled there. The change listeners are added only after that first fill, and later
        // lists arrive through onEventRunEnd.
        new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... voids) {
				AppUtils.init(getString(R.string.app_name));
				return null;
			}
			
			@Override
			protected void onPostExecute(Void voids) {
				super.onPostExecute(voids);
				onDataLoaded();
				friendAdapter.replaceAll(ImDataManager.getInstance().getFriends());
		        groupAdapter.replaceAll(ImDataManager.getInstance().getGroups());
		        addEventListener(ImDataManager.FRIEND_LIST_CHANGED);
		        addEventListener(ImDataManager.GROUP_LIST_CHANGED);
			}
			
		}.execute();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams params) {
        super.onInitAttribute(params);
        params.layoutId = R.layout.xlibrary_activity_addressbooks;
    }
    
    @Override
    public ListAdapter onCreateListAdapter() {
    	friendAdapter = createFriendAdapter();
        groupAdapter = createGroupAdapter();
        
        // Friends are added before groups. Both adapter classes implement SectionedAdapter, which
        // supplies getSectionTitle and isHeader, and SectionHeaderAdapter draws the header rows.
        mergeAdapter = new SectionedListAdapter()
                .addAdapter((SectionedListAdapter.SectionedAdapter) friendAdapter)
                .addAdapter((SectionedListAdapter.SectionedAdapter) groupAdapter)
                .setSectionAdapter(new SectionHeaderAdapter());
        return mergeAdapter;
    }

	protected GroupAdapter createGroupAdapter() {
		return new GroupAdapter(this);
	}
	
	protected FriendAdapter createFriendAdapter() {
		return new FriendAdapter(this);
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// Rows are dispatched by item type: group members go to handleFriendClick and groups to
    	// handleGroupClick. A null or any other object is ignored.
    	Object obj = parent.getItemAtPosition(position);
    	if(obj == null) {
            return;
        }
        if(obj instanceof ImGroupMember) {
            ImGroupMember friend = (ImGroupMember)obj;
            handleFriendClick(friend);
        }else if(obj instanceof ImGroup){
            ImGroup group = (ImGroup)obj;
            handleGroupClick(group);
        }
        
    }
    
    /**
     * In check mode a tap toggles selection; otherwise the navigator is opened with code 1 and the
     * friend's id and name.
     */
    protected void handleFriendClick(ImGroupMember friend) {
        if(checkMode) { 
            toggleSelection(friend);
        }else {
            ImNavigator.launch(this, 1, friend.getId(), friend.getName());
        }
    }
    
    /**
     * Same pattern as handleFriendClick, with code 2 and the group's id and name.
     */
    protected void handleGroupClick(ImGroup group) {
        if(checkMode) { 
            toggleSelection(group);
        }else {
            ImNavigator.launch(this, 2, group.getId(), group.getName());
        }
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
    	Object obj = parent.getItemAtPosition(position);
        if (obj != null && (obj instanceof ImGroup || obj instanceof ImGroupMember)) {
            setSelectedObject(obj);
        }
        // Returning false leaves the long click unconsumed, so the list goes on to show the
        // registered context menu for the object just recorded.
        return false;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
        Object obj = getSelectedObject();
        if (obj != null) {
            if (obj instanceof ImGroup) {
                ImGroup g = (ImGroup) obj;
                menu.setHeaderTitle(g.getName());
                // A member role equal to the string "1" gets a delete-group item, and any other
                // role gets a quit-group item. Both use Menu.FIRST, and deleteOrQuitItem repeats
                // the same check to choose the event.
                if ("1".equals(g.getMemberRole(IMManager.getCurrentUser())))
                    menu.add(0, Menu.FIRST, 0, R.string.delete_group);
                else
                    menu.add(0, Menu.FIRST, 0, R.string.quit_group);
            } else if (obj instanceof ImGroupMember) {
                ImGroupMember member = (ImGroupMember) obj;
                menu.setHeaderTitle(member.getName());
                menu.add(0, Menu.FIRST, 0, R.string.delete_friend);
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST:
                // The target comes from the last long click, not from the menu info.
                deleteOrQuitItem(getSelectedObject());
                break;

        }
        return super.onContextItemSelected(item);
    }
    

    /**
     * Turns the chosen object into a DELETE_GROUP, QUIT_GROUP or DELETE_FRIEND event carrying its
     * id; null or any other type does nothing.
     */
    public void deleteOrQuitItem(Object obj) {
        if (obj != null) {
			if (obj instanceof ImGroup) {
				ImGroup g = (ImGroup) obj;
                if ("1".equals(g.getMemberRole(IMManager.getCurrentUser())))
                	pushEvent(ImDataManager.DELETE_GROUP, g.getId());
                else{
                	pushEvent(ImDataManager.QUIT_GROUP, g.getId());
                }							
			} else if (obj instanceof ImGroupMember) {
				ImGroupMember gm = (ImGroupMember)obj;
				pushEvent(ImDataManager.DELETE_FRIEND, gm.getId());                       							
			}			
        }
    }
    
    public static class GroupMemberFilter implements FilterListAdapter.ItemFilter{

        public String groupId;
        
        public GroupMemberFilter(String groupId) {
            super();
            this.groupId = groupId;
        }

        /**
         * The group is looked up on every call, so membership follows the current data. With an
         * empty groupId or an unknown group every item is rejected. For example, if group "g1" has
         * members A and B, member A passes, while member C or any ImGroup fails.
         */
        @Override
        public boolean accept(Object item) {
            if (!TextUtils.isEmpty(groupId)) {
                ImGroup group = ImDataManager.getInstance().getGroup(groupId);
                if (group != null) {
                    if (item != null && item instanceof ImGroupMember) {
                        return group.hasMember(((ImGroupMember) item).getId());
                    }
                }
            }

            return false;
        }   
    }

    public static class SectionHeaderAdapter extends ListDataAdapter<String> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled header view is reused as it is; only its title text is replaced with the
            // section string at this position.
            if (convertView == null) {
                convertView = CommonUtils.inflate(parent.getContext(), R.layout.xlibrary_adapter_adb_section);
            }
            
            TextView textView = (TextView) convertView.findViewById(R.id.tvName);
            textView.setText(getItem(position));
            
            return convertView;
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivClear) {
            // Clearing the text fires onTextChanged, which sets the adapter filter to the empty
            // string.
            searchEdit.setText(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mergeAdapter.setFilterText(String.valueOf(s));
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void onSectionsChanged(List<String> sections) {
        sectionIndexer.setSections(sections);
    }

    @Override
    public void onSectionSelected(SectionIndexerView indexer, int position) {
        // The indexer reports a section index, and the merged adapter converts it into the list
        // position to scroll to.
        setSelection(mergeAdapter.getSectionPosition(position));
    }
    
    @Override
    public void onEventRunEnd(Request request){
        super.onEventRunEnd(request);
        int code = request.getNumericCode();
        // The collection carried by the event replaces the adapter's contents through replaceAll.
        if(code == ImDataManager.FRIEND_LIST_CHANGED){
        	friendAdapter.replaceAll(request.findParam(Collection.class));
        }else if(code == ImDataManager.GROUP_LIST_CHANGED){
			groupAdapter.replaceAll(request.findParam(Collection.class));
        }else if(code == ImDataManager.DELETE_GROUP){
        	// Successful requests are skipped. Only an XMPP error code of 405 shows the permission
        	// toast; other failures show nothing here.
        	if (!request.isSuccess()) {
				Exception e = request.getException();
				if (e != null && e instanceof XMPPException) {
					XMPPException exception = (XMPPException) (e);
					XMPPError xMPPError = exception.getXMPPError();
					if (xMPPError != null) {
						if (xMPPError.getCode() == 405) {
							toastManager.show(R.string.toast_delete_group_fail_by_permission);
						}
					}
				}
			}
        }
    }

	@Override
	public boolean isSelected(Object obj) {
		boolean bSelected = false;
        // Objects that are not IdentifiedObject are never reported as selected.
        if (obj instanceof IdentifiedObject) {
            String id = ((IdentifiedObject)obj).getId();
            bSelected = selectedItems.containsKey(id);
        }

        return bSelected;
	}

	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object obj, int id, View view) {
		// Only clicks on the child with id cb toggle selection. Avatar clicks go to the handler
		// for the item's type, and any other id is ignored.
		if (id == R.id.cb) {
            toggleSelection(obj);
        }else if (id == R.id.ivAvatar) {
        	if (obj != null) {
                if(obj instanceof ImGroupMember) {
                	onFriendAvatarClick((ImGroupMember)obj);
                }else if(obj instanceof ImGroup){
                	onGroupAvatarClick((ImGroup)obj);
                }
            }
        }
	}
	
	protected void onFriendAvatarClick(ImGroupMember friend){
		if(checkMode) {
    		toggleSelection(friend);
    	}else{
    		// Outside check mode a friend avatar opens the navigator with code 6, not the code 1
    		// used for a row tap.
    		ImNavigator.launch(this, 6, friend.getId(), friend.getName());
    	}
	}
	
	protected void onGroupAvatarClick(ImGroup group){
		if(checkMode) {
    		toggleSelection(group);
    	}else{
    		// Outside check mode a group avatar behaves exactly like a tap on the group row.
    		handleGroupClick(group);
    	}
	}

	protected void toggleSelection(Object obj) {
        if (isSelected(obj)) {
        	deselectItem(obj);
        }else {
        	selectItem(obj);
        }
        refreshAdapters();
    }
	
	@Override
	protected void addFixedUser(String id, String name) {
		super.addFixedUser(id, name);
		// The fixed user is also entered into selectedItems as a new ImGroupMember built from its
		// id and name, so its row shows as checked.
		selectItem(new ImGroupMember(id,name));
	}
	

    protected void selectItem(Object obj) {
    	// Ids that are already selected and objects without an id are ignored, so onItemAdded
    	// fires once per newly added id. Selecting a group adds every current member as a chosen
    	// user, but only the group id goes into selectedItems, so member rows do not show as
    	// checked.
    	if(!isSelected(obj)&&obj instanceof IdentifiedObject){
    		String id = ((IdentifiedObject)obj).getId();
    		selectedItems.put(id, obj);
    		if (obj instanceof ImGroupMember) {
				addChosenUser((Person) obj);
			}else if(obj instanceof ImGroup){
				ImGroup group = (ImGroup)obj;
				for(ImGroupMember member: group.getMembers()){
					addChosenUser((Person)member);
				}
			}
    		onItemAdded(obj);
    	}
    }

    protected void deselectItem(Object obj) {
        if (obj instanceof IdentifiedObject) {
            String id = ((IdentifiedObject) obj).getId();
            // The current user can never be deselected; the method returns before onItemRemoved.
            if (TextUtils.equals(id, currentUserId)) {
                return;
            }
            selectedItems.remove(id);
            if (obj instanceof ImGroupMember) {
                memberCache.remove(id);
            }else if (obj instanceof ImGroup) {
            	ImGroup group = (ImGroup)obj;
            	// Members stay cached if they are selected on their own. With group G holding A
            	// and B and A also selected, deselecting G removes only B from memberCache.
            	for(ImGroupMember member: group.getMembers()){
					if(!selectedItems.containsKey(member.getId())){
            		    memberCache.remove(member.getId());
					}
				}
			}

            // Called for any identified object other than the current user, even if its id was not
            // in selectedItems.
            onItemRemoved(obj);
        }
    }
	/**
	 * Empty hooks for subclasses, called after a selection is added or removed.
	 */
	protected void onItemAdded(Object obj){}
	protected void onItemRemoved(Object obj){}
}
