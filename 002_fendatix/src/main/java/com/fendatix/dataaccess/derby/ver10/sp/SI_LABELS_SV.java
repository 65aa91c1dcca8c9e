package com.fendatix.dataaccess.derby.ver10.sp;

/**
 * Java version of the SI_LABELS_SV package functions: the label types of SI_LABELS.
 */
public class SI_LABELS_SV {

    public static String getPushInfoletType() {
        return "PushInfolet";
    }

    public static String getInfoletType() {
        return "Infolet";
    }

    public static String getEmailActionType() {
        return "EmailAction";
    }

    public static String getInfoletFilterParameterType() {
        return "FilterParameter";
    }
}
