/*
 * Sends a form POST through Volley on the application's shared queue, forwarding the error or the
 * response body to the caller's interface. The tag lets all requests sent under it be cancelled
 * together through the queue.
 */
package talent.common.httpRequest;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import talent.common.app.CommomApplication;
import talent.common.httptools.RequstQueue;

public class VolleyStringRequest {

	/** Posts params to url on the application's queue under tag; the answer goes to callback. */
	public static void RequestPost(Context context, String url, String tag, Map<String, String> params,
			final VolleyStringRequestInterface callback) {
		StringRequest request = RequstQueue.initRequest(url, params, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onMyError(error);
			}
		}, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				callback.onMySuccess(response);
			}
		});
		request.setTag(tag);
		// The request starts once added to the queue the application holds; the callback fires
		// later, not before this method returns.
		CommomApplication.GetRequestQueue().add(request);
	}
}
