/*
 * Holds one installed app's label, package name, icon and tick state for a selectable list, with
 * no logic beyond getters and setters.
 */
package talent.common.control.utils;

import android.graphics.drawable.Drawable;

/**
 * One installed app of the list: label, package, icon, ticked or not.
 */
public class AppInfo {

	private String appLabel;
	private String pkgName;
	private Drawable appIcon;
	/**
	 * Starts false, so a new entry is unticked until setSelected(true).
	 */
	private boolean selected;

	public String getAppLabel() {
		return appLabel;
	}

	public void setAppLabel(String appLabel) {
		this.appLabel = appLabel;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
