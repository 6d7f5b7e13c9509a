/*
 * Sets a view's background from a stored style number from 1 to 3, and forces the app's resources
 * to Chinese or English depending on the current locale.
 */
package talent.common.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.Locale;

import tanlent.common.simple.iverra.R;

public class SetBackground {
	
	public static void setBack(Integer background,View view){
		// The Integer is unboxed, so a null argument throws NullPointerException. Values other
		// than 1 to 3 leave the view's background unchanged.
		switch (background) {
		case 1:
			view.setBackgroundResource(R.drawable.index_bg1);
			break;
		case 2:
			view.setBackgroundResource(R.drawable.index_bg);
			break;
		case 3:
			view.setBackgroundResource(R.drawable.index_bg2);
			break;
		}
	}
	
	private static boolean isZh(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Any Chinese locale, such as zh_TW, counts as Chinese here and is switched to
		// Locale.CHINA (zh_CN). Every other language falls back to English.
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	private static void switchLanguage(Context context, Locale language) {
		//设置应用语言类型    
	    Resources resources = context.getResources();    
	    Locale.setDefault(language);//设置默认语言
	    Configuration config = resources.getConfiguration();    
	    DisplayMetrics dm = resources.getDisplayMetrics();    
	    config.locale = language;    
	    // This changes the configuration of this Resources object, so later resource lookups use
	    // the new locale. Views that are already inflated keep their old text.
	    resources.updateConfiguration(config, dm);
	}

	public static void setLanguage(Context context) {
		if (isZh(context)) {
			switchLanguage(context, Locale.CHINA);
		} else {
			switchLanguage(context, Locale.ENGLISH);
		}
	}
}
