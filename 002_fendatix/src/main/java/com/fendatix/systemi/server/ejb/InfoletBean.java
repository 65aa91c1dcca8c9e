/*
 * Holds one infolet: its metric SQL, the login for its target database, its agent name, its
 * lifecycle dates and its schedules. The fields are filled either from a row of INFOLET_QUERY
 * through the ResultSet constructor or by the container before ejbLoad, which rebuilds the XML
 * header and loads the schedules from the FendaTix pool. runIt wraps the query in that header and
 * sends it over the agent's communication channel. Nothing is written back, because the store and
 * remove callbacks are empty.
 */
package com.fendatix.systemi.server.ejb;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.channel.CommunicationChannel;
import com.fendatix.systemi.server.component.Metric;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

public abstract class InfoletBean implements EntityBean, Infolet, InfoletLocal{
	protected String name;
	protected String xml;

	// metric query fields
	protected String resultTableName;
	protected String databaseName;
	protected String appAgentName;
	protected String archiveFlag;
	protected String dBUrl;
	protected String dBLogin;
	protected String dBPassword;
	protected String compositeExpression;

	// metadata fields
	protected String xmlHeader;
	/**
	 * xmlHeader1 ends inside the open ID attribute and xmlHeader2 begins by closing it; xmlHeader
	 * is the two joined.
	 */
	protected String xmlHeader1;
	protected String xmlHeader2;
	/**
	 * The metric SQL, which is sent to the agent HTML-encoded inside the SQL element.
	 */
	protected String query;

	// lifecycle dates
	protected Date startDate;
	protected Date endDate;

	// attributes fields; the primary key field of a container-managed (1.x) entity is public
	public long id;
	protected long appId;
	protected int type;
	protected int runMode;
	protected int outputType;
	protected int maxConnections;
	protected int enterpriseId;
	protected DateFormat dateFormat;
	protected boolean unique;
	protected boolean signatureRequired;
	protected boolean incremental;


	protected Collection schedules;

	/**
	 * The container's instance: its fields are loaded from the row of the infolet, then ejbLoad.
	 */
	public InfoletBean() {
	}

	/**
	 * Expects the cursor on a row of INFOLET_QUERY; fields are read by the SEQ_ indexes, and
	 * getInt or getLong turn SQL NULL into 0.
	 */
	public InfoletBean(ResultSet rs) throws SQLException {
		name  						=	rs.getString(SEQ_METRIC_NAME);
		id							=	rs.getLong(SEQ_METRIC_ID);
		type						= 	rs.getInt(SEQ_METRIC_TYPE);
		appId						= 	rs.getLong(SEQ_APPLICATION_ID);
		runMode						=	rs.getInt(SEQ_METRIC_RUN_MODE);
		query						=	rs.getString(SEQ_METRIC_SQL);
		outputType					=	rs.getInt(SEQ_METRIC_OUTPUT_TYPE);
		resultTableName				=	rs.getString(SEQ_RESULT_TABLE_NAME);
		databaseName 				=	rs.getString(SEQ_RESULT_DATABASE_NAME);
		archiveFlag					=	rs.getString(SEQ_ARCHIVE_FLAG);
		startDate					=	rs.getTimestamp(SEQ_START_DATE);
		endDate 					= 	rs.getTimestamp(SEQ_END_DATE);
		dBUrl						=	rs.getString(SEQ_DATABASE_URL);
		dBLogin						=	rs.getString(SEQ_DB_LOGIN);
		dBPassword					=	rs.getString(SEQ_DB_PASSWORD);
		maxConnections				=	rs.getInt(SEQ_MAX_LITE_AGENT_CONNECTIONS);
		enterpriseId 				=	rs.getInt(SEQ_ENTERPRISE_ID);
		compositeExpression			=	rs.getString(SEQ_COMPOSITE_EXPRESSION);
		appAgentName				=	rs.getString(SEQ_LITE_AGENT_NAME);
		xml							=	rs.getString( SEQ_METRIC_XML );
		// Only the exact string "Y" marks a signature as required; null, "y" or "N" do not.
		signatureRequired			=	"Y".equals(rs.getString(SEQ_ELECTRONIC_SIGNATURE_REQUIRED));
		dateFormat					=	Metric.parseDriverInfo( rs.getString( SEQ_DATABASE_XML ) );
		// Runs after every field it encodes has been set, so the header reflects this row.
		buildHeader();
	}

