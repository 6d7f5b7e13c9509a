/*
 * Registers a new account by phone number and password. The form is checked locally first, then
 * posted to the server's user/UserRegister endpoint through a Volley queue. A JSON reply whose
 * status is "false" shows the server's error on the confirm-password field. Any other reply that
 * parses, even to null, marks the user as logged in and stores the login name, the phone and a
 * PasswordHash result. It then resets the profile in the "config" preferences to defaults and
 * opens SettingTag_. The queue is created after the views are bound and stopped in onDestroy.
 */
package talent.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.sharedpreferences.Pref;

import talent.common.httptools.MyRequest;
import talent.common.httptools.ServerAddress;
import talent.common.httptools.errorRequest;
import talent.common.more.ToastUtils;
import talent.common.tools.AppManager;
import talent.common.tools.MyPrefs_;
import talent.common.tools.PasswordHash;

import tanlent.common.simple.iverra.R;

@EActivity(R.layout.register)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class RegisterActivity extends Activity {


	/**
	 * Holds the phone number: it is sent as strMobile and saved as both loginName and loginPhone.
	 */
	@ViewById(R.id.regusername)
	EditText regusername;
	@ViewById(R.id.reguserpasswprd)
	EditText reguserpasswprd;
	@ViewById(R.id.reguserpasswprd2)
	EditText reguserpasswprd2;

	private int error;
	private int userID;
	private String Identity;
	private String nickName;
	private String email;
	private String loginName;
	private String Result;
	private String message;
	private Boolean IsSuccess;
	private Boolean IsAuthenticated;
	
    /**
     * Created in iniview and stopped in onDestroy, which halts its dispatchers when the screen
     * goes away.
     */
    private RequestQueue requestQueue;
    private StringRequest stringRequest;
    @Pref
   	MyPrefs_ prefs;
    @ViewById(R.id.setbg)
	 RelativeLayout setbg;

	private SharedPreferences preference;
 

    /**
     * These two copies are taken from the fields just before initRequest. getParams and the
     * success branch read the copies rather than the live EditTexts, so typing after the tap does
     * not change what is sent or saved.
     */
    private String regusernamestr;
    
    private String reguserpasswprdstr;
    
    private String reguserpasswprdstr2;
    
    private ImageView imageView1;
    
    private String sex;
    private String signature;
    @ViewById(R.id.regBtn)
    Button regBtn;
    private TextView title;
    private EditText reguseremail;

    private String reguseremailstr;

	
	/**
	 * requestQueue must exist before any tap reaches initRequest. Creating it after the listener
	 * is set still works, because clicks are handled on the main thread only after this method
	 * returns.
	 */
	@AfterViews
	void iniview(){
        setbackground();

        // This listener and regClick run the same three steps: validate, copy the inputs, then
        // send.
        iniEventListeners();

        requestQueue = Volley.newRequestQueue(this);
        AppManager.getAppManager().addActivity(this);

		
	}
	 @Override
	 public void onBackPressed() {
	  super.onBackPressed();
	  // The back key opens MoveLogin_ only while the login preference reads "FALSE", which is also
	  // what an unset key gives. After a successful registration it is "TRUE", and no login screen
	  // is opened.
	  if (prefs.login().getOr("FALSE").equals("FALSE")) {
		  finish();
	   Intent intent=new Intent(RegisterActivity.this,MoveLogin_.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	 }
	 
	   @Override
		protected void onDestroy() {
			super.onDestroy();
			requestQueue.stop();
			AppManager.getAppManager().finishActivity(this);


		}

	@Click(R.id.regBtn)
	void regClick(){

        // prepareRegister returns true for invalid input, so the send is skipped and the field
        // error stays visible.
        if (prepareRegister())
			return;
        regusernamestr = regusername.getText().toString();
        reguserpasswprdstr = reguserpasswprd.getText().toString();
        initRequest();
		
	}
    /**
     * Same background choice as the other screens, but only the page drawable changes here; ids
     * outside 1 to 3 leave the layout as it is.
     */
    private void setbackground() {
  		

		int backId=prefs.backgroundcolor().get();
		
       switch (backId) {
		case 1:

	        // 显示背景
			setbg.setBackgroundResource(R.drawable.second_bg1);
		      Log.i("BLEActivity", "--改 背景1-----");
			break;
		case 2:
			
	        // 显示背景
		      setbg.setBackgroundResource(R.drawable.second_bg);
		      Log.i("BLEActivity", "--改 背景2-----");
			break;
		case 3:

	        // 显示背景
		      setbg.setBackgroundResource(R.drawable.second_bg2);
		      Log.i("BLEActivity", "--改 背景3-----");
			break;

		default:
			break;
		}
   
	}
	    private void iniEventListeners() {
	        regBtn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if (prepareRegister())
	                    return;
	                regusernamestr = regusername.getText().toString();
	                reguserpasswprdstr = reguserpasswprd.getText().toString();
	                initRequest();
	            }

	        });
	    }
	    /**
	     * Checks the input fields and shows an error on the first invalid one.
	     * @return true if the input is invalid and registration must not go on
	     */
	    protected boolean prepareRegister() {
	    	// Starts as invalid, and only the branch where both passwords match clears it. Fields
	    	// are checked in order, so only the first failing field gets an error and the focus.
	    	boolean invalid=true;
	        if (regusername.length() == 0) {
	            regusername.setError(Html
	                    .fromHtml("<font color='red'>"+getString(R.string.loginPhoneTypeHintError)+"</font>"));
	            regusername.requestFocus();
	        } 
	        
	          else if (reguserpasswprd.length() == 0||!(ispassword(reguserpasswprd.getText().toString()))) {
	            // Reached when the password is empty or fails ispassword, which needs a letter or
	            // digit first and then letters, digits or underscores: "a_1" passes, while "_a"
	            // and "ab-c" fail.
	            reguserpasswprd.setError(Html
	                    .fromHtml("<font color='red'>"+getString(R.string.registerPasswordHintError)+"</font>"));
	            reguserpasswprd.requestFocus();
	        }
	        else if(reguserpasswprd2.length() != 0 && reguserpasswprd.getText().toString().equals(reguserpasswprd2.getText().toString()))

	        {
	        	// Reached only with a valid password and a non-empty confirmation equal to it. An
	        	// empty or different confirmation falls through to the else branch.
	        	invalid=false;
	        }
	        else {
	        	reguserpasswprd2
	                    .setError(Html
	                            .fromHtml("<font color='red'>"+ getString(R.string.registerPasswordnoequalsHintError)+"</font>"));
	        	reguserpasswprd2.requestFocus();
	        }
			return invalid;
		}
	    /**
	     * init request
	     */
	    private void initRequest() {
	        // getParams below supplies strMobile and strPW from the copies taken in regClick.
	        String url =ServerAddress.healthy() + "user/UserRegister?";
	        stringRequest = new MyRequest(Request.Method.POST, url,new Response.Listener<String>() {
	                    @Override
	                    public void onResponse(String response) {
	                        Log.i("====\u6769\u6b0f\u5f5e\u7487\u6fc7\u58a6\u9357\u9881\u7c21\u6d94\u582c\u7d35", "=========="+response);
	                        // Volley delivers replies on the main thread, so views and preferences
	                        // are updated here directly.
	                        if (response != null) {
	                            Gson gson= new Gson();
	                            errorRequest error = new errorRequest();
	                            try {
	                            	// A reply that is not valid JSON for errorRequest only shows a
	                            	// toast, and the form stays as it is.
	                            	error=	gson.fromJson(response, errorRequest.class);
	                            } catch (JsonSyntaxException e) {
	                            	ToastUtils.showShort(RegisterActivity.this, "Network ERROR");
	                            	return;
	                            }
	                            Log.i("====注册回复了吗？", "=========="+(error != null ? error.getStatus() : null));
	                            // Only the exact status "false" counts as failure. The server's
	                            // error text is shown in red on the confirm-password field, which
	                            // also takes the focus.
	                            if (error != null && "false".equals(error.getStatus())) {
	                            	       String errorStr = error.getError();

	   	                                reguserpasswprd2.requestFocus();
	   		                            reguserpasswprd2.setError(Html.fromHtml("<font color='red'>"+errorStr+"</font>"));
	                            } else {
		                            	    prefs.login().put("TRUE");
		                            	    prefs.loginName().put(regusernamestr);
		                            	    prefs.loginPhone().put(regusernamestr);
		                            	    // Stores the PasswordHash.hash result of the typed
		                            	    // password, not the typed text itself.
		                            	    prefs.loginpassword().put(PasswordHash.hash(reguserpasswprdstr));
	                            	       // Overwrites the profile keys that PersonalInformation
	                            	       // reads, so the new account starts from fixed defaults
	                            	       // rather than earlier values.
	                            	       resetPrefers();
	                            	       Intent intent=new Intent(RegisterActivity.this,SettingTag_.class); 
	                            	       // finish() right after the start closes registration,
	                            	       // so leaving SettingTag_ does not come back here.
	                            	       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                            	       startActivity(intent);
	                            	       finish();
	                            	       
	                            }
	                        } else {
	                            ToastUtils.showShort(RegisterActivity.this, "Network ERROR");
	                        }
	                    };
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                        ToastUtils.showShort(RegisterActivity.this, "Network ERROR");
	                    }
	                }) {
	            @Override
	            protected Map<String, String> getParams() throws AuthFailureError {
	                Map<String, String> params = new HashMap<String, String>();
	                params.put("strMobile",regusernamestr);
	                params.put("strPW",reguserpasswprdstr);
	                return params;
	            };
	        };
	        requestQueue.add(stringRequest);
	    }


	    /**
	     * commit writes synchronously before SettingTag_ starts, so the next screen reads these
	     * values. Height, weight and mytag must stay numeric strings because PersonalInformation
	     * parses them as doubles, and an empty portraitUrl means no portrait is shown.
	     */
	    protected void resetPrefers(){

			preference = getSharedPreferences("config", MODE_PRIVATE);
			SharedPreferences.Editor edit = preference.edit();
			edit.putString("portraitUrl", "");
			edit.putString("mynike", "Smart");
			edit.putString("mysigntext", "SMART");
			edit.putString("mysex", "男");
			edit.putString("myage", "18");
			edit.putString("myheight", "170");
			edit.putString("myweight","60");
			edit.putString("mytag","60");
			edit.commit();
		}
	  
	  public boolean isEmail(String email){
	  String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"; 
	         Pattern p = Pattern.compile(str); 
	         Matcher m = p.matcher(email);
	         return m.matches();
	  }
	  
	     /**
	      * The first character is required, so an empty string fails. "abc_123" matches, while a
	      * password starting with "_" does not.
	      */
	     public boolean ispassword(String password){
	         String str="^[a-zA-Z0-9][a-zA-Z0-9_]*$"; 
	         Pattern p = Pattern.compile(str); 
	          Matcher m = p.matcher(password);
	          return m.matches();
	   }
	     
	     /**
	      * One or more letters, digits or underscores, so an empty string fails.
	      */
	     public boolean islogname(String logname){
		         String str="^[A-Za-z0-9_]+$"; 
		         Pattern p = Pattern.compile(str); 
		          Matcher m = p.matcher(logname);
		          return m.matches();
		   }

		/**
		 * An 11-digit string starting 13x (any x), 15x (x not 4) or 18x (x being 0 or 5 to 9),
		 * followed by eight digits. 13812345678 passes, and 15412345678 fails on the 4.
		 */
		public boolean isMobileNO(String mobiles) {
			/*
			 * 11位号码：第一位为1，第二位为3、5或8，其余为数字
			 */
			Pattern regex = Pattern
					.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
			Matcher matcher = regex.matcher(mobiles);
			return matcher.matches();
		}
}
