/*
 * Stand-in for Cimmetry jVue (com.cimmetry.core.Property): a named value or a named list of child
 * properties. Only the members the project's DocViewApplet calls. Not the vendor's code.
 */
package com.cimmetry.core;

import java.util.ArrayList;
import java.util.List;

public class Property {
	private final String name;
	private String value;
	private final List<Property> children = new ArrayList<>();

	public Property(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public Property(String name, Property[] children) {
		this.name = name;
		if (children != null)
			for (Property p : children)
				this.children.add(p);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Property[] getChildren() {
		return children.toArray(new Property[0]);
	}

	public void addChild(Property p) {
		children.add(p);
	}

	/** The children of that name, or null when there is none. */
	public Property[] getChildrenWithName(String childName) {
		List<Property> found = new ArrayList<>();
		for (Property p : children)
			if (p.getName().equals(childName))
				found.add(p);
		return found.isEmpty() ? null : found.toArray(new Property[0]);
	}

	/** The value of the first child of that name, or null. */
	public String getChildValue(String childName) {
		Property[] ps = getChildrenWithName(childName);
		return ps == null ? null : ps[0].getValue();
	}

	public String toString() {
		return children.isEmpty() ? name + "=" + value : name + children;
	}
}
