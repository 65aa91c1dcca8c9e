/*
 * Builds the data for a console page that lists the tasks the metric and alert schedulers are
 * running, as reported by the distributed Status Monitor. producePageData first loads enterprise
 * and application id-to-name maps from the database. It then asks the monitor for each scheduler's
 * threads and keeps a task only when the four search filters (each built on findin) accept it. The
 * kept tasks are sorted by next run time, and the ones the scroller admits become template rows.
 * The getURLParamStr overloads carry the flag and filters across links, and flag picks the
 * highlighted menu and the cancel target.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.distributed.monitor.StatusMonitor;
import com.fendatix.systemi.distributed.monitor.StatusMonitorHelper;
import com.fendatix.systemi.distributed.monitor.Tasks;
import com.fendatix.systemi.distributed.monitor.ThreadInformation;
import com.fendatix.systemi.distributed.monitor.Threads;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * Getsysconsole: shows the tasks currently scheduled on the system console.
 */
public class Getsysconsole extends BaseFormProcessor {
	/**
	 * Holds paging state; producePageData sets its page from the request on every call before
	 * counting rows with next().
	 */
	private ScrollHelper scroller;

	/**
	 * Default constructor
	 */
	public Getsysconsole() {
		setUseWrapper(true);
		scroller = new ScrollHelper(10, 5);
	}

	/**
	 * The two responsibilities this page hands to the base class through getAllowences.
	 */
	static final Object[] ALLOWED_RESPS = new Object[] {
			ResponsibilitiesHelper.MANAGE_COMPANIES, ResponsibilitiesHelper.MANAGE_METRICS };

	protected Object[] getAllowences() {
		return ALLOWED_RESPS;
	}

	public static final String CLASS_ID = "CONSOLE";

	/**
	 * Returns the session map refilled for the template: 'loop' holds one row map per task on the
	 * current page, alongside 'time', paging data, filter echoes and menu flags; a monitor failure
	 * puts 'err_alert' in place of 'loop'.
	 */
	HashMap producePageData() {
		HashMap m = getSessionData();
		// Cleared first so rows, messages or errors from an earlier request never carry into this
		// one.
		m.clear();
		String enterid = (String) getSession().getValue("enterprisename");

		scroller.setPage(req);

		Connection cn = null;
		Statement csmt = null;
		ResultSet crs = null;
		Statement csmt1 = null;
		ResultSet crs1 = null;

		HashMap hmen = new HashMap();
		String[] tmp = { "1" };
		String[] pagenum = getStringParameterValues("page");
		String flag = getStringParameterValue("flag");
		// With no page parameter, page 1 is used both for the template value and for the scroller.
		if (pagenum == null) {
			pagenum = tmp;
			scroller.setPage(1);
		}
		m.put("scrollbar", null);
		m.put("page", pagenum[0]);

		HashMap hmap1 = new HashMap();
		// Failures here are only logged, so the maps may stay empty; rows then show null names,
		// and because findin rejects null, any enterprise or application filter drops every task.
		try {
			cn = getDefaultConnection(CLASS_ID, false);
			csmt = cn.createStatement();
			crs = csmt
					.executeQuery("select enterprise_name, enterprise_id from si_ent_v");

			csmt1 = cn.createStatement();
			crs1 = csmt1
					.executeQuery("Select APPLICATION_ID,APPLICATION_NAME from SI_ENT_APPLICATIONS_v");
			// Keys are the id columns read as strings, which is why later lookups build the key as
			// "" + id.
			while (crs.next()) {
				hmen.put(crs.getString("enterprise_id"), crs
						.getString("enterprise_name"));
			}
			while (crs1.next()) {
				hmap1.put(crs1.getString("application_id"), crs1
						.getString("application_name"));
			}
		} catch (Exception sqe) {

			Logger.debug(CLASS_ID,
					"Exception at reading ent/app names.", sqe);
		} finally {
			// Result sets and statements are released whether or not the reads succeeded, and the
			// connection goes back after them.
			SQLHelper.closeResultSet(crs);
			SQLHelper.closeStatement(csmt);
			SQLHelper.closeStatement(csmt1);
			SQLHelper.closeResultSet(crs1);

			returnConnection(cn);
		}

		HashMap hminfo = null;

		// The index into this array doubles as the task type: 0 is MetricScheduler, shown as
		// Infolet, and 1 is AlertScheduler, shown as Alert.
		String[] request = { "MetricScheduler", "AlertScheduler" };
		Vector finalv = new Vector();
		Vector stv = new Vector();
		Threads[] threads;
		int cntr = 0;

		ThreadInformation ti;
		String oe = null;
		SimpleDateFormat sdfD = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS Z", java.util.Locale.US);

		DateFormat sdf = null;  
        String dtFormat = getProperty("DATE_FORMAT", null); 
        
        // A configured DATE_FORMAT is tried once on the current date; if the pattern is rejected,
        // a fixed pattern in the request locale is used instead, and with no setting the locale's
        // full date and time style applies.
        if (dtFormat != null) {  
            try {  
                sdf = new SimpleDateFormat(dtFormat, getLocale());  
                String dateString = sdf.format(new Date());  
            } catch (Exception e) {  
                /* Invalid date format specified, fall back on a default format. */  
                Logger.warning(CLASS_ID, "Invalid console date format " + dtFormat + " " +  
                               "is specified, default will be used. " + e, null);  
                sdf = new SimpleDateFormat("EEE MMM dd,yyyy 'at' hh:mm:ss a zzz",  
                                            getLocale());  
            }  
        } else {  
            sdf = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, getLocale());  
        }
        
