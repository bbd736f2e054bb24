package gpsa;

import java.text.DateFormat;
import java.util.Date;

/**
 * <p>
 * Simple implementation of the elapsed time.
 * </p>
 */
public class GPSA_time {
	private Date startTime = null, stopTime = null;
	private String uninit = " ...not initialized.";

	public GPSA_time() {
	};

	public void start() {
		// Leaves stopTime as it was; clear() resets both.
		startTime = new Date();
	}

	public void stop() {
		// Stop before start does nothing, so the stop time stays unset.
		if (startTime != null)
			stopTime = new Date();
	}

	public void clear() {
		startTime = null;
		stopTime = null;
	}

	/**
	 * 
	 * @return current Date in String format
	 */
	public String getCurrentTime() {
		return DateFormat.getDateTimeInstance().format(new Date());
	}

	/**
	 * 
	 * @return start Date in String format
	 */
	public String getStartTime() {
		if (startTime == null) {
			return uninit;
		} else {
			return DateFormat.getDateTimeInstance().format(startTime);
		}
	}

	/**
	 * 
	 * @return stoped Date in String format
	 */

	public String getStopTime() {
		if (stopTime == null) {
			return uninit;
		} else {
			return DateFormat.getDateTimeInstance().format(stopTime);
		}
	}

	/**
	 * 
	 * @return String format of elapsed time (from start till now)
	 */
	public String getCurrentElapsedTime() {
		// Measures up to now, so it works before stop() is called.
		if (startTime == null) {
			return uninit;
		} else {
			return constructET(startTime, new Date());
		}
	}

	/**
	 * 
	 * @return String format of elapsed time (from start till stop)
	 */
	public String getElapsedTime() {
		if (startTime == null || stopTime == null) {
			return uninit;
		} else {
			return constructET(startTime, stopTime);
		}
	}

	/**
	 * 
	 * @return String format of elapsed time
	 */
	private String constructET(Date start, Date end) {
		String s = "";
		long diff = end.getTime() - start.getTime(); // the difference in ms

		long diffHold = diff;

		long secondInMillis = 1000L;
		long minuteInMillis = secondInMillis * 60;
		long hourInMillis = minuteInMillis * 60;
		long dayInMillis = hourInMillis * 24;
		// A year is taken as 365 days. Example: 90061000 ms gives "1d 1h 1m 1s (=90061s)".
		long yearInMillis = dayInMillis * 365;

		long elapsedYears = diff / yearInMillis;
		diff = diff % yearInMillis;

		long elapsedDays = diff / dayInMillis;
		diff = diff % dayInMillis;

		long elapsedHours = diff / hourInMillis;
		diff = diff % hourInMillis;

		long elapsedMinutes = diff / minuteInMillis;
		diff = diff % minuteInMillis;

		long elapsedSeconds = diff / secondInMillis;

		// Zero units are left out, so under one second only "(=0s)" appears, and a negative
		// difference shows only the negative total.
		if (elapsedYears > 0)
			s = elapsedYears + "y ";
		if (elapsedDays > 0)
			s += elapsedDays + "d ";
		if (elapsedHours > 0)
			s += elapsedHours + "h ";
		if (elapsedMinutes > 0)
			s += elapsedMinutes + "m ";
		if (elapsedSeconds > 0)
			s += elapsedSeconds + "s ";
		s += "(=" + diffHold / secondInMillis + "s)";
		return s;
	}

}
