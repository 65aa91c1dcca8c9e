package com.fendatix.dataaccess.derby.ver10.sp;

/**
 * The PL/SQL package MS_PCN_FORECAST_PCN_PDF_OUTPUT: the FO sections (CLOBs) of the notice that
 * GeneratePcnPdf makes for a forecast (type 1) PCN and one of its
 * distribution profiles: Forecast_pcn1 the header, Forecast_pcn2 the change, Forecast_pcn3 the impact analysis
 * (MS_PCN_PDF_OUTPUT.PcnSection).
 * Parameters: the PCN number, the profile number, OUT the FO text, the result code (-1 when the
 * PCN has no details or no such profile) and its message.
 */
public class MS_PCN_FORECAST_PCN_PDF_OUTPUT {

    static final String TITLE = "Forecast change notification, PCN";

    public static class Forecast_pcn1 extends MS_PCN_PDF_OUTPUT.PcnSection {
        public Forecast_pcn1() {
            super(TITLE, 1);
        }
    }

    public static class Forecast_pcn2 extends MS_PCN_PDF_OUTPUT.PcnSection {
        public Forecast_pcn2() {
            super(TITLE, 2);
        }
    }

    public static class Forecast_pcn3 extends MS_PCN_PDF_OUTPUT.PcnSection {
        public Forecast_pcn3() {
            super(TITLE, 3);
        }
    }

    /** The qualification plan (parameter 1) of a forecast PCN; -1 when no PCN has it. */
    public static class Qualification_Plan extends MS_PCN_PDF_OUTPUT.Plan {
        public Qualification_Plan() {
            super("QUAL_PLAN_NUMBER", "Qualification plan");
        }
    }
}
