package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;

import org.junit.Test;

/**
 * Row 29, tasks: the task manager (Managetasks), the user's task list (Managemytasks, its open and
 * closed views) and the task pick pop-up (Gettaskpopup) show the enterprise's tasks; a task that
 * the user does not hold is refused on its edit page (Editmytasks). No page or procedure of the
 * code makes a task, so the lists are empty here.
 */
public class ManagetasksTest {

	@Test
	public void taskPagesShowTheTasks() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Managetasks?search1=Audit"), "<h2>Tasks of SYSTEMI</h2>", "name=\"search1\" value=\"Audit\"");
		WebSession.contains(b.page("Managemytasks?radiobutton=1"), "<h2>My tasks</h2>", "name=\"radiobutton\" value=\"1\" checked");
		WebSession.contains(b.page("Gettaskpopup?search_name=Audit"), "name=\"search_name\" value=\"Audit\"");
		WebSession.contains(b.page("Editmytasks?x_task_id=1&x_task_instance_id=1"), "No data is available");
	}
}
