/*
 * A TreeSet used as a queue in compareTo order: push adds, pop removes and returns the first
 * (smallest) element, and peek returns it without removing it.
 */
package com.fendatix.systemi.server.ejb;

import java.util.TreeSet;

public class SortedStack extends TreeSet
{
    public synchronized Object push(Object o)
    {
        // A duplicate under compareTo is not added, and push returns null.
        if (add(o))
        {
            return o;
        }
        else
        {
            return null;
        }
    }

    public synchronized Object pop()
    {
        Object o = first();
        if (o != null)
        {
            remove(o);
        }
        return o;
    }

    public Object peek()
    {
        return first();
    }

    public boolean empty()
    {
        return isEmpty();
    }
}
