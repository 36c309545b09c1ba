package app.agent.local.requests;

/**
 * Asks the Windows services to run a coordinate function ("getPhysicalRegionFromLogical") on
 * "x,y,w,h"; the answer, {"result": "x,y,w,h"}, comes back through ResponseWaiter under the same id.
 */
public class PhysicalCoordsRequest {

	private final String id;
	private final String function;
	private final String arguments;

	public PhysicalCoordsRequest(String id, String function, String arguments) {
		this.id = id;
		this.function = function;
		this.arguments = arguments;
	}

	public String getId() {
		return id;
	}

	public String getFunction() {
		return function;
	}

	public String getArguments() {
		return arguments;
	}
}
