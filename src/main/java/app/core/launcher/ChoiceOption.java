package app.core.launcher;

import java.util.List;

/**
 * One entry of a choice list in an action editor: a number (id, value and key are the same) and
 * the text shown for it.
 */
public class ChoiceOption {

	private final int id;
	private final String label;

	public ChoiceOption(int id, String label) {
		this.id = id;
		this.label = label;
	}

	public ChoiceOption(Integer id, String label) {
		this(id == null ? 0 : id.intValue(), label);
	}

	public final int getId() {
		return id;
	}

	public final int getValue() {
		return id;
	}

	public final int getKey() {
		return id;
	}

	public final String getLabel() {
		return label;
	}

	public final String getName() {
		return label;
	}

	/**
	 * The option with this id in the list; the first option when none has it, null for an empty
	 * list. Entries that are not ChoiceOptions are skipped.
	 */
	public static ChoiceOption find(int id, List<?> options) {
		if (options == null) {
			return null;
		}
		ChoiceOption first = null;
		for (Object o : options) {
			if (o instanceof ChoiceOption) {
				ChoiceOption option = (ChoiceOption) o;
				if (option.id == id) {
					return option;
				}
				if (first == null) {
					first = option;
				}
			}
		}
		return first;
	}

	public static ChoiceOption find(Integer id, List<?> options) {
		return find(id == null ? 0 : id.intValue(), options);
	}

	public static ChoiceOption findByValue(int id, List<?> options) { return find(id, options); }

	public static ChoiceOption findByValue(Integer id, List<?> options) { return find(id, options); }

	public static ChoiceOption findOption(int id, List<?> options) { return find(id, options); }

	public static ChoiceOption findById(int id, List<?> options) { return find(id, options); }

	public static ChoiceOption findById(Integer id, List<?> options) { return find(id, options); }

	public static ChoiceOption byId(int id, List<?> options) { return find(id, options); }

	public static ChoiceOption findChoice(int id, List<?> options) { return find(id, options); }

	@Override
	public boolean equals(Object o) {
		return o instanceof ChoiceOption && ((ChoiceOption) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return label;
	}
}
