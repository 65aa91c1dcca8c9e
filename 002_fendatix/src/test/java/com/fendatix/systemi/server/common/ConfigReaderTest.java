/*
 * Tests how ConfigReader, used as a SAX handler, treats a module configuration that carries no
 * signature, and how it keeps its components. The read helper parses an unsigned MODULE document
 * with LICENSEE and EXPIRATION properties and one component. The first test expects signed system
 * properties dropped, RESOURCEROOT kept and no components. The second adds components straight to
 * the reader's list to show that two sharing an ORDER value are both returned.
 */
package com.fendatix.systemi.server.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.SAXParserFactory;
import org.junit.Test;

/** The licence check: signed system properties count only under a valid signature. */
public class ConfigReaderTest {

    private static ConfigReader read() throws Exception {
        String xml = "<MODULE NAME='Test' INDEX='1'><SYSTEM><PROPERTIES>"
            + "<PROPERTY NAME='RESOURCEROOT'>/res</PROPERTY>"
            + "<PROPERTY NAME='DEFAULT_SERVANT'>Userlogin</PROPERTY>"
            + "<PROPERTY NAME='LICENSEE'>Nobody</PROPERTY>"
            + "<PROPERTY NAME='EXPIRATION'>Fri, 31 Dec 2099 00:00:00 GMT</PROPERTY>"
            + "<PROPERTY NAME='DBURL'>jdbc:h2:mem:x</PROPERTY>"
            + "</PROPERTIES></SYSTEM><COMPONENTS><DISTRIBUTED>"
            + "<COMPONENT NAME='Pool' ORDER='1' CLASS='x.Pool'><PROPERTIES/></COMPONENT>"
            + "</DISTRIBUTED></COMPONENTS></MODULE>";
        ConfigReader reader = new ConfigReader();
        // ISO-8859-1 bytes parsed with the reader itself as handler; the document holds no
        // signature element.
        SAXParserFactory.newInstance().newSAXParser().parse(
            new ByteArrayInputStream(xml.getBytes(StandardCharsets.ISO_8859_1)), reader);
        return reader;
    }

    @Test
    public void unsignedConfigurationIsRefused() throws Exception {
        ConfigReader reader = read();
        assertNull(reader.getSystemProperties().getProperty("DBURL"));
        assertNull(reader.getSystemProperties().getProperty("DEFAULT_SERVANT"));
        // RESOURCEROOT survives, so only some properties are withheld when there is no valid
        // signature.
        assertEquals("/res", reader.getSystemProperties().getProperty("RESOURCEROOT"));
        assertTrue(reader.getComponents().isEmpty());
    }

    @Test
    public void componentsWithTheSameOrderAreAllKept() {
        ConfigReader reader = new ConfigReader();
        // Both use ORDER "10"; getComponents must keep them as two entries.
        reader.components.add(new ComponentDescriptor(false, "Mail Server", "10", "x.Mail", "1", null, null));
        reader.components.add(new ComponentDescriptor(false, "Problem Reporter", "10", "x.Reporter", "1", null, null));
        assertEquals(2, reader.getComponents().size());
    }
}
