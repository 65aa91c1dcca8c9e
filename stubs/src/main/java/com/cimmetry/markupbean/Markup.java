/*
 * Stand-in for a Cimmetry jVue markup layer (what MarkupBean.createMarkup returns): a list of
 * markup entity lines. Not the vendor's code.
 */
package com.cimmetry.markupbean;

import java.util.ArrayList;
import java.util.List;

public class Markup {
	final List<String> entities = new ArrayList<>();

	public void addEntity(String entity) {
		entities.add(entity);
	}

	public List<String> getEntities() {
		return entities;
	}
}
