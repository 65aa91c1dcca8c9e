/*
 * Collects running task ids across schedulers: each go call appends one Scheduler's runningTaskIds
 * to a shared Vector, which getAll returns directly, duplicates included.
 */
package com.fendatix.systemi.server.archive;

import com.fendatix.systemi.server.core.Scheduler;

import java.util.Collection;
import java.util.Vector;

class SchedTaskConcater
    implements Doable
{
    public void go ( Object obj ) {
        Scheduler sched = (Scheduler)obj;
        Collection c = sched.runningTaskIds ();
        all.addAll ( c );
        return;
    }

    public Collection getAll () { return all; }

    private Vector all = new Vector ();
}


//;;; Local Variables: ***
//;;; tab-width: 4 ***
//;;; End: ***
