/*
 * Gson root of the weather answer; results is null if the key is missing.
 */
package talent.common.tools;

import java.util.List;

/**
 * The weather API answer: {"results":[...]}.
 */
public class Status {

	private List<Results> results;

	public List<Results> getResults() {
		return results;
	}
}
