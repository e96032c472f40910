package B;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * A JSON value of a Bmob reply, read through Gson.
 */
public class madness {
	private final JsonElement element;

	public madness(String json) {
		this(JsonParser.parseString(json));
	}

	public madness(JsonElement element) {
		this.element = element;
	}

	/** the value as an object */
	public madness cg() {
		return new madness(element.getAsJsonObject());
	}

	/** a member of the object */
	public madness ah(String name) {
		return new madness(element.getAsJsonObject().get(name));
	}

	public String getAsString() {
		return element.getAsString();
	}

	@Override
	public String toString() {
		return element.toString();
	}
}
