package com.fendatix.systemi.client.servlet.servant;

import static org.junit.Assert.assertEquals;

import com.fendatix.systemi.client.servlet.WebSession;
import com.fendatix.systemi.server.common.TestController;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.Test;

/**
 * Row 56, downloads: the installers pop-up, the attachments pop-up of a form entry with each file's
 * link, the files of an entry of the older repository (its attachment value "name,stored name,folder"
 * for several files, "folder,stored name,name" for one, as migrated entries hold them), and a file
 * that is not in the storage is refused.
 */
public class DownloadsTest {

	@Test
	public void installersAttachmentsAndARefusedFile() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Downloadinstallers"), "<a href=\"/si_installers/pf/pf.exe\">The ProcessFlow Designer</a>",
			"The messenger client");
		WebSession.contains(b.page("Downloadmultpop?db_value=manual.pdf,1,docs,drawing.pdf,1,docs&source_id=100&column_seq=1&instance_id=5"
			+ "&process_id=7"), "Newdownloadsingle?db_value=docs%2C1%2Cmanual.pdf&callsp=no&source_id=100", ">drawing.pdf</a>");
		WebSession.contains(b.page("Downloadsingle?db_value=docs,manual.pdf,1"), "cannot be opened.");

		// the files of the older repository, in a folder of the storage
		new File("attachments/docs").mkdirs();
		for (String[] f : new String[][] { { "m1.txt", "Manual, issue 1." }, { "d1.txt", "Drawing, issue 1." } }) {
			FileOutputStream out = new FileOutputStream("attachments/docs/" + f[0]);
			out.write(f[1].getBytes("ISO-8859-1"));
			out.close();
		}
		assertEquals("Manual, issue 1.", b.page("Downloadsingle?db_value=docs,m1.txt,manual.txt"));
		// the pop-up's link of the second file of an entry, its folder a number of the repository
		new File("attachments/37").mkdirs();
		FileOutputStream out = new FileOutputStream("attachments/37/d2.txt");
		out.write("Drawing, issue 2.".getBytes("ISO-8859-1"));
		out.close();
		b.page("Downloadmultpop?db_value=manual.txt,m2.txt,37,drawing.txt,d2.txt,37&source_id=100&column_seq=1&instance_id=5&process_id=7");
		assertEquals("Drawing, issue 2.", b.page(b.body.replaceAll("(?s).*href=\"(Newdownloadsingle[^\"]*)\">drawing.txt<.*", "$1").replace("&amp;", "&")));
		String manuals = b.pushForm("Manuals", "Title:1:N", "Manual:8:N");
		String column = WebSession.queryOne("SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID = ? AND COLUMN_SEQUENCE = 2", manuals);
		Connection cn = DriverManager.getConnection(TestController.DBURL, "sa", "");
		try {
			PreparedStatement s = cn.prepareStatement("INSERT INTO SI_" + manuals + "_T (INSTANCE_ID, " + column + ") VALUES (5, ?)");
			s.setString(1, "manual.txt,m1.txt,docs,drawing.txt,d1.txt,docs");
			s.executeUpdate();
		} finally {
			cn.close();
		}
		assertEquals("Drawing, issue 1.", b.page("Downloadmultiple?source_id=" + manuals + "&column_seq=2&instance_id=5&count=2"));
		// a file number past the entry's files: the error page, not a failed request
		WebSession.contains(b.page("Downloadmultiple?source_id=" + manuals + "&column_seq=2&instance_id=5&count=3"), "cannot be opened.");
	}
}
