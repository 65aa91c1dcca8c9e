package com.fendatix.systemi.version;

/**
 * A console based class that prints the version.
 */

public class VersionOutput {
  public static void main(String[] args) {
    outputVersionInfo();
  }

  static void outputVersionInfo() {
    System.out.println(VersionInfo.PRODUCT_NAME);
    int copyRightPos = VersionInfo.COPYRIGHT.indexOf("&copy;");
    // drops the "&copy;" marker together with the space before it
    String copy = VersionInfo.COPYRIGHT.substring(0, copyRightPos - 1)
      + VersionInfo.COPYRIGHT.substring(copyRightPos + "&copy;".length());
    System.out.println(copy);

    // Printed as VERSION.SUB_RELEASE.BUILD.
    System.out.println("Product version " + VersionInfo.VERSION + "." + VersionInfo.SUB_RELEASE + "." +
                                         VersionInfo.BUILD);
    System.out.println("Locale data storage version " + VersionInfo.DATABASE_VERSION + " PL/SQL " + VersionInfo.PLSQL_VERSION);

    System.out.println();
  }

  static String getBuildVersion() {
    return VersionInfo.VERSION;
  }
}
