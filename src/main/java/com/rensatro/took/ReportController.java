/*
 * Lets a screen report an item. broadcastReport passes the report type and id to each attached
 * ReportController, which stores them and opens a menu of four causes plus cancel. Choosing a
 * cause pushes USER_REPORT with a string map, and the listener added in onAttach shows a toast
 * when that request ends. A controller has to be attached before broadcastReport is called,
 * because only attached controllers receive the parameters.
 */
package com.rensatro.took;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.garbenor.common.menu.MenuAdapter;
import com.garbenor.common.menu.MenuItem2;
import com.framework.core.BaseActivity;
import com.framework.core.BaseScreen;
import com.framework.core.Request;
import com.framework.core.ToastUtil;

import java.util.Collection;
import java.util.HashMap;

/**
 * Screen that shows the report-cause menu and pushes USER_REPORT with the chosen cause. It listens
 * for that same event and shows a toast when it ends successfully.
 */
public class ReportController extends BaseScreen<BaseActivity>implements BaseActivity.OnEventListener{
	private String reportType;
	private String informId;
	
	public static void broadcastReport(BaseActivity activity,String reportType,String informId){
		// With no attached controller the loop does nothing and no dialog appears; with two
		// attached controllers, two dialogs open.
		Collection<ReportController> controllers = activity.getPlugins(ReportController.class);
		for(ReportController rc : controllers){
			rc.setReportParams(reportType, informId);
		}
	}
	
	@Override
	protected void onAttach(BaseActivity baseActivity) {
		super.onAttach(baseActivity);
		baseActivity.addEventListener(EventIds.USER_REPORT, this);
	}
	
	public void setReportParams(String reportType,String informId){
		this.reportType = reportType;
		this.informId = informId;
		
		showReportDialog();
	}
	
	private void showReportDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		MenuAdapter ma = new MenuAdapter(activity);
		ma.addItem(new MenuItem2(0,R.string.report_cause_1));
		ma.addItem(new MenuItem2(1,R.string.report_cause_2));
		ma.addItem(new MenuItem2(2,R.string.report_cause_3));
		ma.addItem(new MenuItem2(3,R.string.report_cause_4));
		ma.addItem(new MenuItem2(4,R.string.cancel));
		builder.setAdapter(ma, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// the last item (index 4) is "cancel"
				if(which != 4){
					HashMap<String,String>map = new HashMap<String, String>();
					// The menu index is zero-based but the cause is sent one-based: the third
					// item, index 2, sends "3".
					map.put("cause", String.valueOf(which+1));
					map.put("type", reportType);
					map.put("inform_id", informId);
					activity.pushEvent(EventIds.USER_REPORT, map);
				}
			}
		});
		builder.show();
	}
	
	@Override
	public void onEventRunEnd(Request event, BaseActivity activity) {
		// A failed report shows nothing here.
		if (event.isSuccess()) {
			ToastUtil.getInstance(activity).show(R.string.has_reported);
		}
	
	}
	
	
	
	
}
