// Replacement of the app's backend for tests and the start: the JSON writer of its replies.
package stubserver;

import java.util.List;
import java.util.Map;

final class Json {

	static String write(Object o) {
		StringBuilder b = new StringBuilder();
		write(o, b);
		return b.toString();
	}

	private static void write(Object o, StringBuilder b) {
		if (o == null)
			b.append("null");
		else if (o instanceof String) {
			b.append('"');
			for (char c : ((String) o).toCharArray()) {
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			b.append('"');
		} else if (o instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first)
					b.append(',');
				first = false;
				write(String.valueOf(e.getKey()), b);
				b.append(':');
				write(e.getValue(), b);
			}
			b.append('}');
		} else if (o instanceof List) {
			b.append('[');
			boolean first = true;
			for (Object e : (List<?>) o) {
				if (!first)
					b.append(',');
				first = false;
				write(e, b);
			}
			b.append(']');
		} else
			b.append(o);
	}
}
