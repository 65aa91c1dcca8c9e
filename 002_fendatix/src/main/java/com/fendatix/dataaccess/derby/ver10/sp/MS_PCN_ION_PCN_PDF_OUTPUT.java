package com.fendatix.dataaccess.derby.ver10.sp;

/**
 * The PL/SQL package MS_PCN_ION_PCN_PDF_OUTPUT: the FO sections (CLOBs) of the notice that
 * GeneratePcnPdf makes for a information-only (type 3) PCN and one of its
 * distribution profiles: Ion_PCN1 the header, Ion_PCN2 the change, Ion_PCN3 the impact analysis
 * (MS_PCN_PDF_OUTPUT.PcnSection).
 * Parameters: the PCN number, the profile number, OUT the FO text, the result code (-1 when the
 * PCN has no details or no such profile) and its message.
 */
public class MS_PCN_ION_PCN_PDF_OUTPUT {

    static final String TITLE = "Information only notification, PCN";

    public static class Ion_PCN1 extends MS_PCN_PDF_OUTPUT.PcnSection {
        public Ion_PCN1() {
            super(TITLE, 1);
        }
    }

    public static class Ion_PCN2 extends MS_PCN_PDF_OUTPUT.PcnSection {
        public Ion_PCN2() {
            super(TITLE, 2);
        }
    }

    public static class Ion_PCN3 extends MS_PCN_PDF_OUTPUT.PcnSection {
        public Ion_PCN3() {
            super(TITLE, 3);
        }
    }
}
