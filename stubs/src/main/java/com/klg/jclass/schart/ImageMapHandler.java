/*
 * Stand-in for JClass server charts (com.klg.jclass.schart.ImageMapHandler): gives the HTML map
 * areas of the drawn chart, one string a point:
 *   <area shape="rect|poly|circle" coords="..." href="HREF" alt="ALT">
 * (shape first and coords second, as the callers parse them). Points whose href is null are left
 * out. Not the vendor's code.
 */
package com.klg.jclass.schart;

import java.util.ArrayList;
import java.util.List;

public class ImageMapHandler {
	private final JCServerChart chart;

	ImageMapHandler(JCServerChart chart) {
		this.chart = chart;
	}

	public List getTagList(ImageMapRules rules, ImageMapTagRules tagRules) {
		List<String> tags = new ArrayList<>();
		for (JCServerChart.MapArea a : chart.mapAreas(rules == null ? 0 : rules.getMapMethod())) {
			String href = ImageMapTagRules.at(tagRules.hrefs, a.view, a.series, a.point);
			if (href == null)
				continue;
			String alt = ImageMapTagRules.at(tagRules.alts, a.view, a.series, a.point);
			tags.add("<area shape=\"" + a.shape + "\" coords=\"" + a.coords + "\" href=\"" + href + "\""
					+ (alt == null ? "" : " alt=\"" + alt + "\"") + ">");
		}
		return tags;
	}
}
