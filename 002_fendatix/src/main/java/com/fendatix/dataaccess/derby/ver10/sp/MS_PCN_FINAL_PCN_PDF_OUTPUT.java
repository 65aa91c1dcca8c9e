package com.fendatix.dataaccess.derby.ver10.sp;

/**
 * The PL/SQL package MS_PCN_FINAL_PCN_PDF_OUTPUT: the FO sections (CLOBs) of the notice that
 * GeneratePcnPdf makes for a final (type 2) PCN and one of its
 * distribution profiles: Final_PCN1 the header, Final_PCN2 the change, Final_PCN3 the impact analysis
 * (MS_PCN_PDF_OUTPUT.PcnSection).
 * Parameters: the PCN number, the profile number, OUT the FO text, the result code (-1 when the
 * PCN has no details or no such profile) and its message.
 */
public class MS_PCN_FINAL_PCN_PDF_OUTPUT {

    static final String TITLE = "Final change notification, PCN";

    public static class Final_PCN1 extends MS_PCN_PDF_OUTPUT.PcnSection {
        public Final_PCN1() {
            super(TITLE, 1);
        }
    }

    public static class Final_PCN2 extends MS_PCN_PDF_OUTPUT.PcnSection {
        public Final_PCN2() {
            super(TITLE, 2);
        }
    }

    public static class Final_PCN3 extends MS_PCN_PDF_OUTPUT.PcnSection {
        public Final_PCN3() {
            super(TITLE, 3);
        }
    }

    /** The reliability test report (parameter 1, the plan results' number) of a final PCN; -1 when no PCN has it. */
    public static class RELIABILITY_TEST_REPORT extends MS_PCN_PDF_OUTPUT.Plan {
        public RELIABILITY_TEST_REPORT() {
            super("QUAL_PLAN_RES_NUMBER", "Reliability test report");
        }
    }
}
