package util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A forward-only cursor over an XML document that finds elements by local name, at any depth.
 * within(name) bounds the next find to the open element of that name: the find then returns
 * false at its end tag.
 */
public final class XmlCursor {
	private final InputStream input;
	private final XmlPullParser parser;
	// Names of the elements open at the current position, outermost first
	private final ArrayList<String> open = new ArrayList<String>();
	// Index in open of the element whose end tag ends the next find; -1 for none
	private int bound = -1;
	// nextIs stopped on a start tag of another name, so the next find sees that tag first
	private boolean pending;

	public XmlCursor(InputStream input) throws XmlPullParserException {
		this.input = input;
		parser = Xml.newPullParser();
		// With namespaces on, getName returns the local name without its prefix, so a find matches
		// elements by local name.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		// A null encoding lets the parser take it from the document.
		parser.setInput(input, null);
	}

	public XmlCursor(String fileName) throws IOException, XmlPullParserException {
		this(new FileInputStream(fileName));
	}

	public void close() throws IOException {
		input.close();
	}

	/**
	 * Every advance must go through here to keep open in step with the parser. getText is the one
	 * place that pops by hand.
	 */
	private int step() throws XmlPullParserException, IOException {
		int event = parser.next();
		if (event == XmlPullParser.START_TAG) {
			open.add(parser.getName());
		} else if (event == XmlPullParser.END_TAG) {
			open.remove(open.size() - 1);
		}
		return event;
	}

	private boolean find(String... names) throws XmlPullParserException, IOException {
		int limit = bound;
		// A bound applies to one find only. It is cleared before searching, so it is gone whether
		// the find succeeds or not.
		bound = -1;
		// When pending, the parser already stands on a start tag that nextIs rejected. That tag is
		// tested again instead of being skipped.
		int event = pending ? parser.getEventType() : step();
		pending = false;
		// After step pops an end tag, open.size() equals the bound index once the bound element
		// has closed. For example, with open = [a, b, c], within("b") sets bound 1. c's end tag
		// leaves size 2 and the search goes on; b's end tag leaves size 1 and the search stops. A
		// limit of -1 never stops it.
		while (event != XmlPullParser.END_DOCUMENT && !(event == XmlPullParser.END_TAG && open.size() <= limit)) {
			if (event == XmlPullParser.START_TAG && Arrays.asList(names).contains(parser.getName())) {
				return true;
			}
			event = step();
		}
		return false;
	}

	/**
	 * Moves to the next element of that name. Unbounded, the end of the document throws.
	 */
	public boolean findElement(String name) throws XmlPullParserException, IOException {
		// Read before find, which clears the bound.
		boolean bounded = bound >= 0;
		boolean found = find(name);
		if (!found && !bounded) {
			throw new EOFException("no element " + name);
		}
		return found;
	}

	public boolean findAnyElement(String[] names) throws XmlPullParserException, IOException {
		// Returns false at the end of the document, whether bounded or not, instead of throwing.
		return find(names);
	}

	/**
	 * Moves to the next element of that name; false at the end of the document.
	 */
	public boolean nextElement(String name) throws XmlPullParserException, IOException {
		return find(name);
	}

	public XmlCursor within(String name) {
		// Picks the innermost open element of that name. -1 when none is open, which leaves the
		// next find unbounded.
		bound = open.lastIndexOf(name);
		return this;
	}

	/**
	 * Moves to the next start tag and tells whether it has that name.
	 */
	public boolean nextIs(String name) throws XmlPullParserException, IOException {
		int event = parser.getEventType();
		// While pending, the parser does not move, so successive calls test the same start tag
		// against each name.
		if (!pending) {
			do {
				event = step();
			} while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT);
		}
		boolean match = event == XmlPullParser.START_TAG && name.equals(parser.getName());
		// A matching start tag is consumed. Only a rejected one is kept for the next call.
		pending = event == XmlPullParser.START_TAG && !match;
		return match;
	}

	/**
	 * Moves past the end tag of the open element of that name.
	 */
	public void skipToEnd(String name) throws XmlPullParserException, IOException {
		int index = open.lastIndexOf(name);
		pending = false;
		// Stops just past the element's end tag. For example, with open = [a, b], skipToEnd("b")
		// steps until open has size 1. A name that is not open runs to the end of the document.
		while (open.size() > index && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
			step();
		}
	}

	/**
	 * The text of the element at the cursor, which then stands on its end tag.
	 */
	public String getText() throws XmlPullParserException, IOException {
		pending = false;
		// The cursor must stand on a start tag. nextText consumes the text and the end tag without
		// step, so the element is popped by hand below.
		String text = parser.nextText();
		open.remove(open.size() - 1);
		return text;
	}

	public String getName() {
		return parser.getName();
	}

	public String getAttribute(String name) {
		return parser.getAttributeValue(null, name);
	}
}
