package app.desktop;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The words of a command to run, in the order they are added; build() gives them to
 * Runtime.exec.
 */
public class CommandLine {

    private final ArrayList<String> parts = new ArrayList<>();

    public CommandLine add(String... words) {
        parts.addAll(Arrays.asList(words));
        return this;
    }

    public String[] build() {
        return parts.toArray(new String[0]);
    }
}
