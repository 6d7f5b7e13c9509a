/*
 * Shows the apps picked for third-party reminders, read from the JSON list kept in the filterApp
 * preference. The edit button opens edit mode, which lists every installed non-system app with a
 * checkbox. Ticking a box adds its package to, or removes it from, mlistAppName. Leaving edit
 * mode, by the edit button or by back, saves that list as JSON and rebuilds the rows from the
 * saved names. mlistAppName, mlistAppInfo and isAppEdit are shared by the click handlers and the
 * adapter.
 */
package talent.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import talent.common.control.utils.AppInfo;
import talent.common.service.NotificationService;
import talent.common.tools.AppManager;
import talent.common.tools.MyPrefs_;
import talent.common.view.CustomProgressDialog;

import tanlent.common.simple.iverra.R;

@EActivity(R.layout.activity_listapp)
public class AppActivity extends Activity {

	/**
	 * This list is what gets saved. init replaces it with the parsed preference, so it can become
	 * null when the stored string is empty.
	 */
	private List<String> mlistAppName = new ArrayList<String>();
	/**
	 * The same list object is handed to each adapter, so clearing and refilling it changes what
	 * the adapter shows.
	 */
	private List<AppInfo> mlistAppInfo = null;
	BrowseApplicationInfoAdapter browseAppAdapter = null;
	boolean isAppEdit = false;
	CustomProgressDialog dialog = null;
	@ViewById(R.id.listview)
	ListView list;
	@ViewById(R.id.image_edit)
	ImageView image_edit;
	@Pref
	MyPrefs_ perfers;

