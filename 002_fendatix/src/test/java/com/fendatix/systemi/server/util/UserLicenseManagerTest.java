package com.fendatix.systemi.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;

import org.junit.Test;

/**
 * The licence's user limit: the "User License Manager" of the server config compares the users in
 * SI_USERS with the licensed MAX_USERS; reaching the limit counts as full.
 */
public class UserLicenseManagerTest {

    @Test
    public void usersAreCountedAgainstTheLicensedLimit() throws Exception {
        TestController.startServer();
        UserLicenseManager manager = (UserLicenseManager) Controller.getComponent("User License Manager");
        int users = manager.userCount();
        assertEquals(Integer.parseInt(TestController.licensedProperties().getProperty("MAX_USERS")), manager.maxUsers());
        assertTrue(users > 0 && users < manager.maxUsers());
        assertFalse(manager.licenseAtMax());

        String max = Controller.getProperty("MAX_USERS");
        Controller.getProperties().setProperty("MAX_USERS", String.valueOf(users));
        try {
            assertTrue(manager.licenseAtMax());
        } finally {
            Controller.getProperties().setProperty("MAX_USERS", max);
        }
    }
}
