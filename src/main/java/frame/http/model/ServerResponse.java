package frame.http.model;

import org.json.JSONObject;

public class ServerResponse {
	private final JSONObject json;

	public ServerResponse(JSONObject json) {
		this.json = json;
	}

	/**
	 * The answer as a JSON object, or null when the request failed or the answer is not one.
	 */
	public JSONObject getJson() {
		return json;
	}
}
