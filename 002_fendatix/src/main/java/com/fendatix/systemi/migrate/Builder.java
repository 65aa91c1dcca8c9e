/*
 * Gathers imported records into typed objects. Each of the five record methods builds a new
 * object, fills it from the given Map with getFrom, and appends it to its own Vector, so the
 * records keep their arrival order. The accessors return those same Vectors rather than copies,
 * and endInput does nothing.
 */
package com.fendatix.systemi.migrate;

import java.util.Collection;
import java.util.Map;
import java.util.Vector;

class Builder {

  Collection metrics = new Vector();
  Collection schedules = new Vector();
  Collection parameters = new Vector();
  Collection columns = new Vector();
  Collection srcmetriccolumns = new Vector();

  Builder() {}

  void column(Map record) {
    Column aColumn = new Column();
    aColumn.getFrom(record);
    columns.add(aColumn);
  }

  Collection columns() {
    return columns;
  }

  /**
   * The body is empty: nothing is buffered, because every record is stored as soon as its method
   * is called.
   */
  void endInput() {

  }

  void metric(Map record) {
    Metric metric = new Metric();
    metric.getFrom(record);
    metrics.add(metric);
  }

  Collection metrics() {
    return metrics;
  }

  void parameter(Map record) {
    Parameter aParameter = new Parameter();
    aParameter.getFrom(record);
    parameters.add(aParameter);
  }

  Collection parameters() {
    return parameters;
  }

  void schedule(Map record) {
    Schedule schedule = new Schedule();
    schedule.getFrom(record);
    schedules.add(schedule);
  }

  Collection schedules() {
    return schedules;
  }

  void srcmetriccolumn(Map record) {
    SrcMetricColumn aSrcMetricColumn = new SrcMetricColumn();
    aSrcMetricColumn.getFrom(record);
    srcmetriccolumns.add(aSrcMetricColumn);
  }

  Collection srcmetriccolumns() {
    return srcmetriccolumns;
  }

}
