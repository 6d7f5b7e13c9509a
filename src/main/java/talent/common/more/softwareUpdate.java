/*
 * Gson target; url stays null when the answer has no such key.
 */
package talent.common.more;

/**
 * The "softwareUpdate" object of the GetSoftwareInfo answer.
 */
public class softwareUpdate {

	public String url;
}
