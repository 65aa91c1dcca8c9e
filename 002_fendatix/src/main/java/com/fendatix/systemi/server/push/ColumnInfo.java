package com.fendatix.systemi.server.push;

/**
 * In the constructors taking an int mrId, a column counts as multirow only when mrId is positive;
 * zero or a negative mrId leaves multirow false.
 */
class ColumnInfo {
  String name;
  int seq_num;
  int type;
  boolean multirow = false;
  int mrId;
  boolean normFlag = false;
  boolean hidden = false;
  boolean inherited = false;
  
  ColumnInfo(String name, int type, boolean normFlag, boolean hidden, boolean inherited, int mrId) {
    this.name = name;
    this.type = type;
    this.normFlag = normFlag;
    this.hidden = hidden;
    this.inherited = inherited;
    this.mrId = mrId;
    this.multirow = this.mrId > 0;
  }

  /**
   * This form sets seq_num and leaves normFlag, hidden and inherited at false.
   */
  ColumnInfo(String name, int type, int seq_num, int mrId) {
    this.name = name;
    this.type = type;
    this.seq_num = seq_num;
    this.mrId = mrId;
    this.multirow = this.mrId > 0;
  }

  ColumnInfo(String name, int type, boolean normFlag, boolean hidden, boolean inherited, boolean multirow) {
    this(name,type,normFlag,hidden,inherited,(multirow ? 0 : -1));
    this.multirow = multirow;
  }
}
