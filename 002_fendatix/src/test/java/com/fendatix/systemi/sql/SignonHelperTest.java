/*
 * Signs on the seeded SYSTEMI user against the database that TestController starts once for the
 * class. Each test counts rows in SI_USER_LOGIN_AUDIT before and after the attempt, which shows
 * that the attempt was audited. Each test borrows a pooled connection and returns it in finally. A
 * refusal arrives as a SignonException whose error code gives the cause: -3 for a wrong password
 * and -1 for an unknown enterprise.
 */
package com.fendatix.systemi.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;

import java.sql.Connection;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sign-on of the seeded SYSTEMI user on the H2 database built from the shipped resources. */
public class SignonHelperTest {

    @BeforeClass
    public static void start() throws Exception {
        TestController.start();
    }

    /**
     * Counts the audit rows of user id 1 with the given record type. The tests compare counts
     * before and after, so rows left by earlier tests do not matter.
     */
    private static int audits(Connection conn, int recordType) {
        return SQLHelper.executeQuery(conn, "SELECT COUNT(*) FROM SI_USER_LOGIN_AUDIT WHERE USER_ID = 1 AND RECORD_TYPE = "
            + recordType, 1);
    }

    @Test
    public void seededUserSignsOnAndIsAudited() throws Exception {
        Connection conn = Controller.getConnectionPool().getConnection("SignonHelperTest");
        try {
            int before = audits(conn, SignonHelper.USER_LOGIN);
            // A clone, so that allowing multiple logins here leaves the shared Controller
            // properties unchanged for the other tests.
            Properties props = (Properties)Controller.getProperties().clone();
            props.setProperty("MULTIPLE_LOGIN", "yes");
            // A successful sign-on returns 1 and adds one USER_LOGIN audit row.
            assertEquals(1, SignonHelper.signon(conn, "SYSTEMI", "SYSTEMI", "systemi", "127.0.0.1", "junit", null, props));
            assertEquals(before + 1, audits(conn, SignonHelper.USER_LOGIN));
        } finally {
            Controller.getConnectionPool().returnConnection(conn);
        }
    }

    @Test
    public void wrongPasswordIsRefusedAndAuditedAsFailed() throws Exception {
        Connection conn = Controller.getConnectionPool().getConnection("SignonHelperTest");
        try {
            int before = audits(conn, SignonHelper.USER_LOGIN_FAILED);
            try {
                SignonHelper.signon(conn, "SYSTEMI", "SYSTEMI", "wrong", "127.0.0.1", "junit", null,
                    Controller.getProperties());
                fail("signed on with a wrong password");
            } catch (SignonException e) {
                // -3 is the error code for a known user with a wrong password, and the failed
                // attempt is still audited.
                assertEquals(-3, e.getErrorCode());
            }
            assertEquals(before + 1, audits(conn, SignonHelper.USER_LOGIN_FAILED));
        } finally {
            Controller.getConnectionPool().returnConnection(conn);
        }
    }

    @Test
    public void unknownEnterpriseIsRefused() throws Exception {
        Connection conn = Controller.getConnectionPool().getConnection("SignonHelperTest");
        try {
            SignonHelper.signon(conn, "SYSTEMI", "NO SUCH", "systemi", "127.0.0.1", "junit", null, Controller.getProperties());
            fail("signed on in an unknown enterprise");
        } catch (SignonException e) {
            // An enterprise name that does not exist is refused with -1 before the password
            // matters.
            assertEquals(-1, e.getErrorCode());
        } finally {
            Controller.getConnectionPool().returnConnection(conn);
        }
    }
}
