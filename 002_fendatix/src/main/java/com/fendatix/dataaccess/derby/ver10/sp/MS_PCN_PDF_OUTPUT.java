package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.Clob;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

/**
 * The PL/SQL package MS_PCN_PDF_OUTPUT: the FO text (XSL-FO blocks, a CLOB) of the letters that
 * GeneratePdnPdf makes for a PDN and one of its distribution profiles (MS_PCN_DISTRIBUTION_LIST),
 * by the PDN's type: Megaprune_Distributed_PDF (1, the internal letter), Std_Ltb_Pdf and
 * Non_Std_Ltb_Pdf (2 and 3, the customer letters of a last-time buy, with its order and shipment
 * request dates). Parameters: the PDN number, the profile number, (the two dates,) then OUT the
 * FO text, the result code (-1 when the PDN has no such profile) and its message. The shared
 * builder Section also serves the PCN packages (MS_PCN_*_PCN_PDF_OUTPUT).
 */
public class MS_PCN_PDF_OUTPUT {

    /** A procedure whose first OUT parameter (of the last three) is an FO text. */
    abstract static class Section extends TableProcedure {

        protected void run() throws SQLException {
            String fo = fo();
            Clob clob = conn.createClob();
            clob.setString(1, fo);
            cs.setClob(count() - 2, clob);
        }

        /** The FO blocks; a plain SQLException (code -1) when the data are missing. */
        abstract String fo() throws SQLException;

        static String block(String attributes, String text) {
            return "<fo:block" + (attributes.length() > 0 ? " " + attributes : "") + ">" + xml(text) + "</fo:block>\n";
        }

        /** The heading of a notice: its title and number, then its distribution profile. */
        static String header(String title, String number, Long profile) {
            return block("font-size=\"16pt\" font-weight=\"bold\" space-after=\"12pt\"", title + " " + number)
                + block("space-after=\"6pt\"", "Distribution profile " + profile);
        }

        static String xml(Object text) {
            return text == null ? "" : text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }

        static String day(Object date) {
            return date == null ? "(none)" : new SimpleDateFormat("MMM dd, yyyy").format((java.util.Date) date);
        }
    }

    /** A letter of the PDN and profile (parameters 1 and 2). */
    abstract static class Letter extends Section {
        private final String title;
        private final boolean dates;

        Letter(String title, boolean dates) {
            this.title = title;
            this.dates = dates;
        }

        String fo() throws SQLException {
            String pdn = str(1);
            Long profile = num(2);
            if (!exists("SELECT 1 FROM MS_PCN_DISTRIBUTION_LIST WHERE PDR_NUMBER = ? AND PROFILE_NUMBER = ?", pdn, profile))
                throw new SQLException("PDN " + pdn + " has no distribution profile " + profile);
            StringBuilder fo = new StringBuilder(header(title, pdn, profile));
            if (dates) {
                fo.append(block("", "Last order request date: " + day(date(3))));
                fo.append(block("", "Last shipment request date: " + day(date(4))));
            }
            return fo.toString();
        }
    }

    public static class Megaprune_Distributed_PDF extends Letter {
        public Megaprune_Distributed_PDF() {
            super("Product discontinuance (megaprune), internal letter, PDN", false);
        }
    }

    public static class Std_Ltb_Pdf extends Letter {
        public Std_Ltb_Pdf() {
            super("Product discontinuance, last-time buy, customer letter, PDN", true);
        }
    }

    public static class Non_Std_Ltb_Pdf extends Letter {
        public Non_Std_Ltb_Pdf() {
            super("Product discontinuance, non-standard last-time buy, customer letter, PDN", true);
        }
    }

    /**
     * A section of a PCN notice for the PCN and profile (parameters 1 and 2), from its details
     * (MS_PCN_PCN_DETAILS): 1 the header (title, number, profile), 2 the change (the documents
     * before and after), 3 the impact analysis (the numbers of the qualification plan and of its
     * results).
     */
    static class PcnSection extends Section {
        private final String title;
        private final int part;

        PcnSection(String title, int part) {
            this.title = title;
            this.part = part;
        }

        String fo() throws SQLException {
            String pcn = str(1);
            Long profile = num(2);
            Object[] d = TableProcedure.row(conn, "SELECT D.CHANGE_FROM, D.CHANGE_TO, D.QUAL_PLAN_NUMBER, D.QUAL_PLAN_RES_NUMBER"
                + " FROM MS_PCN_PCN_DETAILS D, MS_PCN_PCN_DISTRIBUTION_LIST L WHERE D.PCN_NUMBER = ? AND L.PCN_NUMBER = D.PCN_NUMBER"
                + " AND L.PROFILE_NUMBER = ?", pcn, profile);
            if (d == null)
                throw new SQLException("PCN " + pcn + " has no details or no distribution profile " + profile);
            if (part == 1)
                return header(title, pcn, profile);
            if (part == 2)
                return block("font-weight=\"bold\" space-before=\"12pt\"", "Change")
                    + block("", "From: " + document(d[0])) + block("", "To: " + document(d[1]));
            return block("font-weight=\"bold\" space-before=\"12pt\"", "Impact analysis")
                + block("", "Qualification plan: " + (d[2] == null ? "(none)" : d[2]))
                + block("", "Qualification results: " + (d[3] == null ? "(none)" : d[3]));
        }

        /** The file name of a document locator (name#ms_attach_delimiter#id). */
        static String document(Object locator) {
            if (locator == null)
                return "(none)";
            String s = locator.toString();
            int end = s.indexOf("#ms_attach_delimiter#");
            return end < 0 ? s : s.substring(0, end);
        }
    }

    /**
     * The qualification plan or its results of a PCN (parameter 1, the number; OUT 2 the FO text,
     * 3 the code, 4 the message): its title, description and results; -1 when no PCN has it.
     */
    static class Plan extends Section {
        private final String column;
        private final String title;

        Plan(String column, String title) {
            this.column = column;
            this.title = title;
        }

        String fo() throws SQLException {
            String plan = str(1);
            Object[] d = TableProcedure.row(conn, "SELECT QUAL_PLAN_DESC, QUAL_PLAN_RESULTS FROM MS_PCN_PCN_DETAILS WHERE " + column + " = ?", plan);
            if (d == null)
                throw new SQLException(title + " " + plan + " is not known");
            return block("font-weight=\"bold\" space-before=\"12pt\"", title + " " + plan)
                + block("", d[0] == null ? "" : d[0].toString()) + block("", d[1] == null ? "" : d[1].toString());
        }
    }
}
