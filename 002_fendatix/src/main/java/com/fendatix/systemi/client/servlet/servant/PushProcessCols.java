/*
 * Turns form properties and capture data into per-column field objects and writes them into a
 * template. processColumns wraps its inputs in a PushCommonProps, sorts its sequences, then walks
 * the columns with nextCol. For each column, createFieldObj picks a concrete field class from the
 * column's type code, and that object runs five steps in a fixed order. After each component call,
 * its debug state is stored into debug_obj, whose error flag gates every later step: once an error
 * is flagged, no further step runs for this column or any later one.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.CaptureInter;
import com.fendatix.systemi.client.interfaces.DebugInter;

import java.util.HashMap;

public class PushProcessCols extends PushObj implements DebugInter
{
  private static final String CLASS_ID = "PushProcessCols";
  private DebugObj            debug_obj;
  private CaptureInter        capturepoint;
  private HashMap             result;
  private PushFormProps       form_props;


  /**
   * The debug level comes from these form properties, while processColumns works from the form
   * properties passed to it.
   */
  PushProcessCols( PushFormProps form_props )
  {
    this.form_props  = form_props;
    this.debug_obj   = new DebugObj( CLASS_ID, "Push Infolet - Processing Columns", form_props.debug_mode );  
  }

  public void processColumns( PushFormProps form_props, CaptureInter capturepoint, HashMap result )
  {

    PushFieldInter field_obj = null;
    this.capturepoint = capturepoint;
    this.result       = result;
    PushCommonProps common_props = new PushCommonProps( form_props, capturepoint, result );
    this.debug_obj.storeDebug( common_props );
    common_props.setAndSortSequences();
    this.debug_obj.storeDebug( common_props );

    if( !this.debug_obj.getErrorFlag() )
    {
      // Field objects are still created for the remaining columns after an error; only their steps
      // are skipped.
      while( common_props.nextCol() )
      {
        field_obj = this.createFieldObj( common_props );
        this.debug_obj.storeDebug( (DebugInter) field_obj );

        this.debug_obj.setInfo("Executing step 1:");
        if( !this.debug_obj.getErrorFlag() )
        {
          field_obj.getInputSources();
          this.debug_obj.storeDebug( (DebugInter) field_obj );
        }

        this.debug_obj.setInfo("Executing step 2:");
        if( !this.debug_obj.getErrorFlag() )
        {
          field_obj.determineSubType();
          this.debug_obj.storeDebug( (DebugInter) field_obj );
        }

        this.debug_obj.setInfo("Executing step 3:");
        if( !this.debug_obj.getErrorFlag() )
        {
          field_obj.fillStandard();
          this.debug_obj.storeDebug( (DebugInter) field_obj );
        }

        this.debug_obj.setInfo("Executing step 4:");
        if( !this.debug_obj.getErrorFlag() )
        {
          field_obj.fillSpecific();
          this.debug_obj.storeDebug( (DebugInter) field_obj );
        }

        this.debug_obj.setInfo("Executing step 5:");
        if( !this.debug_obj.getErrorFlag() )
        {
          field_obj.writeToTemplate();
          this.debug_obj.storeDebug( (DebugInter) field_obj );
        }

        this.debug_obj.setInfo("Executing step 6:");
        field_obj = null;
      }
    }

    if( !this.debug_obj.getErrorFlag() )
    {
      // The shared properties are written only when neither setup nor any column flagged an error.
      common_props.writeToTemplate();
      this.debug_obj.storeDebug( common_props );
    }
  }



  /**
   * The type code is read from the current column of common_props; any code the switch does not
   * list yields null.
   */
  PushFieldInter createFieldObj( PushCommonProps common_props )
  {
    PushFieldInter field_obj = null;
    int field_obj_type = common_props.getFieldObjType();
    this.debug_obj.storeDebug( common_props );

    // Field object type codes: 1 text, 2 pick, 3 single attach, 4 multi attach, 7 date, 8 document
    switch( field_obj_type )
    {
      case PushObj.TEXT_OBJ_TYPE: field_obj = new PushTextField( common_props );
              break;

      case PushObj.PICK_OBJ_TYPE: field_obj = new PushPickField( common_props );
              break;

      case PushObj.ATTACH_OBJ_TYPE: field_obj = new PushSingleAttachField( common_props );
              break;

      case PushObj.MULTI_ATTACH_OBJ_TYPE: field_obj = new PushMultiAttachField( common_props );
              break;

      case PushObj.DOCUMENT_OBJ_TYPE: field_obj = new PushDocumentField( common_props );
              break;

      case PushObj.DATE_OBJ_TYPE: field_obj = new PushDateField( common_props );
              break;

      default: break;
    }
    return field_obj;
  }


  /**
   * Lets callers that collect DebugInter objects read this class's debug state.
   */
  public DebugObj getDebugObj()
  {
    return this.debug_obj;
  }
}
