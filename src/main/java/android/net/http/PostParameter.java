/*
 * Holds one name and value, fixed at construction, for a GET query. The int constructor stores the
 * decimal string, e.g. 42 becomes "42".
 */
package android.net.http;

/**
 * One name/value parameter of a Sina API request.
 */
public class PostParameter {
	private String name;
	private String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public PostParameter(String name, int value) {
		this.name = name;
		this.value = String.valueOf(value);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
