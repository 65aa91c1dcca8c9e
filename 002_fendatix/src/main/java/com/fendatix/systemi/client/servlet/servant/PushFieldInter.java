/*
 * Declares the steps that push form field types implement, from gathering input sources to writing
 * into the template.
 */
package com.fendatix.systemi.client.servlet.servant;

public interface PushFieldInter {
	public void getInputSources();
	public void determineSubType();
	public void fillStandard();
	public void fillSpecific();
	public void writeToTemplate();
}
