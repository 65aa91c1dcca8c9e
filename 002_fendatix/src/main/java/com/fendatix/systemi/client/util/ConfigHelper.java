/*
 * Fetches the agent names for a given controller by delegating to the channel utilities.
 */
package com.fendatix.systemi.client.util;

import com.fendatix.systemi.server.channel.Utils;
import com.fendatix.systemi.server.common.Controller;

public class ConfigHelper
{
	public static String[] getAgentNames (Controller controller)
	{
		return Utils.getAgentNames (controller);		
	}
}
