/*
 * Gson fills both fields by their JSON names; a key absent from the answer leaves its field null.
 */
package talent.common.httptools;

/** The server's answer {"status":"false","error":"..."}. */
public class errorRequest {

	private String status;
	private String error;

	public String getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}
}
