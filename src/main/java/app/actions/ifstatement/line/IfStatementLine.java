package app.actions.ifstatement.line;

import app.core.launcher.ActionContext;
import app.core.launcher.ActionContext2;
import app.core.localstates.StateKey;
import app.core.state.State;
import app.core.state.StateRegistry;
import app.desktop.VariableResolver;
import app.gui.values.model.ElementFilter;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One line of an extended IF: a state, a compare operator, the value compared with, and the logic
 * operator joining the line to the next one (0 none, 1 AND, 2 OR, 3 XOR, 4 NAND, 5 NOR, 6 XNOR).
 * <p>
 * Compare operators: 0 is equal, 1 is not equal (ignoring case), 2 greater than, 3 less than
 * (as numbers, else as text), 4 contains, 5 does not contain, 6 begins with, 7 ends with,
 * 8 size is, 9 size is not, 10 size less than, 11 size greater than (the length of the state's
 * text), 12 is equal, 13 is not equal (case-sensitive). For date/time states (mode 3) 2 is later
 * than and 3 earlier than, and 30-39 compare to the hour, minute or second: 30-32 equal, 33-35
 * not equal, 36/37 later than, 38/39 earlier than.
 */
public class IfStatementLine {

	private State state;
	private int compareOption = 0;
	private int logicOption = 0;
	private String value = "";

	public IfStatementLine() {
	}

	public final State getState() {
		return state;
	}

	public final void setState(State state) {
		this.state = state;
	}

	public final void setTarget(State state) { setState(state); }

	public final int getCompareOption() {
		return compareOption;
	}

	public final void setCompareOption(int compareOption) {
		this.compareOption = compareOption;
	}

	public final void setOperator(int compareOption) { setCompareOption(compareOption); }

	public final void setCheckType(int compareOption) { setCompareOption(compareOption); }

	public final int getLogicOption() {
		return logicOption;
	}

