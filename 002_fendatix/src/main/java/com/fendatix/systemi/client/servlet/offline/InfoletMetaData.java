package com.fendatix.systemi.client.servlet.offline;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.util.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

/**
 * Meta data of an infolet form: the list of its fields.
 */
public class InfoletMetaData {
	/**
	 * The name of the class for logging purpose.
	 */
	private final static String CLASS_ID = "InfoletMetaData";

	public final static String TAG_FIELD = "field";
	public final static String TAG_OPTION = "option";
	public final static String ATR_NAME = "name";
	public final static String ATR_TYPE = "type";
	public final static String ATR_SEQ = "seq";
	public final static String ATR_TEXT = "text";
	public final static String ATR_VALUE = "value";

	/**
	 * The META pair wraps the field list built by toXML; the DATA pair wraps the values built by
	 * toDataXML. Both use the same form root element.
	 */
	final static String XML_META_PREFIX = "<?xml version=\"1.0\"?>\n<form>\n<metadata>\n";
	final static String XML_META_SUFFIX = "</metadata>\n</form>";
	final static String XML_DATA_PREFIX = "<?xml version=\"1.0\"?>\n<form>\n<data>\n";
	final static String XML_DATA_SUFFIX = "</data>\n</form>";

	long infoletID;
	/**
	 * Holds FieldData in the order the field elements appear in the metadata file.
	 */
	ArrayList metaDataList;

	private InfoletMetaData(long infoletID) {
		this.infoletID = infoletID;
		this.metaDataList = new ArrayList();
	}

	/**
	 * Returns the infolet id and its fields as text.
	 *
	 *@return    a string representation of the object.
	 */
	public String toString() {
		return new StringBuffer().append("id :").append(infoletID)
				.append(", fields :").append(this.metaDataList).toString();
	}

	/**
	 * Create a Meta data obj from the metadata in the db.
	 *
	 * @param con        Database connection
	 * @param infoletID  Id of the information tracker.
	 * @return           Meta data
	 */
	public static InfoletMetaData createFromDB(Connection con,
			long infoletID) {
		return null;
	}

	/**
	 * Create a Meta data obj from the metadata file.
	 *
	 * @param metaDataFile  File that contains the metadata in xml format.
	 * @param infoletID     Id of the information tracker.
	 * @return              Meta data
	 */
	public static InfoletMetaData createFromFile(File metaDataFile,
			long infoletID) {

		// This object is returned even when the file is missing or parsing fails, so callers get
		// either no fields or only the fields read before the error.
		final InfoletMetaData data = new InfoletMetaData(infoletID);

		if (metaDataFile.exists()) {

			final SAXParser saxParser = Controller.getSaxParser(false, true);
			try {
				// HandlerBase is the SAX1 handler, so the parameter named uri in these callbacks
				// holds the element name.
				saxParser.parse(metaDataFile, new HandlerBase() {

					// These hold the latest field between callbacks, because its options arrive in
					// later startElement calls.
					String type = null;
					HashMap typeHm = null;
					FieldData fieldData = null;

					public void startElement(String uri, AttributeList attributes)
							throws SAXException {

						if (TAG_FIELD.equals(uri)) {
							String name = attributes.getValue(ATR_NAME);

							// A missing or non-numeric seq throws NumberFormatException, which the
							// catch blocks below do not handle.
							int seq = Integer.parseInt(attributes.getValue(ATR_SEQ));
							type = attributes.getValue(ATR_TYPE);
							fieldData = new FieldData(seq, name, type);
							// The field is listed at its start tag; its options are attached only
							// when the end tag is reached.
							data.addField(fieldData);

							if ("dropdown".equals(type)) {
								// Each dropdown field gets a fresh map, so options are never
								// shared between fields.
								typeHm = new HashMap();
							}

						}
						else if (TAG_OPTION.equals(uri) && "dropdown".equals(type)) {
							String text = attributes.getValue(ATR_TEXT);
							String value = attributes.getValue(ATR_VALUE);

							// Option text is the key; a repeated text keeps the last value.
							typeHm.put(text, value);
						}

					}

					public void endElement(String uri)
							throws SAXException {
						if (TAG_FIELD.equals(uri) && "dropdown".equals(type)) {
							// Attaching at the end tag means every option nested in the field is
							// already collected.
							fieldData.typeData = typeHm;
						}

					}

				});
			}
			catch (SAXException sex) {
				// Parse and IO errors are logged, not thrown; the partly filled object is still
				// returned.
				com.fendatix.log.Logger.error(CLASS_ID, "Sax exception ", sex);
			}
			catch (IOException ioEx) {
				com.fendatix.log.Logger.error(CLASS_ID, "IO exception ", ioEx);
			}
		}

		com.fendatix.log.Logger.debug(CLASS_ID, new StringBuffer().append(
				"Meta data created from file .").append(data).toString(), null);

		return data;
	}

