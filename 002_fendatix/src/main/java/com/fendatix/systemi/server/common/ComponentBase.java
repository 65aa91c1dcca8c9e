package com.fendatix.systemi.server.common;

import com.fendatix.systemi.interfaces.Component;

import java.util.Properties;

/**
 * Base of the server components: keeps the name, id and unique flag, the properties given at init
 * and the running flag. start() only raises the flag and returns; a subclass that loops calls
 * super.start() first and then runs while running stays true, until stop() lowers it.
 */
public abstract class ComponentBase implements Component
{
    public ComponentBase()
    {
    }

    public void init(Properties props, Object context)
    {
        properties = props;
        this.context = context;
    }

    public void start()
    {
        running = true;
    }

    public void stop()
    {
        running = false;
    }

    public boolean isRunning()
    {
        return running;
    }

    public void destroy()
    {
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isUnique()
    {
        return unique;
    }

    public void setUnique(boolean unique)
    {
        this.unique = unique;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    protected Properties properties;
    // The object that deployed the component, the Controller when started from a configuration.
    protected Object context;
    protected volatile boolean running;
    private String name;
    private boolean unique;
    private long id;
}
