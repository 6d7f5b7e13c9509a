/*
 * Sends the phone and password as a form POST through RequstQueue to the server base from
 * ServerAddress, then reads the answer as a status object. A status of "true" stores the login
 * flag, the phone and a salted hash of the password in MyPrefs_, then returns to home; any other
 * status shows the server's error on the password field.
 */
package talent.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import talent.common.httptools.RequstQueue;
import talent.common.httptools.ServerAddress;
import talent.common.httptools.errorRequest;
import talent.common.more.ToastUtils;
import talent.common.tools.AppManager;
import talent.common.tools.MyPrefs_;
import talent.common.tools.PasswordHash;

import tanlent.common.simple.iverra.R;

/**
 * Login screen: posts the phone and password to UserLogin; on success stores the login and goes
 * back to home.
 */
@EActivity(R.layout.activity_login)
public class MoveLogin extends Activity {

	@ViewById(R.id.loginphone)
	EditText loginphone;
	@ViewById(R.id.loginpassword)
	EditText loginpassword;

	@Pref
	MyPrefs_ prefs;

	private RequestQueue requestQueue;

	@AfterViews
	void init() {
		BackgroundActivity.setbackground(this, prefs.backgroundcolor().get(), R.string.login);
		// One queue per screen, created with the views and stopped in onDestroy so that its worker
		// threads end with the screen.
		requestQueue = Volley.newRequestQueue(this);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestQueue.stop();
		AppManager.getAppManager().finishActivity(this);
	}

	@Click(R.id.loginBtn)
	void loginClick() {
		final String phone = loginphone.getText().toString();
		final String password = loginpassword.getText().toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("strMobile", phone);
		params.put("strPW", password);
		requestQueue.add(RequstQueue.initRequest(ServerAddress.healthy() + "user/UserLogin?", params,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Every Volley failure, such as a timeout or an error status, gets the
						// same toast.
						ToastUtils.showShort(MoveLogin.this, "Network ERROR");
					}
				}, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						errorRequest answer;
						try {
							answer = new Gson().fromJson(response, errorRequest.class);
						} catch (JsonSyntaxException e) {
							// An answer that is not valid JSON is handled like a network failure.
							ToastUtils.showShort(MoveLogin.this, "Network ERROR");
							return;
						}
						// Compared as a string, so a missing status is null and takes the error
						// branch.
						if ("true".equals(answer.getStatus())) {
							prefs.login().put("TRUE");
							prefs.loginPhone().put(phone);
							// Only the hash is kept; each login stores a new salt, so the stored
							// value changes even when the password is the same.
							prefs.loginpassword().put(PasswordHash.hash(password));
							Intent intent = new Intent(MoveLogin.this, HomeActivity_.class);
							// CLEAR_TOP finishes every screen above an existing home in the task,
							// this one included.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						} else {
							// Shown in red through an HTML font tag, with the server's error text
							// inserted as it is.
							loginpassword.setError(Html.fromHtml("<font color='red'>" + answer.getError() + "</font>"));
							loginpassword.requestFocus();
						}
					}
				}));
	}

	// RegisterActivity opens a new login screen when it is left without registering.
	@Click(R.id.registerLink)
	void registerClick() {
		startActivity(new Intent(this, RegisterActivity_.class));
		finish();
	}
}
