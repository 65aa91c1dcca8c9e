/*
 * Fixed-size ring keeping the latest buffer.length objects; add advances head before writing, and
 * getObject(n) reads n steps back from the newest.
 */
package com.fendatix.systemi.util;

/**
* CycledBuffer - a simple circular buffer implementation with cycling feature
*
*/

public class CycledBuffer {
	Object[] buffer;
	int head;
	
	protected CycledBuffer(int size) {
		buffer = new Object[size];
	}
	
	protected void add(Object object) {
		head = (head + 1)%buffer.length;
		buffer[head] = object;
	}
	
	protected Object getObject(int cycle) {
		if (cycle < 0) 
			return null;
		
		cycle = cycle % buffer.length;
		int cycledIndex = head - cycle;
		
		// With size 4, head 1 and cycle 3, the index is -2 + 4 = 2.
		if (cycledIndex < 0)
			cycledIndex += buffer.length; 
		
		return buffer[cycledIndex];
	}
	
	public int getSize() {
		return buffer.length;
	}	
}
