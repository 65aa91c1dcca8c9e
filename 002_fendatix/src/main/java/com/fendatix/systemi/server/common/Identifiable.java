/*
 * Contract for objects that carry a name, a numeric id and a flag saying whether they are unique.
 */
package com.fendatix.systemi.server.common;

public interface Identifiable
{
    public String getName();

    public void setName(String name);
    
    public boolean isUnique();

    public void setUnique(boolean unique);    
    
    public long getId();
    
    public void setId(long id);

}
