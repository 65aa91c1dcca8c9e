package com.fendatix.systemi.server.ejb;

import static org.junit.Assert.assertEquals;

import java.util.Collection;

import javax.ejb.embeddable.EJBContainer;

import org.junit.BeforeClass;
import org.junit.Test;

public class InfoletSchedulingTest {

    private static EJBContainer container;

    @BeforeClass
    public static void start() throws Exception {
        container = TestEjbContainer.start("portal/config.xml");
    }

    @Test
    public void finder() throws Exception {
        InfoletHomeLocal home = (InfoletHomeLocal) container.getContext().lookup("java:global/002_fendatix/Infolet!com.fendatix.systemi.server.ejb.InfoletHomeLocal");
        Collection c = home.findAllInfolets();
        assertEquals(0, c.size());
    }
}
