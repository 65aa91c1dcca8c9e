package com.fendatix.systemi.server.archive;

//  An action that Doer applies to every element 
//  of an iterator. 
//

interface Doable
{
    /**
     * Called once for each element, in iteration order, with that element as the argument.
     */
    public void go ( Object arg );
}
