/*
 * Builds Volley POST requests with a given form body; the caller adds the returned request to its
 * own queue, as MoveLogin does.
 */
package talent.common.httptools;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class RequstQueue {

	/** A POST to url that sends params as its form body. */
	public static StringRequest initRequest(String url, final Map<String, String> params,
			Response.ErrorListener errorListener, Response.Listener<String> listener) {
		return new MyRequest(Request.Method.POST, url, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this when it builds the body and URL-encodes the entries; the map
				// is returned as passed, not copied.
				return params;
			}
		};
	}
}
