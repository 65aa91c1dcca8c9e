package com.fendatix.systemi.util;

/**
 * <p>Title: RepositoryDetails</p>
 * <p>Description: Contains the details of a docbase (repository)</p>
 */

class RepositoryDetails {
  /**
   * Fields default to "". Constructor arguments are stored as given, so null arguments replace
   * these defaults.
   */
  String name = "";
  String authNeeded = "";
  String docbase = "";
  String domain = "";
  String version = "";

  /**
   *
   * @param nam
   * @param auth
   * @param dbase
   * @param dom
   * @param ver
   */
  RepositoryDetails(String nam, String auth,
                    String dbase,String dom,String ver) {
    name= nam;
    authNeeded=auth;
    docbase = dbase;
    domain = dom;
    version = ver;
  }
  
}
