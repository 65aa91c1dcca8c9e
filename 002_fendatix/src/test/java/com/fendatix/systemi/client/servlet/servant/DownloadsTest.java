package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;

import org.junit.Test;

/**
 * Row 56, downloads: the installers pop-up, the attachments pop-up of a form entry with each file's
 * link, and a file that is not in the storage is refused.
 */
public class DownloadsTest {

	@Test
	public void installersAttachmentsAndARefusedFile() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Downloadinstallers"), "<a href=\"/si_installers/pf/pf.exe\">The ProcessFlow Designer</a>",
			"The messenger client");
		WebSession.contains(b.page("Downloadmultpop?db_value=manual.pdf,1,docs,drawing.pdf,1,docs&source_id=100&column_seq=1&instance_id=5"
			+ "&process_id=7"), "Newdownloadsingle?db_value=manual.pdf%2C1%2Cdocs&callsp=no&source_id=100", ">drawing.pdf</a>");
		WebSession.contains(b.page("Downloadsingle?db_value=docs,manual.pdf,1"), "cannot be opened.");
	}
}