        // Formatting follows the user's time zone when one is set; otherwise the formatter keeps
        // its default zone.
        if (userTimeZone != null) {  
            sdf.setTimeZone(userTimeZone);  
        } 

		StatusMonitor monitor = StatusMonitorHelper
				.narrow(Controller
						.getDistributedComponent("Status Monitor"));
		// Without a monitor nothing is listed, and 'err_alert' names the missing component.
		if (monitor != null) {
			try {
				for (int i = 0; i < request.length; i++) {
					ti = monitor.getThreadInformation(request[i]);
					threads = ti.threads;
					long al = ti.time;
					Date d = new Date(al);
					try {
						// Overwritten on each pass, so the page shows the time reported by the
						// last scheduler asked, AlertScheduler.
						m.put("time", (sdf.format(d)));
					} catch (Exception exx) {
						Logger.debug(CLASS_ID, "Date Format Error", null);
					}

					if (threads != null) {
						for (int j = 0; j < threads.length; j++) {
							if (threads[j] != null) {
								Logger.debug(CLASS_ID,
									"Got ThreadInformation inside loop-- " +
										threads[j].currentTask.taskName, null);
		
								if (i == 2 && threads[j].currentTask.taskID == -1) {
									continue;
								} else {
									String ty = null;
									switch (i) {
									case 0:
										ty = "Infolet";
										break;
									case 1:
										ty = "Alert";
										break;
									case 2:
										ty = "Task";
										break;
									}
									Logger.debug(CLASS_ID, "APPid="+threads[j].currentTask.applicationID, null);
									Logger.debug(CLASS_ID, "APPname="+(String) hmap1.get(""+threads[j].currentTask.applicationID)
											, null);
									
									// A task is kept only if all four filters pass, and each
									// filter passes when its search parameter is absent or empty.
									// Names come from the maps loaded above, so an id missing
									// there yields null and fails any filter set on that field.
									if(checke((String) hmen.get(""+threads[j].currentTask.enterpriseID))&&checka((String) hmap1.get(""+threads[j].currentTask.applicationID))&&checkn(""+threads[j].currentTask.taskName)&&checkt(ty))
									stv.add(new ConsoleTask(
										threads[j].currentTask, i,
										threads[j].threadStatus));

								}

							}
						}
					}
				}

				// Orders tasks by next scheduled run, earliest first; null entries or a failed
				// cast compare as equal, and because Collections.sort is stable, those keep their
				// collection order.
				Collections.sort(stv, new Comparator() {
					public int compare(Object o1, Object o2) {
						if (o1 != null && o2 != null) {
							try {
								ConsoleTask t1 = (ConsoleTask) o1;
								ConsoleTask t2 = (ConsoleTask) o2;
								if (t1.currentTask.scheduledToRun < t2.currentTask.scheduledToRun)
									return -1;
								else if (t1.currentTask.scheduledToRun <= t2.currentTask.scheduledToRun)
									return 0;
								else
									return 1;
							} catch (Exception e) {
								return 0;
							}
						} else {
							return 0;
						}
					}
				});

				ConsoleTask[] mypage = (ConsoleTask[]) stv
						.toArray(new ConsoleTask[0]);
				// Every matching task is walked, but only those for which scroller.next() is true
				// become rows, so the scroller decides which slice of the sorted list lands on
				// this page.
				for (int y = 0; y < mypage.length; y++) {
					if (scroller.next()) {
						HashMap hintmp = new HashMap();
						hintmp.put("x_metric_name",
								mypage[y].currentTask.taskName);
						hintmp.put("x_activity_id",
								mypage[y].currentTask.taskID + "");
						oe = (String) hmen.get(mypage[y].currentTask.enterpriseID
								+ "");
						hintmp.put("x_enterprise_name", oe);
						hintmp
								.put(
										"x_application_name",
										hmap1
												.get(mypage[y].currentTask.applicationID
														+ ""));
						HashMap in = new HashMap();
						// The task name is URL-encoded for the query string; getURLParamStr() adds
						// the flag, filters and page, and Math.random() makes each link URL
						// distinct.
						String encodedname = HttpUtils
								.urlEncode(mypage[y].currentTask.taskName);
						
						switch (mypage[y].taskType) {
						case 0:
							hintmp.put("x_metric_type", "Infolet");
							in.put(".x_link","Editmetrictypes?"
									+ "x_metric_id="
									+ mypage[y].currentTask.taskID
									+ "&x_metric_name=" + encodedname+"&sysflag=true"
									+ getURLParamStr() + "&random="
									+ String.valueOf(Math.random()));
							break;
						case 1:
							hintmp.put("x_metric_type", "Alert");
							in.put(".x_link","Getalertsdata?Alertname="
									+ encodedname+"&sysflag=true" + getURLParamStr() + "&random="
									+ String.valueOf(Math.random()));
							break;
						}
						// The edit link is attached only when the task's enterprise name equals
						// the session's enterprise name, so tasks of other enterprises show no
						// link.
						if (enterid.equals(oe)) hintmp.put("x_link", in);
						
						// If formatting fails, the raw Date object is stored instead, leaving its
						// rendering to the template.
						try {
							hintmp
									.put(
											"x_next_run_date",
											sdf
													.format(new Date(
															mypage[y].currentTask.scheduledToRun)));
						} catch (Exception e) {
							hintmp
									.put(
											"x_next_run_date",
											new Date(
													mypage[y].currentTask.scheduledToRun));
						}
						hintmp.put("x_frequency",
								mypage[y].currentTask.metricInterval + "");
						
						// Row style follows thread status: -1 gives a faded style plus a
						// page-level suspended message, 0 and 1 get their own styles, and any
						// other value keeps the default dataText7.
						String fontTag = "dataText7";
						switch (mypage[y].threadStatus) {
							case -1:
								m.put("suspended_message", getResource().getString("suspended"));
								fontTag = "fadedTextV";
								break;
							case 0:
								fontTag = "dataText7V";
								break;
							case 1:
								fontTag = "searchTextV";
								break;
						}
						hintmp.put("font_def", fontTag);								
						triggerRowColor(hintmp);
						finalv.add(hintmp);
					}

				}
				HashMap[] hmr = new HashMap[finalv.size()];

				finalv.copyInto(hmr);
				m.put("loop", hmr);

			} catch(Exception e) {
				// Any failure while querying the monitor or building rows abandons the whole list:
				// 'loop' is not set, and the exception is shown through the 'exception' message.
				Logger.error(CLASS_ID, "Exception in processing requests to monitor.", e);
				m.put("err_alert", MessageFormat.format(getResource().getString("exception"), e));
			}

		} else {
			Logger.error(CLASS_ID, "Unable to get ref to monitor object " +
					"Status Monitor", null);
			m.put("err_alert", MessageFormat.format(getResource().getString("connection_err"),
												"Status Monitor"));
		}

