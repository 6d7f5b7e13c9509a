/*
 * Callback pair a string request's caller implements: onMySuccess receives the response text and
 * onMyError the Volley error.
 */
package talent.common.httpRequest;

import android.content.Context;

import com.android.volley.VolleyError;

/** The answer of a {@link VolleyStringRequest#RequestPost}. */
public abstract class VolleyStringRequestInterface {

	/**
	 * Set once in the constructor and left for subclasses to use.
	 */
	protected Context mContext;

	public VolleyStringRequestInterface(Context context) {
		mContext = context;
	}

	public abstract void onMySuccess(String response);

	public abstract void onMyError(VolleyError error);
}
