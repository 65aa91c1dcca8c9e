/*
 * Holds one infoport's settings within an infocenter and saves them through the process_infoport
 * stored procedure. The position constructor names the port after its position and places
 * positions 0–2 in column 1, 3–5 in column 2 and the rest in column 3. The copy constructor
 * carries every field across and shares the same assignedItems list. update and create each build
 * a map keyed by the params names, with update also passing infoportId, and both turn a
 * StoredProcException into a RuntimeException. constructXML appends the sizing block from
 * layoutXML to xml, and parseXML reads those values back into the fields.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.XmlStringParser;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Contents of an infoport
 *
 */
public class Infoport
{
	protected String userId;
	protected int infocenId;
	protected int infoportId;
	protected String name;
	protected int type;
	protected String desc;
	/**
	 * This stays null until addAssignedItem first creates the list.
	 */
	protected List assignedItems;
	protected int pos;

	protected String filterExpr;

	protected String xml;
	public int column;
	/**
	 * The defaults are a height of 150 and a two-column layout split 50/50.
	 */
	protected int height = 150;
	protected int colLayout = 2;  //2 column measure
	protected int col1Width = 50;
	protected int col2Width = 50;

	String CLASS_ID = "Infoport";

	String ITEM_ID = "itemid";
	String ITEM_NAME = "itemname";

	Infoport(String userId, int infocenId, int pos)
	{
		this.userId = userId;
		this.infocenId = infocenId;
		this.infoportId = 0;
		// For example, position 4 produces the name "InfoPort4" and is placed in column 2.
		this.name = "InfoPort"+pos;
		this.type = 0;
		this.desc = "";
		this.assignedItems = null;
		this.pos = pos;
		this.filterExpr = "";
		if( this.pos < 3 )
			this.column = 1;
		else if( this.pos < 6 )
			this.column = 2;
		else
			this.column = 3;
		this.xml = "";
	}

	Infoport(Infoport newPort)
	{
		this(newPort.userId, newPort.infocenId, newPort.infoportId, newPort.name, newPort.type, newPort.desc, newPort.assignedItems, newPort.pos, newPort.filterExpr, newPort.xml, newPort.column,newPort.height, newPort.colLayout, newPort.col1Width, newPort.col2Width);
	}

	/**
	 * This constructor never sets column, so it stays 0, while the height, layout and widths keep
	 * their field defaults.
	 */
	Infoport(String userId, int infocenId, int infoportId, String name, int type, String desc, List assignedItems, int pos, String filterExpr, String xml)
	{
		this.userId = userId;
		this.infocenId = infocenId;
		this.infoportId = infoportId;
		this.name = name;
		this.type = type;
		this.desc = desc;
		this.assignedItems = assignedItems;
		this.pos = pos;
		this.filterExpr = filterExpr;
		this.xml = xml;
	}
	Infoport(String userId, int infocenId, int infoportId, String name, int type, String desc, List assignedItems, int pos, String filterExpr, String xml, int column, int height, int collayout, int col1, int col2)
	{
		this(userId, infocenId, infoportId, name, type, desc, assignedItems, pos, filterExpr, xml);
		this.column = column;
		this.height = height;
		this.colLayout = collayout;
		this.col1Width = col1;
		this.col2Width = col2;
	}

	public static class Linky
	{
		String link;
		String uniqness;
		boolean popup;
		long id;
		String name;

		public Linky(String link, String name, long id, boolean popup)
		{
			this.link = link;
			this.name=name;
			this.popup = popup;
			this.id = id;
			// Each Linky gets a random uniqness string, so two instances built from the same link
			// still differ.
			this.uniqness = String.valueOf(Math.random());
		}
	}

	/**
	 * Unlike create, update also sends infoportId, which identifies the existing port.
	 */
	void update(Connection conn)
	{
		HashMap params = new HashMap();
		params.put("x_Infocenter_id", infocenId+"");
		params.put("x_Infoport_id", infoportId+"");
		params.put("x_Infoport_name", name);
		params.put("x_Infoport_type_id", type+"");
		params.put("x_Description", desc);
		params.put("x_Infoport_position", pos+"");
		params.put("x_obj_filter_expression", filterExpr+"");
		params.put("x_Created_by", userId);
		params.put("x_Last_updated_by", userId);
		params.put("x_Xml", xml);
		params.put("x_Comments", "");

		try
		{
			// The this. prefix is needed because the local map named params hides the field of the
			// same name.
			SQLHelper.callStoredProcedure(conn,procName,this.params,paramTypes,params);
		}
		catch(StoredProcException e)
		{
			Logger.error(CLASS_ID,"error updating infoport "+infoportId+"..."+e, null);
			// Failures go back to the caller unchecked, carrying the original exception as the
			// cause.
			throw new RuntimeException("error updating infoport "+infoportId, e);
		}
	}
	
