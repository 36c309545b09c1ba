/*
 * Replaces a source text with the value of a state key, taken from the resolver or, when the
 * resolver reports no state, from the variable registry. Registry values are tried as String, then
 * Integer, then Double, and the first cast that works supplies the text. Errors outside those
 * casts insert "-" instead.
 */
package app.core.state;

import app.core.localstates.VariableRegistry;
import app.core.localstates.VariableValue;
import app.desktop.VariableResolver;

public final class StringStateFormatter
implements StateFormatter {
    private String stateKey = "";
    private String fallbackText = "--error--";
    private String missingText = "-";

    /**
     * sourceText is the fragment that gets replaced, not the value, and missingText stays "-".
     */
    public StringStateFormatter(String sourceText, String stateKey) {
        this.stateKey = stateKey;
        this.fallbackText = sourceText;
    }

    @Override
    public final String format(State state, String text) {
        try {
            String r;
            r = VariableResolver.getInstance().getStateValue(this.stateKey);
            if (r.equalsIgnoreCase("No state found...")) {
                VariableValue vv = VariableRegistry.getInstance().get(this.stateKey);
                // A key unknown to both sources leaves the text unchanged, unlike the error path,
                // which inserts "-".
                if (vv == null) return text;
                try {
                    // A failed cast throws ClassCastException, and the next type is then tried.
                    r = (String) vv.getValue();
                    return text.replace(this.fallbackText, r);
                }
                catch (Exception exception) {
                    try {
                        r = ((Integer) vv.getValue()).toString();
                        return text.replace(this.fallbackText, r);
                    }
                    catch (Exception exception2) {
                        try {
                            r = ((Double) vv.getValue()).toString();
                            return text.replace(this.fallbackText, r);
                        }
                        catch (Exception exception3) {
                            // no usable value type, the resolver's text is used below
                        }
                    }
                }
            }
            // Reached with the resolver's value, or with the "No state found..." text itself when
            // the registry value is none of the three types.
            String string = text.replace(this.fallbackText, r);
            return string;
        }
        catch (Exception ss) {
            System.out.println("SimpleDynamicVarStringStateFormatter parsing error: " + ss);
            String string = text.replace(this.fallbackText, this.missingText);
            return string;
        }
    }
}
