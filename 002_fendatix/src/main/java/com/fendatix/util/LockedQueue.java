package com.fendatix.util;

import java.util.Collection;
import java.util.Vector;

public class LockedQueue {

 //put object into the queue
 public void put(Object val) {
  // Nulls are dropped, so a null from get always means nothing was taken.
  if (val == null)       //don't want nulls, ever
   return;

  synchronized (collection) {   //add to collection
   collection.add(val);
   }
  // Raised after the item is in the collection, so a getter released by the semaphore can find it.
  sem.inc();    //increase semaphore value
  }

 //alias for put()
 public void add(Object val) {
  put(val);
  }

 //this function will block indefinitely or not, depending on the return code of dec()
 public Object get(long timeoutMS) {
  Object retVal = null;
  retVal = internalGet(timeoutMS);
  return retVal;
  }

 //get something w/o blocking _explicitly_, only tries if there's something in it
 public Object getNoBlock() {
  Object retVal = null;
  if (size() > 0) {
   // The size check and the take are not atomic. Another thread may take the item first, so null
   // is still possible.
   retVal = internalGet(1);   //will return immediately
   }
  return retVal;
  }

 //get size
 public long size() {
  long retSize;
  synchronized(collection) {
   retSize = collection.size();
   }
  return retSize;
  }

 //return a clone of the collection as of an instant in time
 public Collection cloneAsCollection() {
  Collection retCollection = null;
  synchronized(collection) {
   // Vector.clone is shallow: the items are shared with the queue.
   retCollection = (Collection) collection.clone();
   }
  return retCollection;
  }

 //fail one thread through the semaphore's failOne method.
 //returns true if it was able to set fail flag
 public boolean failOne() {
  boolean retVal = false;
  retVal = sem.failOne();
  return retVal;
  }

 //fail the next thread through the semaphore, just like failOne() (returns void: pretend everything is alright)
 public void failNext() {
  sem.failNext();
  }

 //if this queue is blocked, how many tasks are waiting?
 public long numThreadsWaiting() {
  return sem.numThreadsWaiting();
  }

 //this method will return if there is another thread that is currently blocking on the
 //semaphore, or -after- 'timeoutMsec' has expired.
 public void waitForBlockingThread(long timeoutMsec) {
  if (numThreadsWaiting() > 0)
   return;
  else
   sem.waitForBlockingThread(timeoutMsec);
  }

 //wait for the queue size to be zero or -after- 'timeoutMsec' has expired
 //if the queue is already empty, will return immediately.
 public void waitForEmpty(long timeoutMsec) {
  if (size() <= 0)
   return;
  else
   sem.waitForBlockingThread(timeoutMsec);
  }


 //the size is checked again inside the lock, because another thread may
 //have taken the item between dec() and remove().
 Object internalGet(long timeoutMS) {
  Object retVal = null;
  if (sem.dec(timeoutMS)) {
   synchronized (collection) {
    if (size() > 0)
     retVal = collection.remove(0);
    }
   }
  return retVal;
  }

 /**
  * Vector locks each call itself. The explicit blocks are there to make a size check and the
  * remove that follows atomic.
  */
 Vector collection = new Vector();	//storage for items added
 Semaphore sem = new Semaphore();		//semaphore; block's on get() if no items to get
}