	void create(Connection conn)
	{
		HashMap params = new HashMap();
		params.put("x_Infocenter_id", infocenId+"");
		params.put("x_Infoport_name", name);
		params.put("x_Infoport_type_id", type+"");
		params.put("x_Description", desc);
		params.put("x_Infoport_position", pos+"");
		params.put("x_obj_filter_expression", filterExpr+"");
		params.put("x_Created_by", userId);
		params.put("x_Last_updated_by", userId);
		params.put("x_Xml", xml);
		params.put("x_Comments", "");

		try
		{
			SQLHelper.callStoredProcedure(conn,procName,this.params,paramTypes,params);
		}
		catch(StoredProcException e)
		{
			Logger.error(CLASS_ID,"error creating infoport for infocen "+infocenId+"..."+e, null);
			throw new RuntimeException("error creating infoport for infocen "+infocenId, e);
		}
	}

	/**
	 * With the default values this gives
	 * <sizeinfo><column>1</column><height>150</height><collayout>2</collayout><col1width>50</col1width><col2width>50</col2width></sizeinfo>.
	 */
	String layoutXML()
	{
		String temp = "";
		temp = temp.concat("<sizeinfo>");
		temp = temp.concat("<column>");
		temp = temp.concat(column+"");
		temp = temp.concat("</column>");
		temp = temp.concat("<height>");
		temp = temp.concat(height+"");
		temp = temp.concat("</height>");
		temp = temp.concat("<collayout>");
		temp = temp.concat(colLayout+"");
		temp = temp.concat("</collayout>");
		temp = temp.concat("<col1width>");
		temp = temp.concat(col1Width+"");
		temp = temp.concat("</col1width>");
		temp = temp.concat("<col2width>");
		temp = temp.concat(col2Width+"");
		temp = temp.concat("</col2width>");
		temp = temp.concat("</sizeinfo>");
		return temp;
	}

	void constructXML()
	{
		// The sizing block is appended to the existing xml rather than replacing it, so each call
		// adds another xmlinfo block.
		xml = xml.concat("<xmlinfo>");
			xml = xml.concat(layoutXML());
		xml = xml.concat("</xmlinfo>");
	}

	void parseXML()
	{
		ArrayList attrList = new ArrayList();
		attrList.add("column");
		attrList.add("height");
		attrList.add("collayout");
		attrList.add("col1width");
		attrList.add("col2width");

		XmlStringParser parser = new XmlStringParser(attrList);

		HashMap hm = null;
		try
		{
			parser.read(xml);
			hm = parser.getHMap();
		}
		catch(Exception e)
		{
			// If reading fails, hm stays null and the first get below throws; that error is caught
			// and logged, and all fields keep their old values.
			Logger.error(CLASS_ID,"xml parse exception..", null);
		}

		try
		{
		// Fields are assigned in order, so a missing or non-numeric value stops at that point,
		// leaving the earlier fields updated and the later ones unchanged.
		column = Integer.parseInt((String)hm.get("column"));
		height = Integer.parseInt((String)hm.get("height"));

		colLayout = Integer.parseInt((String)hm.get("collayout"));

		col1Width = Integer.parseInt((String)hm.get("col1width"));

		// In a two-column layout the stored col2width is ignored and derived instead, so a
		// col1width of 60 gives 40.
		if(colLayout == 2)
			col2Width = 100 - col1Width;
		else
			col2Width = Integer.parseInt((String)hm.get("col2width"));

		}
		catch(Exception e)
		{
			Logger.error(CLASS_ID,"exception parsing layout xml:"+e, null);
		}
	}

	String getQuery(String name, String entId)
	{
		return InfocenterHelper.getItemQuery(type, name, entId,assignedItems,filterExpr, infoportId);
	}

	HashMap getDetails()
	{
		return null;
	}

	void fillDetails(Connection conn, String userId, String entId, InfocenterTabs it)
	{
	}

	void logDetails()
	{
	}

	public int getPortId()
	{
		return infoportId;
	}


	public void addAssignedItem(AssignedItem item)
	{
		// The list is created on first use, so adding an item to a port built with null items
		// works.
		if( assignedItems == null )
			assignedItems = new ArrayList();
		assignedItems.add(item);
	}

	public void removeAssignedItem(AssignedItem item)
	{
		if( assignedItems != null )
		{
			try
			{
				// The item is removed by equals, and only the first match goes; a missing item
				// leaves the list unchanged.
				assignedItems.remove(item);
			}
			catch(Exception e)
			{
				Logger.debug(CLASS_ID, "exception :"+e, null);
			}
		}
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void log()
	{
		Logger.debug(CLASS_ID, "------------------------------", null);

		Logger.debug(CLASS_ID, "name:"+name+", port id:"+infoportId+", type:"+type+", position:"+pos+", desc:"+desc, null);

		Logger.debug(CLASS_ID, "filter exp:"+filterExpr+", column:"+column+", height:"+height, null);

		Logger.debug(CLASS_ID, "------------------------------", null);
	}

	/**
	 * procName is static and shared by every instance, while params and paramTypes are
	 * per-instance arrays indexed in the same order.
	 */
	private static String procName = "si_dashboard_sv.process_infoport";
	private String[] params = {
	"x_Infocenter_id","x_Infoport_id","x_Infoport_name","x_Infoport_type_id","x_Description","x_Infoport_position","x_obj_filter_expression","x_Created_by","x_Last_updated_by","x_Xml","x_Comments","x_error_code","x_error_message"
	};
	private int[][] paramTypes = {
	{Types.INTEGER,0},{Types.INTEGER,2},{Types.VARCHAR,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,2},{Types.VARCHAR,2}
	};
}
