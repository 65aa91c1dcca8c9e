/*
 * Declares the fields for si_metric_sv.create_col_from_params: metric_id as input, and error_code
 * and error_message as outputs, all stored.
 */
package com.fendatix.systemi.migrate;

class MetricColumnMaker extends SelfPersister
{
  String name( )
  {
    return "MetricColumnMaker";
  }

  String[][] getDescriptorArray( )
  {
    String _arr[][] = 
    {
      { "metric_id", "num", "in", "store" },
      { "error_code", "num", "out", "store" },
      { "error_message", "str", "out", "store" },
    };
    return _arr;
  }

  String getImportProcName( )
  {
    return "si_metric_sv.create_col_from_params";
  }
}
