/*
 * Base type for steps that fill an app's JSON from its AppEntry, each with a numeric id.
 */
package app.core.prepare;

import app.core.launcher.AppEntry;

import org.json.JSONObject;

public abstract class PrepareStep {

	public abstract int getStepId();
	public abstract void apply(AppEntry entry, JSONObject appJson);
	public abstract void setInput(Object input);

}
