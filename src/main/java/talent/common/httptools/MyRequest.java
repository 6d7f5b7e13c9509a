/*
 * A StringRequest subclass that adds nothing; RequstQueue overrides its getParams to post a form.
 */
package talent.common.httptools;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class MyRequest extends StringRequest {

	public MyRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}
}
