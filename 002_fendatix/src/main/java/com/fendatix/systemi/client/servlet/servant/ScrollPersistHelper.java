package com.fendatix.systemi.client.servlet.servant;

import java.util.ArrayList;
import java.util.List;

/* 
 * This class will be used to persist ids of the datalinks that have been checked on zaplet level.
 * 
 * Note: this is  a utility class so the usage should be:
 * List ids = ScrollPersistHelper.updateCheckedItems(listOfIdsReturnedInThisPage, idsThatHaveBeenChecked, idsOfTheItemsOnThisPageThatAreSameAsThoseCheckedBefore);
 */

public class ScrollPersistHelper
{
    
/*
 * Updates the checked ids
 * IN:  listOfIdsReturnedInThisPage - List of ids that have been return by the database for the current request
                  idsThatHaveBeenChecked - the request parameters that hold the ids that have been checked on all pages
                  idsOfTheItemsOnThisPageThatAreSameAsThoseCheckedBefore - the ids of the items in this page that have been checked before
 * OUT:
 *       The updated list of selected ids
 */

public static List updateCheckedItems(List listOfIdsReturnedInThisPage, String idsThatHaveBeenChecked [], String idsOfTheItemsOnThisPageThatAreSameAsThoseCheckedBefore [])
{
    // The given list is changed in place and returned. A null list yields a new empty list and the
    // id arrays are ignored.
    boolean bFound = false;
    // if there are no ids in list return a new ArrayList as we have to return something
    if (listOfIdsReturnedInThisPage == null)
        return new ArrayList();
    
    // Only ids named in idsThatHaveBeenChecked are added or removed; other list entries stay.
    if (idsThatHaveBeenChecked != null)
    {
        for (int i = 0; i < idsThatHaveBeenChecked.length; i++)
        {
            // first search if the element is selected then we have to insert it in the collection
            // otherwise remove it
            
            bFound = false; 
            if (idsOfTheItemsOnThisPageThatAreSameAsThoseCheckedBefore != null)
            {    
                for (int j = 0; j < idsOfTheItemsOnThisPageThatAreSameAsThoseCheckedBefore.length; j++)
                {
                    // Elements of this array must not be null. List entries are compared through
                    // toString.
                    if (idsOfTheItemsOnThisPageThatAreSameAsThoseCheckedBefore[j].equals(idsThatHaveBeenChecked[i]))
                    {
                        bFound = true;
                        break;
                    }
                }
            }
                
            if (bFound)
            {
                // search in listOfIdsReturnedInThisPage for the insert
                bFound = false;        
                // A checked id is added only if absent, so this path adds no duplicates.
                for (int k = 0; k < listOfIdsReturnedInThisPage.size(); k++)
                {
                    if (listOfIdsReturnedInThisPage.get(k).toString().equals(idsThatHaveBeenChecked[i]))
                    {
                        bFound = true;
                        break;
                    }
                }
                // add the string back to the list if it is not there yet
                if (!bFound)
                {
                    // this item is checked so insert the new id to the list
                    listOfIdsReturnedInThisPage.add(idsThatHaveBeenChecked[i]);
                    continue;
                }
            }
            else
            {
                // this item is not checked so if it is in the listOfIdsReturnedInThisPage
                // then we have to remove it
                for (int m = 0; m < listOfIdsReturnedInThisPage.size(); m++)
                {
                    // Only the first matching entry is removed; any duplicate stays.
                    if (listOfIdsReturnedInThisPage.get(m).toString().equals(idsThatHaveBeenChecked[i]))
                    {
                        listOfIdsReturnedInThisPage.remove(m);
                        break;
                    }
                }
            }
        }
    }    
    
    return listOfIdsReturnedInThisPage;
 }

public static boolean isItemChecked(String idAttribute, List collection)
{
    // if the parameters are not set the return false

    if (collection == null)
        return false;
                        
    // Matches by equals, not toString, so a non-String entry never matches a String id.
    return collection.contains(idAttribute);
}     
    
} // end ScrollPersistHelper
