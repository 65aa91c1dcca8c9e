package com.fendatix.systemi.server.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.client.servlet.WebSession;
import com.fendatix.systemi.server.common.TestController;
import com.fendatix.systemi.server.metric.InfoletRunsTest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Push infolets (job 6): the server's "Push Connector" (port 9922) stores what a push form
 * submits for its infolet, as the designer's generated form posts it (multipart) and as a client
 * posts name/value pairs; a submission naming no infolet is refused. The designer's bootstrap
 * (/version_number) gets nothing while the server has no licence files. The document repository
 * (job 16): a form's attachment is kept by the server's "File Doc Repository" and handed out by
 * the portal's, in the same folder; a link with a wrong checksum is refused. An infolet that
 * SI_DOC_REPOSITORIES gives the "Documentum Doc Repository" keeps its documents in the docbase (on
 * the DFC stand-in), from where the portal hands them out.
 */
public class PushConnectorTest {

    private static WebSession b;
    private static int status;
    private static String body;
    private static String location;

    /** The stand-in's data folder, with the docbase "fendatix" of the configs (user dmadmin). */
    private static final java.io.File DFC = new java.io.File("target/dfc-data");

    @BeforeClass
    public static void modules() throws Exception {
        java.io.File docbase = new java.io.File(DFC, "fendatix");
        docbase.mkdirs();
        java.nio.file.Files.write(new java.io.File(docbase, "users.properties").toPath(), "dmadmin=dmadmin\n".getBytes("ISO-8859-1"));
        System.setProperty("dfc.data.dir", DFC.getAbsolutePath());
        TestController.startHosts();
        TestController.startModule(TestController.SERVER_CONFIG, "-Ddfc.data.dir=" + DFC.getAbsolutePath());
        b = WebSession.signOn();
    }

