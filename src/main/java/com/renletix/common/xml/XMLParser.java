/*
 * parse wraps the reader in a BufferedReader and runs parseDocument. parseDocument gathers text up
 * to each '<', reads the whole tag with readTag and splits it into a name and attributes with
 * parseAttributes. It tracks the nesting depth and throws EndOfXMLException once the depth falls
 * back to zero, which parse catches so that parsing stops without an error.
 */
package com.renletix.common.xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
 * A small event parser. Start tags with their attributes, text between tags and end tags are
 * reported to the listener in document order; an empty tag such as <a/> reports a start and an
 * end. The <?xml ?> prolog and other <? ?> or <! > parts are skipped. Text and attribute values are
 * passed on raw, entities included. Parsing stops at the end of the root element.
 */
public class XMLParser {

	private XMLEventListener _listener = null;

	private boolean _lowerCase = false;

	public XMLParser(XMLEventListener listener) {
		_listener = listener;
	}

	/**
	 * Lowercases the names of start and end tags, not attribute names. Off by default.
	 */
	public void convertAllTagNamesToLowerCase(boolean lowerCase) {
		_lowerCase = lowerCase;
	}

	public void parse(Reader reader) throws IOException {
		try {
			parseDocument(new BufferedReader(reader));
		}
		catch (EndOfXMLException e) {
			// the root element has ended; anything after it is not read
		}
	}

	private void parseDocument(Reader reader) throws IOException, EndOfXMLException {
		StringBuilder text = new StringBuilder();
		int depth = 0;
		int c;
		while ((c = reader.read()) != -1) {
			if (c != '<') {
				text.append((char) c);
				continue;
			}
			// Text is flushed before every tag, including skipped <? ?> and <! > parts, so text
			// split by a comment arrives in two plaintext calls.
			if (text.length() > 0) {
				_listener.plaintextEncountered(text.toString());
				text.setLength(0);
			}
			String tag = readTag(reader);
			// A skipped part jumps past the depth check below, so a prolog before the root does
			// not end parsing at depth 0.
			if (tag.startsWith("?") || tag.startsWith("!")) {
				continue;
			}
			if (tag.startsWith("/")) {
				_listener.tagEnded(tagName(tag.substring(1).trim()));
				depth--;
			}
			else {
				// For <a/> the trailing '/' is removed before the name is cut, giving "a". The tag
				// is then reported as started and ended without changing the depth.
				boolean empty = tag.endsWith("/");
				if (empty)
					tag = tag.substring(0, tag.length() - 1);
				int nameEnd = 0;
				while (nameEnd < tag.length() && !Character.isWhitespace(tag.charAt(nameEnd)))
					nameEnd++;
				String name = tagName(tag.substring(0, nameEnd));
				_listener.tagStarted(name, parseAttributes(tag, nameEnd));
				if (empty)
					_listener.tagEnded(name);
				else
					depth++;
			}
			// An empty root such as <a/> also ends parsing here, because the depth stays 0.
			if (depth <= 0)
				throw new EndOfXMLException();
		}
	}

	/**
	 * Reads up to the closing '>' and returns what lies between '<' and '>'. In a tag, a '>' inside
	 * a quoted attribute value does not close it; <? ?> and <! > parts end at the first '>'.
	 */
	private String readTag(Reader reader) throws IOException {
		StringBuilder tag = new StringBuilder();
		char quote = 0;
		int c;
		while ((c = reader.read()) != -1) {
			char ch = (char) c;
			if (ch == '>' && quote == 0)
				break;
			// Quotes are tracked only once the first character is known not to be '?' or '!', so a
			// quote inside a comment or prolog cannot keep the tag open.
			if (tag.length() > 0 && tag.charAt(0) != '?' && tag.charAt(0) != '!') {
				if (quote == 0 && (ch == '"' || ch == '\''))
					quote = ch;
				else if (ch == quote)
					quote = 0;
			}
			tag.append(ch);
		}
		return tag.toString().trim();
	}

	/**
	 * Parses name="value" pairs (either quote) from the tag text, starting at from. Values are
	 * kept raw.
	 */
	private Hashtable parseAttributes(String tag, int from) {
		Hashtable attributes = new Hashtable();
		int i = from;
		int length = tag.length();
		while (i < length) {
			// Each pair is found from the next '=', so a bare attribute is folded into the next
			// name: in "checked a='1'" the name becomes "checked a".
			int eq = tag.indexOf('=', i);
			if (eq < 0)
				break;
			String name = tag.substring(i, eq).trim();
			int start = eq + 1;
			while (start < length && Character.isWhitespace(tag.charAt(start)))
				start++;
			if (start >= length)
				break;
			char quote = tag.charAt(start);
			int end = tag.indexOf(quote, start + 1);
			// A value with no closing quote runs to the end of the tag.
			if (end < 0)
				end = length;
			attributes.put(name, tag.substring(start + 1, end));
			i = end + 1;
		}
		return attributes;
	}

	private String tagName(String name) {
		return _lowerCase ? name.toLowerCase() : name;
	}
}
