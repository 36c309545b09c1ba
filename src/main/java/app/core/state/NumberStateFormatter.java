/*
 * Formats a numeric state into text. The value comes from the resolver, or from the variable
 * registry when the resolver reports no state. It is parsed as a double, optionally scaled, and
 * put in place of the state's placeholder with a fixed number of decimals. A missing value or any
 * failure gives the default text instead.
 */
package app.core.state;

import app.core.localstates.VariableRegistry;
import app.core.localstates.VariableValue;
import app.desktop.VariableResolver;

public final class NumberStateFormatter
implements StateFormatter {
    private String stateKey = "";
    private String defaultText = "-";
    private int decimals = 0;
    private boolean scaled = false;
    private double scaleFactor = 1.0;

    public NumberStateFormatter(String stateKey, int decimals, String defaultText) {
        this.stateKey = stateKey;
        this.defaultText = defaultText;
        this.decimals = decimals;
    }

    /**
     * Values are multiplied by 0.001 and printed with zero decimals. For example 12345 becomes
     * 12.345 and is shown as "12"; 12500 gives 12.5, which the format rounds to "13".
     */
    public NumberStateFormatter(String stateKey, int decimals, double div1000, String defaultText) {
        this.stateKey = stateKey;
        this.defaultText = defaultText;
        this.decimals = 0;
        this.scaleFactor = 0.001;
        this.scaled = true;
    }

    @Override
    public final String format(State state, String param) {
        try {
            String r = VariableResolver.getInstance().getStateValue(this.stateKey);
            // The resolver signals an unknown key with this text. A null result throws on this
            // call and is caught below, which gives the default text.
            if (r.equalsIgnoreCase("No state found...")) {
                VariableValue vv = VariableRegistry.getInstance().get(this.stateKey);
                if (vv == null) {
                    return param.replace(state.getPlaceholder(), this.defaultText);
                }
                r = null;
                try {
                    // Double values are taken first. Any other type leaves r null, so the Integer
                    // check below runs next.
                    r = vv.getValue() instanceof Double ? ((Double)vv.getValue()).toString() : null;
                }
                catch (Exception exception) {
                    // not a double, try an integer below
                }
                if (r == null || r.isBlank()) {
                    try {
                        r = vv.getValue() instanceof Integer ? ((Integer)vv.getValue()).toString() : null;
                    }
                    catch (Exception exception) {
                        // handled by the blank check below
                    }
                    if (r == null || r.isBlank()) return param.replace(state.getPlaceholder(), this.defaultText);
                }
            }
            if (r == null || r.isBlank()) return param.replace(state.getPlaceholder(), this.defaultText);
            // Parsing throws for non-numeric resolver text, and the outer catch turns that into
            // the default text.
            double d = Double.parseDouble(r);
            if (this.scaled) {
                d *= this.scaleFactor;
            }
            // The pattern is built from decimals, so with decimals 2 the value 3.14159 is written
            // as "3.14". String.format uses the default locale, so the decimal separator can be a
            // comma.
            return param.replace(state.getPlaceholder(), String.format("%." + this.decimals + "f", d));
        }
        catch (Exception ex) {
            return param.replace(state.getPlaceholder(), this.defaultText);
        }
    }
}
