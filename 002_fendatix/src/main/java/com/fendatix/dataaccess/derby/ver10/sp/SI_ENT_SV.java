package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Java version of the SI_ENT_SV package procedures: enterprises, the relationships between
 * enterprises and the infolets they share, and the archiving of infolet results.
 */
public class SI_ENT_SV {

    /**
     * Creates (id 0) or updates an enterprise. Both forms start with 1 enterprise id IN OUT, 2
     * name, 3 domain name, 4 port, 5 host, 6 database name, 7 database version, 8 database type, 9
     * connection model, 10 LDAP server, 11 LDAP port, 12 LDAP root password, 13 workers, 14 logo
     * URL, 15 archive interval, 16 archive interval type. The short form (26) goes on with start
     * date, end date, created by, last updated by, comments, xml, mail host, mail user, error code,
     * error message; the long form (51) with the password and signature rules, dates, mail, locale
     * and LDAP settings of the edit page. A name is unique.
     */
    public static class process_enterprise extends TableProcedure {
        protected void run() throws SQLException {
            Long id = id(1);
            String name = str(2);
            if (name == null)
                throw failure("Enterprise name is missing");
            if (exists("SELECT 1 FROM SI_ENT WHERE UPPER(ENTERPRISE_NAME) = UPPER(?) AND ENTERPRISE_ID <> ?", name, id == null ? new Long(-1) : id))
                throw failure("Enterprise " + name + " already exists");
            String columns = "ENTERPRISE_ID, ENTERPRISE_NAME, DOMAIN_NAME, PORT, SYSTEMI_HOST_NAME, SYSTEMI_DB_NAME, SYSTEMI_DB_VERSION,"
                + " SYSTEMI_DB_TYPE, CONNECTION_MODEL, LDAP_SERVER, LDAP_SERVER_PORT, LDAP_ROOT_PASSWD, NUM_OF_WORKERS, ENTERPRISE_LOGO_URL,"
                + " ARCHIVE_PERIOD_INTERVAL, ARCHIVE_PERIOD_INTERVAL_TYPE, START_DATE, END_DATE, COMMENTS, MAIL_HOST_NAME, MAIL_USER_NAME";
            boolean full = count() >= 51;
            int d = full ? 24 : 17;
            Object[] values = { id, name, str(3), num(4), str(5), str(6), str(7), str(8), str(9), str(10), str(11), str(12), num(13),
                str(14), num(15), str(16), date(d) != null ? date(d) : now(), date(d + 1), str(d + 4), str(d + 6), str(d + 7) };
            if (full) {
                columns += ", PASSWORD_EXPIRATION_DAYS, SIGNATURE_EXPIRATION_DAYS, ALLOWED_FAILED_LOGIN_ATTEMPTS, ALLOWED_FAILED_SIG_ATTEMPTS,"
                    + " PASSWORD_REUSABLE, ELECTRONIC_SIGNATURE_REUSABLE, DISABLE_REASSIGNMENT, LOCALE_ID, OVERRIDE_LOCALE, PASSWORD_SIG_MATCH,"
                    + " FAILED_PWD_REPEAT_INT, FAILED_PWD_REPEAT_INT_UNIT, SECURITY_ALERT_EMAIL_ID, PWD_NONCHANGEABLE_INT,"
                    + " PWD_NONCHANGEABLE_INT_UNIT, INACTIVITY_PERIOD_INT_DAYS, VALIDATE_MYPROFILE_WITH_PWD, ENFORCE_MYPROFILE_PWD_LOCKOUT,"
                    + " LDAP_ROOT_ACNT, LDAP_PROV_CLASS, AD_LOGIN_PREFX, LDAP_SSL_FLAG, LDAP_PASSWORD_AS_SIG";
                values = SI_USER_SV.concat(values, num(17), num(18), num(19), num(20), str(21), str(22), str(23), str(34), str(35), str(36),
                    num(37), str(38), str(39), num(40), str(41), num(42), str(43), str(44), str(45), str(46), str(47), str(48), str(49));
            }
            save(id == null ? 'I' : 'U', "SI_ENT", "SI_ENT_S", 1, columns, values);
        }
    }

    /**
     * Creates (id 0) or updates the relationship of a source enterprise to a destination
     * enterprise (by their names): 1 relationship id IN OUT, 2 source name, 3 destination name, 4
     * start date, 5 end date, created by, last updated by, 8 comments, xml, error code, error
     * message.
     */
    public static class process_ent_relation extends TableProcedure {
        protected void run() throws SQLException {
            Long id = id(1);
            long source = enterpriseId(conn, str(2));
            enterpriseId(conn, str(3));
            Object[] values = { id, new Long(source), str(2), str(3), date(4) != null ? date(4) : now(), date(5), str(8) };
            String columns = "RELATIONSHIP_ID, SOURCE_ENTERPRISE_ID, SOURCE_ENTERPRISE_NAME, DESC_ENTERPRISE_NAME, START_DATE, END_DATE, COMMENTS";
            save(id == null ? 'I' : 'U', "SI_ENT_RELATIONS", "SI_ENT_RELATIONS_S", 1, columns, values);
        }
    }

