package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.helper.ColorCondition;
import com.fendatix.systemi.client.servlet.helper.ColumnColorCondition;
import com.fendatix.systemi.client.servlet.helper.ReportswizardBean;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpSession;

public class Reportsmanagecolorconds extends BaseFormProcessor
{
	private static final String CLASS_ID = "Reportsmanagecolorconds";

	public Reportsmanagecolorconds()
	{
		super();
		setPopup(true);
	}

	/**
	 * This method produces the data to be rendered into the ui.
	 * @return HashMap a hash map
	 */
	HashMap producePageData()
	{
		HttpSession session = getSession();

		int reportId = getIntParameterValue("REPORT_ID", -1, 0 /* use defined value */);

		ReportswizardBean wizardBean = (ReportswizardBean)session.getValue("WIZARD_BEAN" + reportId);
		List colorCondsList = wizardBean.getColorCondsList();

		// data for template
		HashMap data = new HashMap();

		// report id
		data.put("REPORT_ID", getStringParameterValue("REPORT_ID", "-1" /* use defined value */, 0));
		// conditions
		if (colorCondsList != null)
		{
			HashMap[] conds = new HashMap[colorCondsList.size()];

			for(int i=0;i<colorCondsList.size(); i++)
			{
				// get condition
				ColorCondition cond = (ColorCondition)colorCondsList.get(i);

				// do not display if deleted
				if (!cond.isDeleted())
				{
					// add
					HashMap map = new HashMap();
					conds[i] = map;

					map.put("INDEX", String.valueOf(i));
					map.put("condition_id", String.valueOf(cond.getConditionId()));
					map.put("condition_name", cond.getConditionName());
					map.put("condition", cond.getCondition());
					// row color
					triggerRowColor(map);
				}
			}

			// add to map
			data.put("COLOR_CONDITIONS", conds);
		}

		// report and metric ids of the wizard
		data.put("x_report_id", String.valueOf(wizardBean.getReportId()));
		data.put("x_metric_id", String.valueOf(wizardBean.getMetricId()));

		return data;
	}

	/**
	 * This method checks for form validity.
	 * The results from this method are directly added to the data map.
	 * @return HashMap a hashmap from implementations
	 */
	HashMap validateFormData()
	{
		HttpSession session = getSession();

		int reportId = getIntParameterValue("REPORT_ID", -1, 0 /* use defined value */);

		// process conditions
		ReportswizardBean wizardBean = (ReportswizardBean)session.getValue("WIZARD_BEAN" + reportId);
		List colorCondsList = wizardBean.getColorCondsList();
		List columnCondsList = wizardBean.getColumnCondsList();

		// get conditions to be deleted
		int[] cond_indices = getIntParameterValues("CONDITION_INDEX", 0 /* no skipping */);

		if (cond_indices != null)
		{
			for(int i=0;i<cond_indices.length;i++)
			{
				// not actually deleted, just marked
				ColorCondition cond = (ColorCondition)colorCondsList.get(cond_indices[i]);
				cond.setDeleted(true);

				// but conditions must be also removed from other lists
				removeConditionFromColumnConds(columnCondsList, cond);
			}

			return null;
		}
		else
			return null;
	}

	/**
	 * This method returns the template name for the page.
	 * @return String the template name as a String
	 */
	String getTemplateName()
	{
		return "myreports_wizard_manage_colorconds_popup.htmp";
	}

	/**
	 * This method returns the submit page name.
	 * @return String the submit page name as a String
	 */
	protected String getSubmitPage()
	{
		return "Submitnclose";
	}

	/**
	 * This method returns the cancel page name.
	 * @return String the cancel page name as a String
	 */
	protected String getCancelPage()
	{
		return "";
	}

	/**
	 * Get the page to which we should redirect in case session has expired
	 * @return String the expired page name as a String
	 */
	String getExpiredPage()
	{
		return "Expiredpopup";
	}

	/*
	 * Column color conditions referencing the condition are marked as deleted too
	 */
	private static void removeConditionFromColumnConds(List columnConds, ColorCondition cond)
	{
		if (columnConds == null)
			return;

		String conditionName = cond.getConditionName();

		// mark matching column conditions as deleted
		for(int i=columnConds.size()-1;i>=0;i--)
		{
			ColumnColorCondition colorCond = (ColumnColorCondition)columnConds.get(i);
			if (conditionName.equals(colorCond.getConditionName()))
				colorCond.setDeleted(true);
		}
	}
}
