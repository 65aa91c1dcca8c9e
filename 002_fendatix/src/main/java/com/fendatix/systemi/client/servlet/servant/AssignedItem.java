/*
 * Holds the three values given to the constructor (infoportId, itemId and displayOrder) and
 * returns them through getters.
 */
package com.fendatix.systemi.client.servlet.servant;

class AssignedItem
{
  int infoportId; 
  int itemId; 
  int displayOrder; 
  int itemType; 
  String CLASS_ID = "AssignedItem";
        /**
         * id1 becomes infoportId and id2 becomes itemId; itemType is left at 0.
         */
        public AssignedItem( int id1, int id2, int order)
        {
                infoportId = id1;
                itemId = id2;
                displayOrder = order;
        }
        public int getPortId()
        {
                return infoportId;
        }
        public int getItemId()
        {
                return itemId;
        }
        public int getDisplayOrder()
        {
                return displayOrder;
        }

}