		// Called with m so that the filter values are also echoed into the page data in their %
		// form; the scroller then receives urlParam for its own links.
		String urlParam = getURLParamStr(m);
		scroller.apply(m, urlParam);
		
		// A flag of "1" marks the metrics area and any other value the system area; getCancelPage
		// follows the same split.
		if (flag.equals("1")) {
		m.put(".flag", "onFocus=\"this.blur()\"");
		m.put("MTR_MNG", "_on");
		m.put("faded", "Infolets");}
		else{
			m.put("flag","");
			m.put("SYS_MNG", "_on");
			m.put("faded", "System");
		}
		m.put("flager", getStringParameterValue("flag"));
		m.put("helppage","Using_the_Systemi_Console.htm");
		return m;
	}

	/**
	 * Pairs a monitor task with the scheduler index it came from (0 Infolet, 1 Alert) and the
	 * thread status that sets its row style.
	 */
	class ConsoleTask {
		int taskType = 0;

		int threadStatus = 0;

		Tasks currentTask = null;

		ConsoleTask(Tasks t, int type, int status) {
			currentTask = t;
			taskType = type;
			threadStatus = status;
		}
	}
	
	/**
	 * checka, checke, checkn and checkt share one shape, each reading its own search parameter: an
	 * absent or empty value accepts, otherwise the first value, with the user's '*' turned into
	 * '%', must match the whole of i through findin.
	 */
	boolean checka(String i) {
		String[] p = getStringParameterValues("search_namea");
		if (p == null) {
			return true;
		} else if (p[0].equals("")) {
			return true;
		} else {
			String s = p[0].replace('*', '%');
			if (findin(s, i)) {
				return true;
			}
		}
		return false;
	}
	
	boolean checke(String i) {
		String[] p = getStringParameterValues("search_namee");
		if (p == null) {
			return true;
		} else if (p[0].equals("")) {
			return true;
		} else {
			String s = p[0].replace('*', '%');
			if (findin(s, i)) {
				return true;
			}
		}
		return false;
	}
	
	boolean checkn(String i) {
		String[] p = getStringParameterValues("search_namen");
		if (p == null) {
			return true;
		} else if (p[0].equals("")) {
			return true;
		} else {
			String s = p[0].replace('*', '%');
			if (findin(s, i)) {
				return true;
			}
		}
		return false;
	}
	
	boolean checkt(String i) {
		String[] p = getStringParameterValues("search_namet");
		if (p == null) {
			return true;
		} else if (p[0].equals("")) {
			return true;
		} else {
			String s = p[0].replace('*', '%');
			if (findin(s, i)) {
				return true;
			}
		}
		return false;
	}
	
	/*
	 * Case-insensitive match of myst against the pattern sre, where % is a
	 * wildcard; parentheses and $ are replaced in both strings first.
	 */
	boolean findin(String sre, String myst) {

        boolean typ = false;
        // A null value, such as a name missing from the lookup maps, never matches.
        if (myst == null) return false;
        // Upper-casing both sides makes the match case-insensitive.
        sre = sre.toUpperCase();
        myst = myst.toUpperCase();
        // (, ) and $ are swapped for <, > and @ the same way in both strings, so they still
        // compare as literals; for example, the pattern 'Sales(EU)%' becomes 'SALES<EU>%' and
        // matches 'sales(eu) daily', which becomes 'SALES<EU> DAILY'.
        while (sre.indexOf("(") != -1) {
            StringBuffer asb = new StringBuffer();
            asb = new StringBuffer(sre);
            asb.replace(sre.indexOf("("), (sre.indexOf("(")) + 1, "<");
            sre = asb + "";
        }
        while (sre.indexOf(")") != -1) {
            StringBuffer asb = new StringBuffer();
            asb = new StringBuffer(sre);
            asb.replace(sre.indexOf(")"), (sre.indexOf(")")) + 1, ">");
            sre = asb + "";
        }
        while (sre.indexOf("$") != -1) {
            StringBuffer asb = new StringBuffer();
            asb = new StringBuffer(sre);
            asb.replace(sre.indexOf("$"), (sre.indexOf("$")) + 1, "@");
            sre = asb + "";
        }
        while (myst.indexOf("(") != -1) {
            StringBuffer asb = new StringBuffer();
            asb = new StringBuffer(myst);
            asb.replace(myst.indexOf("("), (myst.indexOf("(")) + 1, "<");
            myst = asb + "";
        }
        while (myst.indexOf(")") != -1) {
            StringBuffer asb = new StringBuffer();
            asb = new StringBuffer(myst);
            asb.replace(myst.indexOf(")"), (myst.indexOf(")")) + 1, ">");
            myst = asb + "";
        }
        while (myst.indexOf("$") != -1) {
            StringBuffer asb = new StringBuffer();
            asb = new StringBuffer(myst);
            asb.replace(myst.indexOf("$"), (myst.indexOf("$")) + 1, "@");
            myst = asb + "";
        }
       
        // Each % becomes (.*) and every other regex metacharacter is escaped, so the pattern
        // 'A.B%' becomes 'A\.B(.*)'.
        StringBuffer esb = new StringBuffer();
        for (int k = 0; k < sre.length(); k++) {
            char c = sre.charAt(k);
            if (c == '%') {
                esb.append("(.*)");
            } else {
                if ("\\^$.[]|()?*+{}".indexOf(c) != -1) {
                    esb.append('\\');
                }
                esb.append(c);
            }
        }
        sre = esb + "";

        if ((sre != null) && (myst != null)) {
            // The anchors force a whole-string match: 'AB(.*)' becomes '(^AB(.*)$)', which accepts
            // 'ABC' but not 'XABC'. A pattern the regex library rejects leaves the result false.
            sre = "(^" + sre + "$)";
            try{
            	RE r = new RE(sre);
            	typ = r.match(myst);
            }catch(RESyntaxException e){
            }
        }

		return typ;
	}
	

	HashMap validateFormData() {
		return getSessionData();
	}

	String getTemplateName() {
		return "systemi_console_template.htm";
	}

	String getSubmitPage() {
		return "";
	}

	/**
	 * Returns to the metrics management page when flag is "1", otherwise to company management.
	 */
	String getCancelPage() {
		if(this.getStringParameterValue("flag").equals("1")) return "Managemetricstest";
		else return "Managecompanies";
	}

	/**
	 * Builds the query-string tail from the flag and any search filters, sending filters in '*'
	 * form for URLs, and echoes each filter into m in '%' form for the template; unlike the
	 * no-argument overload, it adds no page.
	 */
	String getURLParamStr(HashMap m) {

		String myurl = "&flag=" + getStringParameterValue("flag");

		String[] pen = getStringParameterValues("search_namea");
		if (pen != null) {
			myurl += "&search_namea=" + pen[0].replace('%', '*');
			m.put("search_namea", pen[0].replace('*', '%'));
		}
		
		pen = getStringParameterValues("search_namee");
		if (pen != null) {
			myurl += "&search_namee=" + pen[0].replace('%', '*');
			m.put("search_namee", pen[0].replace('*', '%'));
		}
		
		pen = getStringParameterValues("search_namen");
		if (pen != null) {
			myurl += "&search_namen=" + pen[0].replace('%', '*');
			m.put("search_namen", pen[0].replace('*', '%'));
		}
		
		pen = getStringParameterValues("search_namet");
		if (pen != null) {
			myurl += "&search_namet=" + pen[0].replace('%', '*');
			m.put("search_namet", pen[0].replace('*', '%'));
		}
		
		return myurl;
	}
	
	/**
	 * Same filters as the overload above but leaves the page data untouched and appends the
	 * current page; used for each row's edit link.
	 */
	String getURLParamStr() {
		
		String myurl = "&flag=" + getStringParameterValue("flag");
		String[] s = (String[]) null;
		s = getStringParameterValues("search_namea");
		if (s != null) {
			myurl += "&search_namea=" + s[0].replace('%', '*');
		}
		s = getStringParameterValues("search_namee");
		if (s != null) {
			myurl += "&search_namee=" + s[0].replace('%', '*');
		}
		s = getStringParameterValues("search_namen");
		if (s != null) {
			myurl += "&search_namen=" + s[0].replace('%', '*');
		}
		s = getStringParameterValues("search_namet");
		if (s != null) {
			myurl += "&search_namet=" + s[0].replace('%', '*');
		}
		myurl += "&page=" + getStringParameterValue("page", "1", 0);
		return myurl;
	}
}