    private static void send(String path, String contentType, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9922" + path).openConnection();
        c.setInstanceFollowRedirects(false);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("ISO-8859-1"));
            }
        }
        status = c.getResponseCode();
        location = c.getHeaderField("Location");
        InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null)
            in.transferTo(buf);
        body = buf.toString("ISO-8859-1");
    }

    /** A multipart/form-data body of the fields (name, value, ...). */
    private static String multipart(String boundary, String... fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2)
            sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fields[i])
                .append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
        return sb.append("--").append(boundary).append("--\r\n").toString();
    }

    @Test(timeout = 120000)
    public void formSubmissionsAreStored() throws Exception {
        String id = InfoletRunsTest.infolet(b, "Incident report", "0", "select 'x' subject, 1 severity from dual", "3");

        send("/infolet_stream", "multipart/form-data; boundary=----form", multipart("----form", "#!id", id, "#!originator", "1",
            "xx_connector_value", "yes", "SUBJECT", "Leak in hall 2", "SEVERITY", "3"));
        assertEquals(body, 200, status);
        send("/infolet_stream", "application/x-www-form-urlencoded",
            "%23%21id=" + id + "&%23%21originator=1&xx_connector_value=yes&SUBJECT=Broken+door&SEVERITY=1");
        assertEquals(body, 200, status);
        assertEquals("3", WebSession.queryOne("SELECT SEVERITY FROM SI_" + id + "_T WHERE SUBJECT = ?", "Leak in hall 2"));
        assertEquals("1", WebSession.queryOne("SELECT SEVERITY FROM SI_" + id + "_T WHERE SUBJECT = ?", "Broken door"));

        // no infolet named: nothing is stored
        send("/infolet_stream", "application/x-www-form-urlencoded", "%23%21originator=1&SUBJECT=Nowhere&SEVERITY=2");
        assertTrue(body, body.contains("NO_INFOLET_ID"));
        assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM SI_" + id + "_T WHERE METRIC_ID = ?", id));
    }

    @Test(timeout = 120000)
    public void submissionRedirectsOnlyToThePortal() throws Exception {
        String id = InfoletRunsTest.infolet(b, "Visit report", "0", "select 'x' subject, 1 severity from dual", "3");
        String form = "%23%21id=" + id + "&%23%21originator=1&xx_connector_value=yes&SEVERITY=1&%23%21redirect-ok=";

        // the portal's status page (SERVLET_URL), as the portal's push forms name it
        send("/infolet_stream", "application/x-www-form-urlencoded", form + "http%3A%2F%2F127.0.0.1%3A8080%2Ffendatix%2Fservlet%2FPushinfoletstatus%3Fmsg%3D"
            + "&SUBJECT=Hall+1");
        assertEquals(body, 302, status);
        assertTrue(location, location.startsWith("http://127.0.0.1:8080/fendatix/servlet/Pushinfoletstatus?msg=Ok"));
        // a page of another host: stored, answered without a redirect
        send("/infolet_stream", "application/x-www-form-urlencoded", form + "http%3A%2F%2Fexample.com%2FPushinfoletstatus%3Fmsg%3D&SUBJECT=Hall+2");
        assertEquals(body, 200, status);
        assertEquals(null, location);
        assertEquals("1", WebSession.queryOne("SELECT SEVERITY FROM SI_" + id + "_T WHERE SUBJECT = ?", "Hall 2"));
    }

    /** A result document uploaded as the file part of a standard multipart form (Connector.java). */
    @Test(timeout = 120000)
    public void xmlDocumentUploadIsStored() throws Exception {
        String id = InfoletRunsTest.infolet(b, "Gate report", "0", "select 'x' subject, 1 severity from dual", "3");
        String xml = "<?xml version=\"1.0\"?><METRIC ID=\"" + id + "\" SOURCE=\"1\"><RESULT RUN_DATE=\"2026-01-05 10:00:00\">\n<META>"
            + "<FIELD NAME=\"SUBJECT\" TYPE=\"STRING\" ORDER=\"1\"/><FIELD NAME=\"SEVERITY\" TYPE=\"NUMBER\" ORDER=\"2\"/></META>\n"
            + "<ROWDATA ORDER=\"1\" GROUP=\"0\">Gate+4+jammed;2;</ROWDATA></RESULT></METRIC>";
        send("/xml_infolet", "multipart/form-data; boundary=----form", "------form\r\nContent-Disposition: form-data; name=\"xmldata\";"
            + " filename=\"metric.xml\"\r\nContent-Type: text/xml\r\n\r\n" + xml + "\r\n------form--\r\n");
        assertEquals(body, 200, status);
        assertEquals("2", WebSession.queryOne("SELECT SEVERITY FROM SI_" + id + "_T WHERE SUBJECT = ?", "Gate 4 jammed"));
    }

    @Test(timeout = 60000)
    public void designerBootstrapGetsNothingWithoutLicence() throws Exception {
        // the answer has no status line (the designer reads its body as it comes)
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", 9922)) {
            s.getOutputStream().write("GET /version_number HTTP/1.0\r\n\r\n".getBytes("ISO-8859-1"));
            assertEquals("", new String(s.getInputStream().readAllBytes(), "ISO-8859-1").trim());
        }
    }

    /** A push form with a subject and an attached text file: its stored attachment value. */
    private static String submitWithAttachment(String id, String subject, String file) throws Exception {
        send("/infolet_stream", "multipart/form-data; boundary=----form", "------form\r\nContent-Disposition: form-data; name=\"#!id\"\r\n\r\n" + id
            + "\r\n------form\r\nContent-Disposition: form-data; name=\"#!originator\"\r\n\r\n1\r\n------form\r\nContent-Disposition: form-data;"
            + " name=\"xx_connector_value\"\r\n\r\nyes\r\n------form\r\nContent-Disposition: form-data; name=\"SUBJECT\"\r\n\r\n" + subject + "\r\n"
            + "------form\r\nContent-Disposition: form-data; name=\"DOCUMENT\"; filename=\"inspection.txt\"\r\nContent-Type: text/plain\r\n\r\n"
            + file + "\r\n------form--\r\n");
        assertEquals(body, 200, status);
        return WebSession.queryOne("SELECT DOCUMENT FROM SI_" + id + "_T WHERE SUBJECT = ?", subject);
    }

    @Test(timeout = 120000)
    public void attachmentIsKeptAndDownloadedInThePortal() throws Exception {
        String id = InfoletRunsTest.infolet(b, "Inspection", "0", "select 'x' subject, 'x' document from dual", "3", 2);
        String file = "Inspection of hall 2: no damage.";
        String stored = submitWithAttachment(id, "Hall 2", file);
        assertTrue(stored, stored.startsWith("inspection.txt#ms_attach_delimiter#"));
        b.get("Newdownloadsingle?db_value=" + java.net.URLEncoder.encode(stored, "ISO-8859-1"));
        assertEquals(200, b.status);
        assertEquals(file, b.body);

        // a link whose checksum does not match the document is refused
        String tampered = stored.substring(0, stored.indexOf('?') + 1) + "1";
        b.get("Newdownloadsingle?db_value=" + java.net.URLEncoder.encode(tampered, "ISO-8859-1"));
        WebSession.contains(b.body, "The document inspection.txt cannot be opened.");
    }

    /** An infolet whose documents go to the Documentum repository (the stand-in docbase). */
    @Test(timeout = 120000)
    public void attachmentGoesToTheDocbaseOfItsInfolet() throws Exception {
        String id = InfoletRunsTest.infolet(b, "Audit", "0", "select 'x' subject, 'x' document from dual", "3", 2);
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(TestController.DBURL, "sa", "")) {
            // the repository an administrator names for the infolet
            c.createStatement().executeUpdate("INSERT INTO SI_DOC_REPOSITORIES (INFOLET_ID, REPOSITORY_NAME, AUTH_NEEDED, DOCBASE)"
                + " VALUES (" + id + ", 'Documentum Doc Repository', 'false', 'fendatix')");
        }
        String file = "Audit of hall 3.";
        String stored = submitWithAttachment(id, "Hall 3", file);
        String object = stored.substring(stored.indexOf("#ms_attach_delimiter#") + 21, stored.indexOf('?'));
        assertTrue(new java.io.File(DFC, "fendatix/objects/" + object + "/content.bin").isFile());
        b.get("Newdownloadsingle?callsp=yes&source_id=" + id + "&db_value=" + java.net.URLEncoder.encode(stored, "ISO-8859-1"));
        assertEquals(200, b.status);
        assertEquals(file, b.body);
    }
}
