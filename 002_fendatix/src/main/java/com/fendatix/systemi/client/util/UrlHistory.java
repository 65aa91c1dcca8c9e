/*
 * Keeps recent PageInfo entries in a fixed-size CycledBuffer; adding ignores null, and get casts
 * the stored object back.
 */
package com.fendatix.systemi.client.util;

import com.fendatix.systemi.util.CycledBuffer;

import java.io.Serializable;

public class UrlHistory extends CycledBuffer implements Serializable  {

	public UrlHistory(int size) {
		super(size);
	}

	
	public synchronized void add(PageInfo pi) {
		if(pi!=null) this.add((Object)pi);
	} 
	
	/**
	 * @param index < size
	 */	
	public synchronized PageInfo get(int index) {
		return (PageInfo) getObject(index);
	}
	
}
