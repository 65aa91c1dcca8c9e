package com.fendatix.systemi.server.archive;

import java.util.Iterator;

//  This helper applies a (client writer's) lambda to every element 
//  of an iterator. 
//

class Doer {
    /**
     * A null iterator does nothing. An exception from the action ends the walk at that element.
     */
    public static void go ( Iterator iter, Doable do1 ) {
        if ( null == iter ) {
            return;
        }
        
        while ( iter.hasNext () ) {
            do1.go ( iter.next () );
        }
    }
}
