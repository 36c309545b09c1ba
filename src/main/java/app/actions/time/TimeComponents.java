package app.actions.time;

import java.math.BigInteger;

/**
 * A number of seconds split into years, weeks, days, hours, minutes and seconds.
 */
final class TimeComponents {
	final BigInteger years;
	final BigInteger weeks;
	final BigInteger days;
	final BigInteger hours;
	final BigInteger minutes;
	final BigInteger seconds;

	TimeComponents(BigInteger years, BigInteger weeks, BigInteger days, BigInteger hours, BigInteger minutes, BigInteger seconds) {
		this.years = years;
		this.weeks = weeks;
		this.days = days;
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
	}
}
