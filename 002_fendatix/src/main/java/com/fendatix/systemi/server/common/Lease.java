/*
 * Records which object is leased, by whom, for how many milliseconds, and the creation time as the
 * start of the lease. isExpired compares the elapsed time against that duration.
 */
package com.fendatix.systemi.server.common;

import java.util.Date;

/** Holds information about an object leased by someone and when the lease
   expires.
*/

class Lease {
	Object obj;
	Object leasee;

  /** Constructor without a lease duration **/
  public Lease(Object obj, Object leasee) {
    this.obj = obj;
    this.leasee = leasee;
  }

  public Lease(Object obj, Object leasee, long duration) {
    this.obj = obj;
    this.leasee = leasee;
    this.duration = duration;
  }

  /**
   * Requires obj and leasee to be non-null, otherwise it throws NullPointerException.
   */
  public int hashCode() {
    return obj.hashCode() ^ leasee.hashCode();
  }

  public boolean equals(Lease lease) {
    return (this.obj == lease.obj && this.leasee.equals(lease.leasee) &&
            this.duration == lease.duration &&
            this.leaseDate.equals(lease.leaseDate));
  }

	public Object getLeasee() {
		return leasee;
	}
	
	public Object getObject() {
		return obj;
	}
	
	public Date getLeaseDate() {
		return leaseDate;
	}

	public long getLeaseDurationMS() {
		return duration;
	}

    /** Check if it is expired **/
    public boolean isExpired() {
        long elapsedTime = 0;
        // A duration of zero or less never expires. With 5000 ms and a lease created 6000 ms ago,
        // the elapsed time of 6000 is at least 5000, so the method returns true.
        if ( getLeaseDurationMS() > 0 ) {
            elapsedTime = System.currentTimeMillis() - getLeaseDate().getTime();
            return elapsedTime >= getLeaseDurationMS() ? true : false;
        } else {
            return false;
        }
    }
    
	long duration = 0;
	/**
	 * Set when the instance is created, so both constructors start the lease clock at
	 * construction.
	 */
	Date leaseDate = new Date();
}