	@AfterViews
	void init() {
		// If notification access is missing, the user is sent to grant it, but setup goes on
		// either way.
		if (!NotificationService.isEnabled(this)) {
			NotificationService.openNotificationAccess(this);
		}
		AppManager.getAppManager().addActivity(this);
		mlistAppInfo = new ArrayList<AppInfo>();
		String applist = perfers.filterApp().get();
		Gson gson = new Gson();
		// With the default "" the result is null, and fileterAppInfo then leaves the list empty.
		mlistAppName = gson.fromJson(applist, new TypeToken<List<String>>() {
		}.getType());

		fileterAppInfo();
		browseAppAdapter = new BrowseApplicationInfoAdapter(this, mlistAppInfo,
				false);
		list.setAdapter(browseAppAdapter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	@Click(R.id.layout_edit)
	void filterApp() {
		if (!isAppEdit) {
			isAppEdit = true;
			image_edit.setImageResource(R.drawable.wancheng);
			dialog = new CustomProgressDialog(AppActivity.this,
					getString(R.string.loading), R.anim.load_animation);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.alpha = 0.7f;
			lp.dimAmount = 0.8f;
			window.setAttributes(lp);
			dialog.show();
			final Context activity = this;
			// The Handler is made on the UI thread, so after the 3000 ms delay the query of
			// installed apps runs on the UI thread while the loading dialog shows.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					queryAppInfo();
					dialog.setLoadingTvText("读取完成，加载列表中。。");
					// The edit adapter shows a checkbox on each row of the full app list.
					browseAppAdapter = new BrowseApplicationInfoAdapter(
							activity, mlistAppInfo, true);
					list.setAdapter(browseAppAdapter);
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				}
			}, 3000);
		} else {
			// Leaving edit mode saves the ticked packages before the view is rebuilt from that
			// saved list.
			Gson gson = new Gson();
			String applist = gson.toJson(mlistAppName);
			perfers.filterApp().put(applist);
			isAppEdit = false;

			Log.i("BLEService", "设置第三方提醒  " + applist);
			image_edit.setImageResource(R.drawable.ico_edit);
			fileterAppInfo();
			browseAppAdapter = new BrowseApplicationInfoAdapter(this,
					mlistAppInfo, false);
			list.setAdapter(browseAppAdapter);
		}
	}

	@Click(R.id.layout_back)
	void clickfinish() {
		// In edit mode, back saves and leaves edit mode instead of closing; a second back finishes
		// the activity.
		if (!isAppEdit) {
			finish();
		} else {
			Gson gson = new Gson();
			String applist = gson.toJson(mlistAppName);
			perfers.filterApp().put(applist);
			Log.i("BLEService", "设置第三方提醒  " + applist);
			isAppEdit = false;
			image_edit.setImageResource(R.drawable.ico_edit);
			fileterAppInfo();
			browseAppAdapter = new BrowseApplicationInfoAdapter(this,
					mlistAppInfo, false);
			list.setAdapter(browseAppAdapter);
		}
	}

	/**
	 * Rebuilds the rows only from the saved package names. A package that is no longer installed
	 * throws NameNotFoundException and is skipped, so it drops from view but stays in
	 * mlistAppName.
	 */
	private void fileterAppInfo() {
		if (mlistAppInfo != null) {
			mlistAppInfo.clear();
		}
		if (mlistAppName == null || mlistAppName.size() <= 0) {
			return;
		}

		PackageManager pm = getPackageManager();
		for (String pac : mlistAppName) {
			try {
				ApplicationInfo reInfo = pm.getApplicationInfo(pac,
						PackageManager.GET_META_DATA);
				String pkgName = reInfo.packageName;
				String appLabel = reInfo.loadLabel(pm).toString();
				Drawable icon = reInfo.loadIcon(pm);
				AppInfo appInfo = new AppInfo();
				appInfo.setAppLabel(appLabel);
				appInfo.setPkgName(pkgName);
				// Each pkgName here came from mlistAppName, so every row built in this loop ends
				// up selected.
				if (mlistAppName != null) {
					if (mlistAppName.contains(pkgName)) {
						appInfo.setSelected(true);
					} else {
						appInfo.setSelected(false);
					}
				} else {
					mlistAppName = new ArrayList<String>();

				}
				appInfo.setAppIcon(icon);
				mlistAppInfo.add(appInfo);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Lists installed apps sorted by their display label and rebuilds the rows from them.
	 */
	private void queryAppInfo() {
		PackageManager pm = this.getPackageManager();
		List<ApplicationInfo> ApplicationInfos = pm.getInstalledApplications(
				PackageManager.GET_UNINSTALLED_PACKAGES);
		Collections.sort(ApplicationInfos,
				new ApplicationInfo.DisplayNameComparator(pm));
		if (mlistAppInfo != null) {
			mlistAppInfo.clear();
			for (ApplicationInfo reInfo : ApplicationInfos) {
				// 只列出非系统应用
				if ((reInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
					String pkgName = reInfo.packageName;
					String appLabel = reInfo.loadLabel(pm).toString();
					Drawable icon = reInfo.loadIcon(pm);
					AppInfo appInfo = new AppInfo();
					appInfo.setAppLabel(appLabel);
					appInfo.setPkgName(pkgName);
					// Apps that were already chosen appear pre-ticked.
					if (mlistAppName != null && mlistAppName.contains(pkgName)) {
						appInfo.setSelected(true);
					}

					appInfo.setAppIcon(icon);
					mlistAppInfo.add(appInfo);
				}
			}
		}
	}

	public class BrowseApplicationInfoAdapter extends BaseAdapter {
		/**
		 * This is the activity's row list itself, so the adapter sees every refill.
		 */
		private List<AppInfo> mlistAppInfo = null;
		boolean isEdit = false;

		public BrowseApplicationInfoAdapter(Context context,
				List<AppInfo> apps, boolean edit) {
			super();
			infater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mlistAppInfo = apps;
			isEdit = edit;
		}

		LayoutInflater infater = null;

		@Override
		public int getCount() {
			System.out.println("size" + mlistAppInfo.size());
			return mlistAppInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return mlistAppInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row has id 0, so the list has no stable ids.
			return 0;
		}

		@Override
		public View getView(final int position, View convertview, ViewGroup arg2) {
			ViewHolder holder;
			System.out.println("getView at " + position);
			// A recycled view without a holder tag is inflated again rather than cast.
			if (convertview == null || convertview.getTag() == null) {
				convertview = infater.inflate(R.layout.listapp_item, null);
				holder = new ViewHolder(convertview);
				convertview.setTag(holder);
			} else {
				holder = (ViewHolder) convertview.getTag();
			}
			AppInfo appInfo = (AppInfo) getItem(position);

			holder.appIcon.setImageDrawable(appInfo.getAppIcon());
			holder.tvAppLabel.setText(appInfo.getAppLabel());

			if (isEdit) {
				holder.check.setVisibility(View.VISIBLE);
				// The checked state is reset from the row model because a recycled view may still
				// show another row's state.
				holder.check.setChecked(appInfo.isSelected());
			} else {
				holder.check.setVisibility(View.GONE);
			}

			// The listener is set again on each bind so that it uses this row's position, not the
			// position of the row the view was recycled from.
			holder.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AppInfo appInfo = (AppInfo) BrowseApplicationInfoAdapter.this
							.getItem(position);
					String pak = appInfo.getPkgName();
					// Both the row model and mlistAppName are updated, and the contains checks
					// keep the name list free of duplicates.
					appInfo.setSelected(((CheckBox) arg0).isChecked());
					if (((CheckBox) arg0).isChecked()) {
						if (mlistAppName == null) {
							mlistAppName = new ArrayList<String>();

						}
						if (!mlistAppName.contains(pak)) {
							mlistAppName.add(pak);

						}
					} else {
						if (mlistAppName != null) {
							if (mlistAppName.contains(pak)) {
								mlistAppName.remove(pak);
							}
						}
					}

				}
			});
			return convertview;
		}

		/**
		 * Caches the three child views of a row so a recycled view needs no repeated findViewById.
		 */
		class ViewHolder {
			ImageView appIcon;
			TextView tvAppLabel;
			CheckBox check;

			public ViewHolder(View view) {
				appIcon = (ImageView) view.findViewById(R.id.icon);
				tvAppLabel = (TextView) view.findViewById(R.id.appname);
				check = (CheckBox) view.findViewById(R.id.openapp);

			}
		}

	}

}
