package android.common.json;

import android.common.DateTimeUtility;
import android.common.Guid;

import java.util.ArrayList;
import java.util.Date;

/**
 * Builds JSON text in memory. Commas and colons are placed automatically; nesting is not checked.
 * close returns the text written so far and leaves the writer usable, so a serializer can return
 * a part while its caller goes on writing. Guid values are written as their text, Date values as
 * DateTimeUtility.getDateTimeString text, and null as JSON null.
 */
public class JsonWriter {
	private final StringBuilder _sb = new StringBuilder();
	/**
	 * One entry per open object or array: whether it already holds an element.
	 */
	private final ArrayList<Boolean> _scopes = new ArrayList<Boolean>();
	private boolean _afterName = false;

	public JsonWriter() {
	}

	public JsonWriter beginObject() {
		beforeValue();
		_sb.append('{');
		_scopes.add(Boolean.FALSE);
		return this;
	}

	public JsonWriter endObject() {
		return end('}');
	}

	public JsonWriter beginArray() {
		beforeValue();
		_sb.append('[');
		_scopes.add(Boolean.FALSE);
		return this;
	}

	public JsonWriter endArray() {
		return end(']');
	}

	public JsonWriter name(String name) {
		separate();
		quote(name);
		_sb.append(':');
		_afterName = true;
		return this;
	}

	public JsonWriter value(String value) {
		beforeValue();
		if (value == null) {
			_sb.append("null");
		} else {
			quote(value);
		}
		return this;
	}

	public JsonWriter value(Guid value) {
		return value(value == null ? null : value.toString());
	}

	public JsonWriter value(Date value) {
		return value(value == null ? null : DateTimeUtility.getDateTimeString(value));
	}

	public JsonWriter value(long value) {
		beforeValue();
		_sb.append(value);
		return this;
	}

	public JsonWriter value(float value) {
		beforeValue();
		_sb.append(value);
		return this;
	}

	public JsonWriter value(boolean value) {
		beforeValue();
		_sb.append(value);
		return this;
	}

	/**
	 * The text written so far.
	 */
	public String close() {
		return _sb.toString();
	}

	private JsonWriter end(char c) {
		if (!_scopes.isEmpty()) {
			_scopes.remove(_scopes.size() - 1);
		}
		_afterName = false;
		_sb.append(c);
		return this;
	}

	private void beforeValue() {
		if (_afterName) {
			_afterName = false;
		} else {
			separate();
		}
	}

	private void separate() {
		if (!_scopes.isEmpty()) {
			int top = _scopes.size() - 1;
			if (_scopes.get(top)) {
				_sb.append(',');
			} else {
				_scopes.set(top, Boolean.TRUE);
			}
		}
	}

	private void quote(String s) {
		_sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				_sb.append("\\\"");
				break;
			case '\\':
				_sb.append("\\\\");
				break;
			case '\n':
				_sb.append("\\n");
				break;
			case '\r':
				_sb.append("\\r");
				break;
			case '\t':
				_sb.append("\\t");
				break;
			case '\b':
				_sb.append("\\b");
				break;
			case '\f':
				_sb.append("\\f");
				break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					_sb.append(String.format("\\u%04x", (int) c));
				} else {
					_sb.append(c);
				}
			}
		}
		_sb.append('"');
	}
}
