package com.fendatix.systemi.distributed.infolet;

/**
 * Descriptors come back through the supplied holders, not through the return value.
 */
public interface IteratorOperations 
{

  //	Returns false if no more descriptors
  boolean next_one (com.fendatix.systemi.distributed.infolet.DescriptorHolder descHolder);


  //	Returns false if no more descriptors
  boolean next_n (int count, com.fendatix.systemi.distributed.infolet.DescriptorsHolder descHolders);


  //	Destroy the iterator
  void destroy ();

} // interface IteratorOperations