	public final void setLogicOption(int logicOption) {
		this.logicOption = logicOption;
	}

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value == null ? "" : value;
	}

	public final void setOperand(String value) { setValue(value); }

	/** The state as a Value reference (its placeholder for a local state), or null. */
	public final ElementFilter getFilter() {
		if (state == null) {
			return null;
		}
		String placeholder = state.getPlaceholder();
		String key = (placeholder != null && placeholder.startsWith("$local{")) ? placeholder : state.getStateId();
		return new ElementFilter(key, state.getLabel(), "state", "");
	}

	public final ElementFilter getElementFilter() { return getFilter(); }

	/**
	 * Compares the state's current value with this line's value.
	 *
	 * @param pageId    the page of the button (for the button state), may be null
	 * @param cell      the button's cell, may be null
	 * @param colorMode passed on to State.resolveValue
	 * @param context   the run's local values, may be null
	 */
	public final boolean evaluate(String pageId, ActionContext cell, boolean colorMode, ActionContext2 context) {
		if (state == null) {
			return false;
		}
		String expected = VariableResolver.resolve(value, context);
		if (expected == null) {
			expected = "";
		}

		if ("isProcessActive".equalsIgnoreCase(state.getStateId())) {
			boolean running = isProcessRunning(expected.trim(), compareOption == 4 || compareOption == 5);
			return (compareOption == 1 || compareOption == 5 || compareOption == 13) ? !running : running;
		}

		Object current = state.resolveValue(pageId, cell, colorMode, context);
		String actual = current == null ? "" : current.toString();
		if (state.getMode() == 3) {
			Boolean dateResult = compareDates(actual, expected);
			if (dateResult != null) {
				return dateResult;
			}
		}
		return compare(actual, expected, compareOption);
	}

	/** The text compare of the operators 0-13. */
	static boolean compare(String actual, String expected, int option) {
		switch (option) {
			case 0:
				return equalOrSameNumber(actual, expected);
			case 1:
				return !equalOrSameNumber(actual, expected);
			case 2:
				return compareOrdered(actual, expected) > 0;
			case 3:
				return compareOrdered(actual, expected) < 0;
			case 4:
				return actual.toLowerCase(Locale.ROOT).contains(expected.toLowerCase(Locale.ROOT));
			case 5:
				return !actual.toLowerCase(Locale.ROOT).contains(expected.toLowerCase(Locale.ROOT));
			case 6:
				return actual.toLowerCase(Locale.ROOT).startsWith(expected.toLowerCase(Locale.ROOT));
			case 7:
				return actual.toLowerCase(Locale.ROOT).endsWith(expected.toLowerCase(Locale.ROOT));
			case 8:
				return sizeCompare(actual, expected) == 0;
			case 9:
				return sizeCompare(actual, expected) != 0;
			case 10:
				return sizeCompare(actual, expected) < 0;
			case 11:
				return sizeCompare(actual, expected) > 0;
			case 12:
				return actual.equals(expected);
			case 13:
				return !actual.equals(expected);
			default:
				return false;
		}
	}

	private static BigDecimal number(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean equalOrSameNumber(String actual, String expected) {
		if (actual.equalsIgnoreCase(expected)) {
			return true;
		}
		BigDecimal a = number(actual);
		BigDecimal b = number(expected);
		return a != null && b != null && a.compareTo(b) == 0;
	}

	private static int compareOrdered(String actual, String expected) {
		BigDecimal a = number(actual);
		BigDecimal b = number(expected);
		if (a != null && b != null) {
			return a.compareTo(b);
		}
		return actual.compareToIgnoreCase(expected);
	}

	/** The length of the state's text against the number given; not a number counts as unequal. */
	private static int sizeCompare(String actual, String expected) {
		BigDecimal b = number(expected);
		if (b == null) {
			return Integer.MIN_VALUE;
		}
		return BigDecimal.valueOf(actual.length()).compareTo(b);
	}

	/** Date operators on two date/time texts; null when either text is no date/time. */
	private Boolean compareDates(String actual, String expected) {
		LocalDateTime a = toDateTime(actual);
		LocalDateTime b = toDateTime(expected);
		if (a == null || b == null) {
			return null;
		}
		switch (compareOption) {
			case 0: return a.equals(b);
			case 1: return !a.equals(b);
			case 2: return a.isAfter(b);
			case 3: return a.isBefore(b);
			case 30: return cut(a, ChronoUnit.HOURS).equals(cut(b, ChronoUnit.HOURS));
			case 31: return cut(a, ChronoUnit.MINUTES).equals(cut(b, ChronoUnit.MINUTES));
			case 32: return cut(a, ChronoUnit.SECONDS).equals(cut(b, ChronoUnit.SECONDS));
			case 33: return !cut(a, ChronoUnit.HOURS).equals(cut(b, ChronoUnit.HOURS));
			case 34: return !cut(a, ChronoUnit.MINUTES).equals(cut(b, ChronoUnit.MINUTES));
			case 35: return !cut(a, ChronoUnit.SECONDS).equals(cut(b, ChronoUnit.SECONDS));
			case 36: return cut(a, ChronoUnit.MINUTES).isAfter(cut(b, ChronoUnit.MINUTES));
			case 37: return cut(a, ChronoUnit.SECONDS).isAfter(cut(b, ChronoUnit.SECONDS));
			case 38: return cut(a, ChronoUnit.MINUTES).isBefore(cut(b, ChronoUnit.MINUTES));
			case 39: return cut(a, ChronoUnit.SECONDS).isBefore(cut(b, ChronoUnit.SECONDS));
			default: return null;
		}
	}

	private static LocalDateTime cut(LocalDateTime t, ChronoUnit unit) {
		return t.truncatedTo(unit);
	}

	/** ISO date-time, date or time (a time is taken as today), or milliseconds since 1970. */
	private static LocalDateTime toDateTime(String text) {
		String t = text.trim();
		try {
			return LocalDateTime.parse(t);
		} catch (Exception e) {
		}
		try {
			return LocalDate.parse(t).atStartOfDay();
		} catch (Exception e) {
		}
		try {
			return LocalDate.now().atTime(LocalTime.parse(t));
		} catch (Exception e) {
		}
		try {
			return LocalDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(t)), ZoneId.systemDefault());
		} catch (Exception e) {
		}
		return null;
	}

	/** Whether a process of this name (or, with "part", one whose name contains it) is running. */
	private static boolean isProcessRunning(String name, boolean part) {
		if (name.isEmpty()) {
			return false;
		}
		String wanted = name.toLowerCase(Locale.ROOT);
		return ProcessHandle.allProcesses().anyMatch(p -> p.info().command().map(cmd -> {
			String file = cmd.replace('\\', '/');
			file = file.substring(file.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
			return part ? file.contains(wanted) : file.equals(wanted);
		}).orElse(false));
	}

	/** {"kS": state id, "kSP": placeholder, "kSL": label, "kC": compare, "kLO": logic, "kV": value}. */
	public final JSONObject toJson() {
		JSONObject data = new JSONObject();
		if (state != null) {
			data.put("kS", state.getStateId());
			data.put("kSP", state.getPlaceholder());
			data.put("kSL", state.getLabel());
		}
		data.put("kC", compareOption);
		data.put("kLO", logicOption);
		data.put("kV", value);
		return data;
	}

	/**
	 * Restores a line saved by toJson. The state is looked up by id, then by placeholder; a state
	 * the registry does not list (a Value) is made from the saved id, label and placeholder.
	 */
	public final void loadJson(JSONObject data) {
		compareOption = data.optInt("kC", 0);
		logicOption = data.optInt("kLO", 0);
		value = data.optString("kV", "");
		String id = data.optString("kS", "");
		String placeholder = data.optString("kSP", "");
		state = null;
		if (!id.isEmpty()) {
			state = StateRegistry.getInstance().findStateByName(id);
			if (state == null && !placeholder.isEmpty()) {
				state = StateRegistry.getInstance().findState(placeholder);
			}
			if (state == null) {
				state = State.fromSettings(new StateKey(id, data.optString("kSL", id), placeholder.isEmpty() ? id : placeholder));
			}
		}
	}
}
