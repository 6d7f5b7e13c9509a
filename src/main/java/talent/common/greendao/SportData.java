/*
 * Carries one day's band values between the app and DBHelper. Each field is stored in the text
 * column of the same name, and time is the row key. Every value is text, so callers convert
 * numbers themselves when reading or writing.
 */
package talent.common.greendao;

/**
 * One day of band data; time is the day as "yyyy-MM-dd", the other values are numbers as text.
 */
public class SportData {

	/**
	 * The row key: one row per day, so saving another SportData with the same time replaces or
	 * updates that day.
	 */
	private String time;
	private String steps;
	private String distance;
	private String calorie;
	private String sporttime;
	private String deeptime;
	private String lighttime;
	private String resettime;
	private String steptag;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSteps() {
		return steps;
	}

	public void setSteps(String steps) {
		this.steps = steps;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getCalorie() {
		return calorie;
	}

	public void setCalorie(String calorie) {
		this.calorie = calorie;
	}

	public String getSporttime() {
		return sporttime;
	}

	public void setSporttime(String sporttime) {
		this.sporttime = sporttime;
	}

	public String getDeeptime() {
		return deeptime;
	}

	public void setDeeptime(String deeptime) {
		this.deeptime = deeptime;
	}

	public String getLighttime() {
		return lighttime;
	}

	public void setLighttime(String lighttime) {
		this.lighttime = lighttime;
	}

	public String getResettime() {
		return resettime;
	}

	public void setResettime(String resettime) {
		this.resettime = resettime;
	}

	public String getSteptag() {
		return steptag;
	}

	public void setSteptag(String steptag) {
		this.steptag = steptag;
	}
}
