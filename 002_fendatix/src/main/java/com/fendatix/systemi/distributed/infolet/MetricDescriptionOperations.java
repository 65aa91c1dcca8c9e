/*
 * Declares the MetricDescription operations for finding descriptors. The three lookup methods
 * return nothing directly. Instead, each fills a DescriptorsHolder with Descriptor results and an
 * IteratorHolder whose Iterator offers next_one, next_n and destroy. The group methods return
 * Descriptor arrays directly.
 */
package com.fendatix.systemi.distributed.infolet;

public interface MetricDescriptionOperations 
{
  //	Methods for inspecting metric folder
  void getDescriptions (int descType, com.fendatix.systemi.distributed.infolet.DescriptorsHolder descHolders, com.fendatix.systemi.distributed.infolet.IteratorHolder iterator);


  void getMetricDescription (String name, String ontology, com.fendatix.systemi.distributed.infolet.DescriptorsHolder descHolders, com.fendatix.systemi.distributed.infolet.IteratorHolder iterator) throws com.fendatix.systemi.distributed.infolet.IllegalParameters;


  /**
   * Takes enterprise, parent path and sort strings besides descType; rejected arguments raise
   * IllegalParameters.
   */
  void getEnterpriseDescriptions (int descType, String ent, String parentPath, String sortString, com.fendatix.systemi.distributed.infolet.DescriptorsHolder descHolders, com.fendatix.systemi.distributed.infolet.IteratorHolder iterator) throws com.fendatix.systemi.distributed.infolet.IllegalParameters;


  //	Methods for metric groups
  com.fendatix.systemi.distributed.infolet.Descriptor[] getMetricGroups ();

  com.fendatix.systemi.distributed.infolet.Descriptor[] getGroupDescriptors (int ontGroupId) throws com.fendatix.systemi.distributed.infolet.IllegalParameters;

} // interface MetricDescriptionOperations
