/*
 * Shows the user's profile from the private "config" SharedPreferences file: portrait, nickname,
 * gender icon, signature, age, height, weight and the "mytag" value. It also colours the screen
 * from the stored background id. After the views are bound, initialize reads the profile once and
 * applies the background, and onResume reads it again so values saved in SettingTag_ appear on
 * return. The edit icon opens SettingTag_, the title's left icon closes the screen, and the logout
 * row clears the login preference and opens MoveLogin_. The activity registers with AppManager
 * when its views are ready and unregisters in onDestroy.
 */
package talent.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import talent.common.control.utils.ImageUtils;
import talent.common.control.utils.StringUtils;
import talent.common.tools.AppManager;
import talent.common.tools.MyPrefs_;

import tanlent.common.simple.iverra.R;

@EActivity(R.layout.editpeople_info1)
public class PersonalInformation extends Activity{


	 
 	@ViewById(R.id.peopleCenterHeadImage)
	ImageView peopleCenterHeadImage;
 	@ViewById(R.id.peopleCenterNicknameTv)
	TextView peopleCenterNicknameTv;
 	@ViewById(R.id.peopleCenterGenderImage)
 	ImageView peopleCenterGenderImage;
 	@ViewById(R.id.peopleCenterSignatureTv)
 	TextView peopleCenterSignatureTv;
 
 	@ViewById(R.id.myage)
 	TextView myage;
 	@ViewById(R.id.myheight)
 	TextView myheight;
 	@ViewById(R.id.myweight)
 	TextView myweight;
 	@ViewById(R.id.mytag)
 	TextView mytag;
 	@ViewById(R.id.logoutLayout)
	LinearLayout logoutLayout;
	/**
	 * Portrait file path read from the "portraitUrl" key; when it is empty no image is loaded and
	 * the layout's default stays.
	 */
	String	protraitPath;
	 @ViewById(R.id.setinfobg)
	 RelativeLayout setbg;
	 @ViewById(R.id.include)
	 RelativeLayout title;
	 @ViewById(R.id.image_edit)
	 ImageView image_edit;
	 
 	private String nickName;
 	private String signature;
 	private String sex;
 	private String email;
 	private String loginName;
 	private String headIconStr;
 	/**
 	 * Assigned in initView; onResume's log lines read it only after initView has run, so it is set
 	 * by then.
 	 */
 	private SharedPreferences preference;
 	@Pref
   	MyPrefs_ prefers;
 	
 	@ViewById(R.id.image_title_left)
 	ImageView image_title_left;
 	
