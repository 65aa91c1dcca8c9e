/*
 * Hands its constructor flag to setSkipExec on each Scheduler Doer visits; stop passes true, start
 * false.
 */
package com.fendatix.systemi.server.archive;

import com.fendatix.systemi.server.core.Scheduler;

class SchedSkipper
    implements Doable
{
    public SchedSkipper ( boolean status ) {
        this.status = status;
        return;
    }
    
    public void go ( Object obj ) {
        ((Scheduler) obj).setSkipExec ( status );
    }

    private boolean status = true;
}
