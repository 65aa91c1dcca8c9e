/*
 * Runs a naming-service provider's static main(String[]) method by reflection on its own thread,
 * with the arguments built by TNSWrapper. When no provider class name is given, a default class
 * name is used. Reflection failures are logged and not rethrown, so the thread simply ends.
 */
package com.fendatix.systemi.server.component;

import com.fendatix.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TNSWrapperThread extends Thread {

        private static final String CLASS_ID = "TNSWrapperThread";
        private String[] arguments;
        private String provider;
        public TNSWrapperThread(String[] args, String provider) {
                arguments = args;
                this.provider = provider;
        }

        public void run() {
                if (provider == null) {
                        Logger.debug(CLASS_ID, "provider not specified", null);
                        // Used when the PROVIDER property was absent, since TNSWrapper passes the
                        // property value as it is.
                        provider = "com.sun.corba.se.internal.CosNaming.TransientNameServer";
                }

                Logger.debug(CLASS_ID, "provider specified: " + provider, null);

                try {
                        Class[]  argTypes = null;
                        argTypes = new Class[1];
                        // The String[] class is looked up by its JVM binary name on first use and
                        // cached in the static field.
                        argTypes[0] = (stringArrayClass != null) ? stringArrayClass :
                                        (stringArrayClass = loadClass("[Ljava.lang.String;"));

                        Class tnsClass = Class.forName(provider);

                        Method m = tnsClass.getDeclaredMethod("main", argTypes);

                        // The receiver is null because main is static. The String[] is wrapped in
                        // an Object[] so it reaches main as its single argument instead of being
                        // spread as separate arguments.
                        m.invoke(null, new Object[] {
                                arguments
                        });
                }
                catch(NoSuchMethodException nsme) {
                        Logger.error(CLASS_ID, "no such method exception:" + nsme, null);
                } catch(IllegalAccessException iae) {
                        Logger.error(CLASS_ID, "illegal access exception:" + iae, null);
                } catch(IllegalArgumentException iare) {
                        Logger.error(CLASS_ID, "illegal argument exception:" + iare, null);
                } catch(InvocationTargetException ite) {
                        Logger.error(CLASS_ID, "invocation target exception:" + ite, null);
                } catch(ClassNotFoundException cnfe) {
                        Logger.error(CLASS_ID, "class not found exception:" + cnfe, null);
                } catch(SecurityException se) {
                        Logger.error(CLASS_ID, "security exception:" + se, null);
                }
        }

        static Class stringArrayClass;
        /**
         * ClassNotFoundException is turned into NoClassDefFoundError, an Error that the catch
         * blocks in run do not handle.
         */
        static Class loadClass(String className)
        {
            try
            {
                 return Class.forName(className);
            }
            catch(ClassNotFoundException e)
            {
                 throw new NoClassDefFoundError(e.getMessage());
            }
        }
}