	protected void addField(FieldData fielddata) {
		metaDataList.add(fielddata);
	}

	/**
	 * Writes the metadata as xml.
	 *
	 * @return   the metadata xml
	 */
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append(XML_META_PREFIX);
		// With no fields, the output is just the prefix followed by the suffix.
		if (metaDataList != null && metaDataList.size() > 0) {
			Iterator iterator = metaDataList.iterator();
			while (iterator.hasNext()) {
				FieldData data = (FieldData) iterator.next();
				xml.append(new StringBuffer().append("<field name=\"").append(
						data.name).append("\" ").toString());
				xml.append(new StringBuffer().append("type = \"")
					.append(data.type).append("\" ").toString());
				xml.append(new StringBuffer().append("seq = \"")
					.append(data.seq).append("\"").toString());


				// Dropdown fields are written as an open element holding their options; every
				// other type is self-closing.
				if ("dropdown".equals(data.type)) {
					xml.append(">");
					// get hashmap
					HashMap hm = (HashMap) data.typeData;
					Set set = hm.keySet();
					// iterate the keys and write each key and its value
					// out as options
					for (Iterator ite = set.iterator(); ite.hasNext();) {
						String text = (String) ite.next();
						xml.append(new StringBuffer().append("<option text=\"").
								append(text).append("\" value=\"").append(hm.get(text)).append("\">").toString());
						xml.append(new StringBuffer().append(hm.get(text)).append(
								"</option>\n").toString());
					}

					xml.append("</field>");
				}
				else {
					xml.append("/>\n");
				}

			}
		}