    /**
     * Shares (mode INSERT) an infolet of the source enterprise through a relationship, or stops
     * sharing it (DELETE): 1 mode, 2 relationship id, 3 source infolet id, 4 start date, 5 end
     * date, 6 created by, last updated by, 8 comments, xml, error code, error message.
     */
    public static class process_relation_details extends TableProcedure {
        protected void run() throws SQLException {
            exec("DELETE FROM SI_ENT_RELATION_DETAILS WHERE RELATIONSHIP_ID = ? AND SOURCE_METRIC_ID = ?", num(2), num(3));
            if (mode(1) != 'D')
                write('I', "SI_ENT_RELATION_DETAILS", 0, "RELATIONSHIP_ID, SOURCE_METRIC_ID, START_DATE, END_DATE, CREATED_BY, CREATION_DATE,"
                    + " COMMENTS", num(2), num(3), date(4) != null ? date(4) : now(), date(5), num(6), now(), str(8));
        }
    }

    /**
     * The infolets chosen for archiving, with their result tables: those that keep an archive (flag Y) and are
     * ready (their result tables exist), of 3 enterprise id, 4 application id, 5 infolet group id, 6 infolet category, 7 infolet name (0,
     * null and, as the archive page sends "All", a negative id match all). Each comes with the date before which
     * its results are archived: 1 period ago in the unit 2 (ARCHIVE_DISP_IN_TYPE: 1 hours, 2 days, 3 weeks, 4
     * months), or, when no period is given (negative), the infolet's own archive period.
     */
    static List<Object[]> archived(TableProcedure p) throws SQLException {
        List<Object[]> infolets = p.rows("SELECT M.RESULT_TABLE_NAME, M.ARCHIVE_PERIOD_INTERVAL, M.ARCHIVE_PERIOD_INTERVAL_TYPE FROM SI_METRICS M"
            + " WHERE M.ARCHIVE_FLAG = 'Y' AND M.METRIC_READY_FLAG = 'Y' AND (?1 IS NULL OR M.ENTERPRISE_ID = ?1)"
            + " AND (?2 IS NULL OR M.APPLICATION_ID = ?2) AND (?3 IS NULL OR M.METRIC_ID IN (SELECT D.METRIC_ID FROM SI_METRIC_GROUP_DETAILS D"
            + " WHERE D.METRIC_GROUP_ID = ?3)) AND (?4 IS NULL OR M.METRIC_CATEGORY = ?4) AND (?5 IS NULL OR M.METRIC_NAME = ?5)",
            all(p, 3), all(p, 4), all(p, 5), all(p, 6), p.str(7));
        boolean own = p.num(1) == null || p.num(1).longValue() < 0 || p.num(2) == null || p.num(2).longValue() < 0;
        for (Iterator<Object[]> i = infolets.iterator(); i.hasNext();) {
            Object[] m = i.next();
            if (own && (m[1] == null || m[2] == null)) {
                i.remove();
                continue;
            }
            long period = own ? TableProcedure.num(m[1]) : p.num(1).longValue();
            long unit = own ? TableProcedure.num(m[2]) : p.num(2).longValue();
            Calendar cutoff = Calendar.getInstance();
            cutoff.add(unit == 1 ? Calendar.HOUR : unit == 3 ? Calendar.WEEK_OF_YEAR : unit == 4 ? Calendar.MONTH : Calendar.DATE, (int)-period);
            m[1] = new Timestamp(cutoff.getTimeInMillis());
        }
        return infolets;
    }

    /** Parameter i, null for null, 0 and a negative number ("All"). */
    private static Long all(TableProcedure p, int i) throws SQLException {
        return p.num(i) == null || p.num(i).longValue() <= 0 ? null : p.num(i);
    }

    /**
     * Counts the results to archive (see archived; 7 parameters) and opens an archive progress
     * for them (committed): 8 progress id OUT, 9 count OUT, 10 error code, 11 error message.
     */
    public static class calculate_archive_totals extends TableProcedure {
        protected void run() throws SQLException {
            long total = 0;
            for (Object[] m : archived(this))
                total += num(one("SELECT COUNT(*) FROM " + m[0] + " WHERE METRIC_COMPLETED_DATE < ?", m[1]));
            long progress = nextVal(conn, "SI_METRIC_ARCHIVE_PROGRESS_S");
            write('I', "SI_METRIC_ARCHIVE_PROGRESS", 1, "PROGRESS_ID, CURRENT_COUNT, TOTAL_COUNT", new Long(progress), new Long(0), new Long(total));
            cs.setLong(8, progress);
            cs.setLong(9, total);
            conn.commit(); // the progress page reads the progress on a connection of its own
        }
    }

    /**
     * Archives the results (see archived; 8 tablespace, 9 progress id, 10 error code, 11 error
     * message): they move from each result table into its archive table (the result table's name
     * with _ARCH; H2 knows no tablespaces), and the progress counts them; its callers do not commit, it commits
     * each table's move.
     */
    public static class execute_archive extends TableProcedure {
        protected void run() throws SQLException {
            for (Object[] m : archived(this)) {
                exec("CREATE TABLE IF NOT EXISTS " + m[0] + "_ARCH AS SELECT * FROM " + m[0] + " WHERE 1 = 0");
                exec("INSERT INTO " + m[0] + "_ARCH SELECT * FROM " + m[0] + " WHERE METRIC_COMPLETED_DATE < ?", m[1]);
                int archived = exec("DELETE FROM " + m[0] + " WHERE METRIC_COMPLETED_DATE < ?", m[1]);
                exec("UPDATE SI_METRIC_ARCHIVE_PROGRESS SET CURRENT_COUNT = NVL(CURRENT_COUNT, 0) + ? WHERE PROGRESS_ID = ?", new Integer(archived), num(9));
                conn.commit(); // table by table, as the progress page counts them
            }
        }
    }
}
