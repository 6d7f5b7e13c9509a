/*
 * Gson target; the field name must match the answer's JSON key.
 */
package talent.common.more;

/**
 * The GetLatestSoftwareEdition answer.
 */
public class versionInfo {

	public String latestSoftwareEdition;
}
