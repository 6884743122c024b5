/*
 * SAX handler that builds a list of countries from nested countries, regions and cities elements;
 * each country holds its provinces, and each province its cities. Each start tag creates the bean
 * for its level and sets indexTag. The text of id and cn is buffered and, at the element's end
 * tag, assigned to the bean of the current level. A level's end tag attaches the finished bean to
 * its parent's list.
 */
package com.telderex.android.normal;

import com.telderex.android.api.model.CityBean;
import com.telderex.android.api.model.CountryBean;
import com.telderex.android.api.model.ProvinceBean;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 地区XML解析
 */
public class RegionParseHandler extends DefaultHandler {
	private ArrayList<CountryBean> data = null;
	private CountryBean country = null;
	private ArrayList<ProvinceBean> provinces = null;
	private ProvinceBean province = null;
	private ArrayList<CityBean> citys = null;
	private CityBean city = null;
	private StringBuffer sb = null;
	/**
	 * indexTag is not reset when a child element ends, so a level's id and cn must come before its
	 * first child element, or they are stored on the child.
	 */
	private int indexTag = 1;		//用于标记第几级Tag : 1 国家，2省份，3城市，4区县
	private String preTag;

	@Override
	public void startDocument() throws SAXException {
		data = new ArrayList<CountryBean>();
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if (localName.equals("countries")) {
			country = new CountryBean();
			indexTag = 1;
			provinces = new ArrayList<ProvinceBean>();
		} else if (localName.equals("regions")) {
			province = new ProvinceBean();
			indexTag = 2;
			citys = new ArrayList<CityBean>();
		} else if (localName.equals("cities")) {
			city = new CityBean();
			indexTag = 3;
		} else if (localName.equals("districts")) {
			indexTag = 4;
		} else if (localName.equals("id")) {
			// sb is non-null only inside id or cn, which keeps characters collecting just that
			// text; the text is buffered because SAX may deliver one text node across several
			// calls.
			sb = new StringBuffer();
		} else if (localName.equals("cn")) {
			sb = new StringBuffer();
		}

		super.startElement(uri, localName, name, attributes);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (sb != null) {
			sb.append(new String(ch, start, length));
		}
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals("countries")) {
			country.setProvinces(provinces);
			data.add(country);
		} else if (localName.equals("regions")) {
			province.setCitys(citys);
			provinces.add(province);
		} else if (localName.equals("cities")) {
			citys.add(city);
		} else if (localName.equals("id")) {
			// Level 4 (inside districts) has no case, so district ids and names are read and then
			// dropped.
			switch(indexTag) {
			case 1:
				country.setId(Integer.parseInt(sb.toString()));
				break;
			case 2:
				province.setId(Integer.parseInt(sb.toString()));
				break;
			case 3:
				city.setId(Integer.parseInt(sb.toString()));
				break;
			}
			sb = null;
		} else if (localName.equals("cn")) {
			switch(indexTag) {
			case 1:
				country.setName(sb.toString());
				break;
			case 2:
				province.setName(sb.toString());
				break;
			case 3:
				city.setName(sb.toString());
				break;
			}
			sb = null;
		}
		super.endElement(uri, localName, name);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	/**
	 * Null until a parse has started; the list is filled in place as each countries element ends.
	 */
	public ArrayList<CountryBean> getData() {
		return data;
	}

}
