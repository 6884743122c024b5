/*
 * SAX callbacks that turn a document of isp elements into a list of IspBean. startElement opens a
 * bean or a text buffer, characters fills the buffer, and endElement stores the buffered text on
 * the current bean or appends the finished bean. State carries across callbacks, so an instance
 * parses one document at a time, and getData is read once parsing ends.
 */
package com.telderex.android.normal;

import com.telderex.android.api.model.IspBean;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ISP XML解析：每个isp元素含id和cn
 */
public class IspParseHandler extends DefaultHandler {
	/**
	 * Null until startDocument, which replaces the list on every parse.
	 */
	private ArrayList<IspBean> data = null;
	private IspBean isp = null;
	private StringBuffer sb = null;

	@Override
	public void startDocument() throws SAXException {
		data = new ArrayList<IspBean>();
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// 非命名空间模式的解析器(如JDK)只给出qName
		String tag = "".equals(localName) ? name : localName;
		if (tag.equals("isp")) {
			isp = new IspBean();
		} else if (tag.equals("id")) {
			sb = new StringBuffer();
		} else if (tag.equals("cn")) {
			sb = new StringBuffer();
		}
		super.startElement(uri, localName, name, attributes);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// sb is non-null only between an id or cn start tag and its end tag, so other text, such
		// as whitespace between elements, is dropped.
		if (sb != null) {
			sb.append(new String(ch, start, length));
		}
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		String tag = "".equals(localName) ? name : localName;
		if (tag.equals("isp")) {
			data.add(isp);
		} else if (tag.equals("id")) {
			// The id text is trimmed, so surrounding whitespace is allowed; non-numeric text
			// throws NumberFormatException out of the parse. cn is stored untrimmed.
			isp.setId(Integer.parseInt(sb.toString().trim()));
			sb = null;
		} else if (tag.equals("cn")) {
			isp.setName(sb.toString());
			sb = null;
		}
		super.endElement(uri, localName, name);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	public ArrayList<IspBean> getData() {
		return data;
	}

}