	/**
	 * Runs once the views are injected; initView writes into the bound views, so it cannot run any
	 * earlier.
	 */
	@AfterViews
	void init(){
		initialize();
		  AppManager.getAppManager().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);


	}
	/**
	 * Picks the page drawable and the title bar colour from the stored background id. Ids 1, 2 and
	 * 3 each select one pair, and any other value leaves the layout's own background unchanged.
	 */
	private void setbackground() {
		

		int backId=prefers.backgroundcolor().get();

		
       switch (backId) {
		case 1:

	        // 显示背景
			setbg.setBackgroundResource(R.drawable.second_bg1);
		      title.setBackgroundColor(Color.parseColor("#044D82"));
		      Log.i("BLEActivity", "--改 背景1-----");
			break;
		case 2:
			
	        // 显示背景
		      setbg.setBackgroundResource(R.drawable.second_bg);
		      title.setBackgroundColor(Color.parseColor("#047883"));
		      Log.i("BLEActivity", "--改 背景2-----");
			break;
		case 3:

	        // 显示背景
		      setbg.setBackgroundResource(R.drawable.second_bg2);
		      title.setBackgroundColor(Color.parseColor("#841005"));
		      Log.i("BLEActivity", "--改 背景3-----");
			break;
		default:
			break;
		}
     
	}
	 /**
	    * 点击修改资料
	    */
	   @Click(R.id.image_edit)
	   void editPersonInfo(){
		   // SINGLE_TOP reuses a SettingTag_ already at the top of the stack rather than stacking
		   // another; coming back triggers onResume, which reloads the edited values.
		   Intent intent=new Intent(this,SettingTag_.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
	   }
	   @Click(R.id.image_title_left)
	   void clickfinish(){
		   this.finish();
	   }
	   
	   @Click(R.id.logoutLayout)
	   void logoutLayout(){
		  Log.i("FUCK", "注销这句话执行了吗");
		  // Removing the key returns it to its unset value; RegisterActivity's
		  // prefs.login().getOr("FALSE") then yields "FALSE".
		  prefers.login().remove();
			Intent intent=new Intent(this,MoveLogin_.class);
			// NO_HISTORY keeps MoveLogin_ off the back stack once the user leaves it, and finish()
			// then closes this profile screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			finish();
	   }
	   
	   @Override
	   protected void onResume() {
		   super.onResume();
		   // Reloads from preferences every time the screen returns to the foreground, so values
		   // saved elsewhere show without recreating the activity.
		   initView();
		   Log.i("FUCK", "=1==my1===" + preference.getString("myage", ""));
		    Log.i("FUCK", "=1==my2===" + preference.getString("myheight", ""));
		    Log.i("FUCK", "=1==my3===" + preference.getString("myweight", ""));
		    Log.i("FUCK", "=1==my4===" + preference.getString("mytag", ""));
		    Log.i("FUCK", "=1==my5===" + preference.getString("name", ""));
	   }
	   
    
	   /**
	    * Keys never written fall back to these defaults: nickname "MOMOM", gender "男", height 175,
	    * weight 60, mytag 60, age 22, and an empty signature.
	    */
	   void initView() {

			preference = getSharedPreferences("config", MODE_PRIVATE);
			protraitPath = preference.getString("portraitUrl", "");
			if (!StringUtils.isEmpty(protraitPath)) {
				// The thumbnail is requested at 200x200; a null bitmap leaves the current image in
				// place.
				Bitmap protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, 200, 200);

				if (protraitBitmap != null) {
					peopleCenterHeadImage.setImageBitmap(protraitBitmap);
				}
			}
			nickName = preference.getString("mynike", "MOMOM");
			sex = preference.getString("mysex", "男");
			signature = preference.getString("mysigntext", "");
		// Any value other than exactly "男", including an empty string, shows the peo_nv icon.
		if(sex.equals("男")){
			peopleCenterGenderImage.setImageResource(R.drawable.peo_nan);
		}else{
			peopleCenterGenderImage.setImageResource(R.drawable.peo_nv);
		}
		
		String height = preference.getString("myheight", "175");
		// Height, weight and mytag are stored as text and may carry a fraction. Parsing as double
		// and then casting truncates toward zero, so "172.8" shows as 172. Empty or non-numeric
		// text throws NumberFormatException here.
		int iheight = (int) Double.parseDouble(height);
		String weight = preference.getString("myweight", "60");
		int iweight = (int) Double.parseDouble(weight);
		String steplenth = preference.getString("mytag", "60");
		int isteplenth = (int) Double.parseDouble(steplenth);
		
		
		 peopleCenterSignatureTv.setText(signature);
		 // Age is shown as the raw stored text, unlike the three numeric fields, which go through
		 // truncation.
		 myage.setText(preference.getString("myage", "22"));
		 peopleCenterNicknameTv.setText(nickName);
		 myheight.setText(String.valueOf(iheight));
		 myweight.setText(String.valueOf(iweight));
	     mytag.setText(String.valueOf(isteplenth));
	}
	   

	/**
	 * Both steps need the injected views. initView also fills the signature, nickName and sex
	 * fields that the log lines print.
	 */
	private void initialize() {
	        /**
	         * 初始化
	         */
	    	
	    	initView();
	    	setbackground();
		Log.i("signature", "是 = ===============" + signature);
		Log.i("nickName", "是 = ===============" + nickName);
		Log.i("sex", "是 = ===============" + sex);
	}

}