	/**
	 * For id 42, URL u, login l, password p and 5 connections the header reads <METRIC ID="42"
	 * MODE="DEMAND"><SQL URL="u" USER="l" PSWDENC="p" CONNECTIONS="5">, with a newline after each
	 * attribute; values are HTML-encoded, and a null value is written as the text null through the
	 * "" + concatenation.
	 */
	protected void buildHeader() {
		xmlHeader1		= "<METRIC ID=\"" + id;
		xmlHeader2		= "\" MODE=\"DEMAND\"><SQL URL=\"" + HttpUtils.htmlEncode("" + dBUrl) + "\" \n" +
						  "USER=\"" + HttpUtils.htmlEncode("" + dBLogin) + "\" \n" +
						  "PSWDENC=\"" + HttpUtils.htmlEncode("" + dBPassword) + "\" \n" +
						  "CONNECTIONS=\"" + maxConnections + "\">\n";
		xmlHeader		= xmlHeader1 + xmlHeader2;
	}

	/**
	 * Replaces any earlier schedules; each row becomes a ScheduleEJB whose lifecycle is adjusted
	 * with this infolet's start and end dates.
	 */
	public void	loadSchedules(ResultSet rsSchs) throws SQLException, CreateException{
		schedules = new ArrayList();
		while(rsSchs.next()){
			Schedule schedule = new ScheduleEJB(rsSchs);
			schedule.adjustLifeCycle(startDate, endDate);
			schedules.add( schedule );
		}
	}

	/**
	 * Only records the key; returning null follows the container-managed convention, and a null pk
	 * throws NullPointerException in setId.
	 */
	public Long ejbCreate(Long pk){
		setId( pk );
		return null;
	}

	public void ejbPostCreate(Long pk) {
	}

	/*
	 * The home's other create methods, which the container requires of the bean. The entity is
	 * read from SI_METRIC_SCH_ACTIVE_V, so a created infolet is not stored; lafId has no field.
	 */
	public Long ejbCreate() {
		return null;
	}

	public void ejbPostCreate() {
	}

	public Long ejbCreateWithData(String name, String lafId, int type) {
		setName(name);
		setType(type);
		return null;
	}

	public void ejbPostCreateWithData(String name, String lafId, int type) {
	}

    public void setEntityContext(EntityContext ctx) {
    }

	public void unsetEntityContext() {
	}

	/**
	 * After the container has loaded the infolet's row: its agent header and its schedules (the
	 * rows of Schedule.SCHEDULE_QUERY for this infolet).
	 */
	public void ejbLoad() {
		// xmlHeader is derived from the id, URL, login, password and connection count, so it is
		// rebuilt from their loaded values.
		buildHeader();
		Connection dbConn = null;
		PreparedStatement statement = null;
		try {
			dbConn = ConnectionHelper.getConnection("FendaTix");
			// The appended AND clause needs SCHEDULE_QUERY to end in a WHERE condition; it limits
			// the rows to this infolet's id.
			statement = dbConn.prepareStatement(Schedule.SCHEDULE_QUERY + " AND SI_METRICS.METRIC_ID=?");
			statement.setLong(1, id);
			loadSchedules(statement.executeQuery());
		} catch (SQLException e) {
			// SQL and create failures become EJBException, and the finally block closes the
			// statement and the connection in either case.
			throw new EJBException(e);
		} catch (CreateException e) {
			throw new EJBException(e);
		} finally {
			ConnectionHelper.cleanup(statement, dbConn);
		}
	}

	public void ejbStore() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void setId(Long id){
		this.id = id.longValue();
	}

	public Long getId(){
		return new Long(id);
	}

	public void setInheritedId(Long inheritedId){
		this.appId = inheritedId.longValue();
	}

