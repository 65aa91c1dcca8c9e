/*
 * Chooses a fill colour for chart points from an ordered list of condition/colour rules. The first
 * rule whose CONDITION accepts the y value supplies a 1-based FILL_COLOR index into
 * Dashboardview.legendColors, and that entry is turned into a Color with Color.decode. Both
 * getColor overloads share the rule list passed to the constructor. Each returns null when no rule
 * matches or when any step throws.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.klg.jclass.chart.JCDrawableColorHandler;
import com.fendatix.log.Logger;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;

public class Dashboardchartcustomcolor implements JCDrawableColorHandler {
		final static String CLASS_ID = "Dashboardchartcustomcolor";
		/**
		 * Each element is a HashMap with CONDITION and FILL_COLOR entries. Order matters because
		 * the first match wins. The list is kept by reference, not copied.
		 */
		ArrayList assignedColors = null;
		public Dashboardchartcustomcolor(ArrayList assignedColors) {
			this.assignedColors = assignedColors;
		}

		public Color getColor(double x1, double y1) {
			Color fillColor = null;
			try {
					// A null list, a missing key or a bad entry throws inside the try, so the
					// method logs the error and returns null.
					for( int ic =0; ic < assignedColors.size(); ic++ ) {
						HashMap acObj = (HashMap)assignedColors.get(ic);
						String condStr = acObj.get("CONDITION").toString();
						String colStr = acObj.get("FILL_COLOR").toString();

						
						if( Dashboardchartutil.isValueInRange(y1, condStr, false) ) {
							// FILL_COLOR is 1-based: "3" selects legendColors[2], while "0" gives
							// index -1 and ends in the catch below.
							int bsIndex = Integer.parseInt(colStr)-1;
							String styleClass = Dashboardview.legendColors[bsIndex];
							com.fendatix.log.Logger.debug(CLASS_ID, "colorStr: "+styleClass, null);
							fillColor = Color.decode(styleClass);
							break;
						}
					}

			} catch(Exception e) {
				com.fendatix.log.Logger.error(CLASS_ID, "exception: "+e, e);
			}
			com.fendatix.log.Logger.debug(CLASS_ID, "for y1: "+y1+", fillColor = "+fillColor, null);
			return fillColor;
		}

		public Color getColor(double x1,double y1, double x2,double y2) {
			Color fillColor = null;
			try {
					for( int ic =0; ic < assignedColors.size(); ic++ ) {
						HashMap acObj = (HashMap)assignedColors.get(ic);
						String condStr = acObj.get("CONDITION").toString();
						String colStr = acObj.get("FILL_COLOR").toString();

						
						// A segment gets a rule's colour only if both of its end values pass that
						// rule, and this check passes true as the third argument where the point
						// version passes false.
						if( Dashboardchartutil.isValueInRange(y1, condStr, true) && Dashboardchartutil.isValueInRange(y2, condStr, true) ) {
							int bsIndex = Integer.parseInt(colStr)-1;
							String styleClass = Dashboardview.legendColors[bsIndex];
							com.fendatix.log.Logger.debug(CLASS_ID, "colorStr: "+styleClass, null);
							fillColor = Color.decode(styleClass);
							break;
						}
					}

			} catch(Exception e) {
				com.fendatix.log.Logger.error(CLASS_ID, "exception: "+e, e);
			}
			com.fendatix.log.Logger.debug(CLASS_ID, "for y1: "+y1+", y2: "+y2+", fillColor = "+fillColor, null);
			return fillColor;
		}

}