		xml.append(XML_META_SUFFIX);
		return xml.toString();
	}

	/**
	 * Merge a <code>Map</code> of field name field value combination
	 * <code>Map.Entry</code> into the metadata creating a data xml file.
	 * All the key of this map is the field name and value of the map
	 * is the value that should be put in corresponding field. This is
	 * reverse of the <code>toDataMap</code> method.
	 *
	 * @param map  map that contains field value data
	 * @return     String representing the xml for data part.
	 */
	public static String toDataXML(Map map) {
		StringBuffer xml = new StringBuffer();
		xml.append(XML_DATA_PREFIX);

		// One field element is written per map entry, in map iteration order. Keys and values must
		// be Strings, or the casts below throw ClassCastException.
		Set keys = map.keySet();

		for (Iterator it = keys.iterator(); it.hasNext();) {
			String key = (String) it.next();
			String value = (String) map.get(key);
			// output the data as <field name="key">value</field>
			xml.append(new StringBuffer().append("<field name=\"").append(
					HttpUtils.htmlEncode(key, false)).append("\">").append(value == null ? value : HttpUtils.htmlEncode(value, false)).append("</field>\n").toString());
		}

		xml.append(XML_DATA_SUFFIX);

		return xml.toString();
	}

	/**
	 * Create a Map that contains the data parsed from the xml file given.
	 * The Map will populates with field name as key and field value as values
	 * from the given file. This is the reverse of the <code>toDataXML</code>
	 * method.
	 *
	 * @param dataFile  File that contains the data in xml format.
	 * @return          Map containing field_name field_value data.
	 */
	public Map toDataMap(File dataFile) {
		// map to fill
		final HashMap map = new HashMap();

		// check the file exists
		if (dataFile.exists()) {
			// get the sax parser
			SAXParser saxParser = Controller.getSaxParser(false, true);
			try {
				saxParser.parse(dataFile, new HandlerBase() {
					// Limits characters() to text that sits inside a field element.
					boolean inField = false;
					StringBuffer fieldText = null;
					String mName = null;
					// run through the xml file and populate the map

					public void startElement(String uri, AttributeList attributes)
							throws SAXException {
						if (TAG_FIELD.equals(uri)) {
							inField = true;
							fieldText = new StringBuffer();

							// get the field name and put it in the map
							// it is used as key
							map.put("NAME", attributes.getValue(ATR_NAME));
							mName = attributes.getValue(ATR_NAME);
						}
					}

					public void endElement(String uri)
							throws SAXException {
						if (TAG_FIELD.equals(uri)) {
							inField = false;
						}
					}

					public void characters(char[] chars, int start, int length)
							throws SAXException {
						if (!inField)
							return;
						// get the field value from the file and put it in the map
						// it is used as value
						// 1. get the field name using the name

						fieldText.append(chars, start, length);
						String text = fieldText.toString();

						// The entry key comes from the field's seq: seq 3 gives "column3". Each
						// characters call for the same field replaces that entry with a new map.
						FieldData data = getColumnFieldData(mName);
						if (data == null) {
							return;
						}
						int seq = data.seq;
						HashMap hm = new HashMap();
						map.put(new StringBuffer().append("column").append(
								seq).toString(), hm);

						hm.put("NAME", mName);

						// For dropdowns, VALUE is a list of label/value maps, and the option whose
						// value equals the text is marked selected. Other types store the text
						// itself.
						if (data.type.equals("dropdown")) {
							HashMap tyData = (HashMap) data.typeData;

							Set keys = tyData.keySet();
							ArrayList options = new ArrayList();
							Iterator itr = keys.iterator();
							while (itr.hasNext()) {
								HashMap optionMap = new HashMap();
								String key = (String) itr.next();
								optionMap.put("label", key);
								String value = (String) tyData.get(key);
								optionMap.put("value", value);
								if (value.equals(text)) {
									optionMap.put("selected", "selected");
								}
								options.add(optionMap);
							}
							hm.put("VALUE", options);
						}
						else {
							hm.put("VALUE", text);
						}

						return;
					}
				});

			}
			catch (SAXException sex) {

				com.fendatix.log.Logger.error(CLASS_ID, "Sax exception ", sex);
			}
			catch (IOException ioEx) {

				com.fendatix.log.Logger.error(CLASS_ID, "IO exception ", ioEx);
			}
		}

		return map;
	}

	/**
	 * A linear search by name returns the first match, or null when no field matches or the list
	 * is null.
	 */
	final FieldData getColumnFieldData(String colname) {
		Logger.debug(CLASS_ID, new StringBuffer().append("Column name :")
			.append(colname).toString(), null);
		FieldData fieldData = null;

		if (this.metaDataList != null) {
			for (Iterator iterator = metaDataList.iterator(); iterator.hasNext();) {
				FieldData fData = (FieldData) iterator.next();

				if (fData.name.equals(colname)) {
					fieldData = fData;
					break;
				}
			}
		}

		return fieldData;
	}

	/**
	 * The inner class that holds each field data.
	 */
	static class FieldData {
		int seq;
		String name;
		String type;
		Object typeData;

		FieldData(int seq, String name, String type) {
			this.seq = seq;
			this.name = name;
			this.type = type;

		}

		/**
		 * Returns the field data as text.
		 *
		 *@return    a string representation of the object.
		 */
		public String toString() {
			return new StringBuffer().append("seq :").append(seq).append(", name :").
					append(name).append(", type :").append(type).append(
					", typeData :").
					append(typeData).toString();
		}
	}

}