	public Long getInheritedId(){
		return new Long(appId);
	}

	public void setUnique(Boolean unique){
		this.unique = unique.booleanValue();
	}

	public Boolean isUnique(){
		return unique?Boolean.TRUE:Boolean.FALSE;
	}

	/**
	 * @ejb:interface-method
	 */
	public String getName(){
		return name;
	}

	/**
	 * @ejb:interface-method
	 */
	public void setName(String nameVal){
		name = nameVal;
	}

	public void setType(int type){
		this.type = type;
	}

	public int getType(){
		return this.type;
	}

	public void setOutputType(int outputType){
		this.outputType = outputType;
	}

	public int getOutputType(){
		return this.outputType;
	}

	public int getRunMode(){
		return runMode;
	}

	public void setRunMode(int runModeVal){
		runMode = runModeVal;
	}

	public Date getStartDate(){
		return startDate;
	}

	public void setStartDate(Date startDateVal){
		startDate = startDateVal;
	}

	public Date getEndDate(){
		return endDate;
	}

	public void setEndDate(Date endDateVal){
		endDate = endDateVal;
	}

	public DateFormat getDateFormat(){
		return dateFormat;
	}

	public void setDateFormat(DateFormat dateFormatVal){
		dateFormat = dateFormatVal;
	}

	public String getResultTableName(){
		return resultTableName;
	}

	public void setResultTableName(String resultTableNameVal){
		resultTableName = resultTableNameVal;
	}

	public String getResultDatabaseName(){
		return databaseName;
	}

	public void setResultDatabaseName(String resultDatabaseNameVal){
		databaseName = resultDatabaseNameVal;
	}

	public String getArchiveFlag(){
		return archiveFlag;
	}

	public void setArchiveFlag(String archiveFlagVal) {
		archiveFlag = archiveFlagVal;
	}

	public void setAppAgentName(String name){
		appAgentName = name;
	}

	public String getAppAgentName(){
		return appAgentName;
	}

	public boolean isIncremental(){
		return incremental;
	}

	public void setIncremental(boolean incremental){
		this.incremental = incremental;
	}

	public String getXml(){
		return xml;
	}

	public void setXml(String xmlVal){
		xml = xmlVal;
	}

	public Collection getSchedules(){
		return schedules;
	}

	/**
	 * @ejb:interface-method
	 */
	public void runIt(){
		// only infolets of type 1 are sent to the agent
		if (type == 1)
		{
			// The channel is resolved by the agent name read from LITE_AGENT_NAME each time the
			// infolet runs.
			CommunicationChannel commChannel = ConnectionHelper.getCommunicationChannel(appAgentName);
			if( null != commChannel )
			{
				StringBuffer msg = new StringBuffer(400);
				msg.append("<?xml version=\"1.0\"?>\n").append(getAgentXml());
				// A disconnected channel gets one connect attempt; the send below is tried whether
				// or not that attempt succeeded.
				if ( !commChannel.isConnected() )
				{
					Logger.warning(CLASS_ID, "An attempt to send a message to disconnected channel. A step to connect it will have been done.", null);
					commChannel.connect( true );
				}
				try
				{
					// A send failure is logged and swallowed, so a caller such as
					// InfoletProcessorBean sees no exception.
					commChannel.send(msg.toString());
				}
				catch (Exception ex)
				{
					Logger.error(CLASS_ID, "caught while sending on commChannel", ex);
					return;
				}
			}
			else
			{
				Logger.error(CLASS_ID, "cannot execute infolet, since commChannel is null", null);
				return;
			}
		} 
	}

	protected String getAgentXml(){
		// The query is HTML-encoded so that characters such as < and & in the SQL stay valid
		// inside the XML SQL element.
		return xmlHeader + HttpUtils.htmlEncode(getMassagedQuery()) + "</SQL>\n</METRIC>";
	}

	/**
	 * Returns the query unchanged; a subclass can override it to alter the SQL before it is
	 * encoded and sent.
	 */
	protected String getMassagedQuery(){
		return query;
	}

	private static final String CLASS_ID = "InfoletBean";
}
