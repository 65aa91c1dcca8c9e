/*
 * A do-nothing base for column sorting: sort does nothing and each accessor returns a fixed 0,
 * false or null unless overridden. SeqObj groups per-column sequence numbers, a group name and a
 * row sequence.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.DebugInter;

public  class PushColSorter
    extends PushObj
    implements DebugInter 
{
    private static final String CLASS_ID = "PushColSorter";

    /**
     * Not set by this class, so getDebugObj returns null unless a subclass assigns it.
     */
    protected DebugObj debug_obj;  

    PushCommonProps common_props;

    private int counter;

    PushColSorter(PushCommonProps common_props){
        this.common_props = common_props;
    }

    void sort(){} 


    boolean nextCol(){ return false; } 

    int getCurrentOrdColSeq(){ return 0;}  

    int getCurrentAuxColSeq(){ return 0;}

    int getCurrentRealColSeq(){ return 0;} 

    int getMaxAuxColumns(){ return 0;}  

    boolean getDependencyFlag(){return false;}

    boolean getDualityFlag(){ return false;}

    int getFieldObjType(){ return 0; } 

    String getFieldValue(int i) { return null; } 

    int setFieldValue(String s){ return 0; }

    int getRowSequence(){ return 0; }

    String getFieldName(){ return null; }

    String getMultirowSuffix(){ return null; } 

    protected class SeqObj
    {
        int real_column_sequence;
        int aux_column_sequence;
        int ordering_column_sequence;
        String  group_name;
        int row_sequence;
    }

    public DebugObj getDebugObj() 
    {
        return debug_obj; 
    } 
}
