/*
 * Determines the running PolyScope version and whether the data model may be written. Registration
 * of an OSGi service whose first object class is com.ur.injection.Builder triggers
 * actionAfterBundleInjected. That method looks up the URCap API facade by reflection and maps the
 * reported software version onto a PolyScopeVersion value plus the write-forbidden flag.
 * Resolution happens at most once per instance, guarded by versionResolved; tryResolveVersionEarly
 * settles it sooner only when the facade class is absent.
 */
package com.valrovio.model.controlbox;

import com.ur.urcap.api.domain.SoftwareVersion;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.onrobot.impl.PolyScopeVersion;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;

public class URSoftware implements ServiceListener {
    /**
     * False until a version of 3.6 or later is seen; callers read it through
     * isDataModelWriteForbidden.
     */
    private boolean mustNotWriteDataModel = false;

    public boolean isDataModelWriteForbidden() {
        return mustNotWriteDataModel;
    }

    /**
     * Set once a version is settled; actionAfterBundleInjected then returns without looking again.
     */
    private boolean versionResolved = false;
    private PolyScopeVersion polyScopeVersion = PolyScopeVersion.UNRESOLVED;

    public void serviceChanged(final ServiceEvent event) {
        final String[] objectClass = (String[]) event
                .getServiceReference().getProperty("objectClass");
        // Only the first objectClass entry is compared.
        if (event.getType() == ServiceEvent.REGISTERED) {
            if ("com.ur.injection.Builder".equals(objectClass[0])) {
                System.err.println("ServiceEvent for " + objectClass[0]);
                actionAfterBundleInjected();
            }
        }
    }

    /**
     * Looks up the URCap API facade by reflection; a missing facade class means
     * a PolyScope version before 3.5.
     */
    private URCapAPI findURCapAPIFacadeByReflection() {
        final String facadeClassName = "com.ur.urcap.api.domain.URCapAPIFacade";
        // The facade class is loaded through this class's own class loader, and its absence there
        // is taken as a pre-3.5 runtime.
        try {
            final Class<?> urCapAPIFacadeClass = this.getClass()
                    .getClassLoader().loadClass(facadeClassName);
            final Method getAPI = urCapAPIFacadeClass
                    .getMethod("getURCapAPI");
            URCapAPI myAPI = (URCapAPI) getAPI.invoke(urCapAPIFacadeClass);
            System.out.println("getURCapAPI => " + myAPI);
            if (myAPI == null) {
                System.out.println("URSoftwareVersion: API not yet available");
                // API is not ready; will be called again later via serviceChanged
            }
            return myAPI;
        } catch (final ClassNotFoundException e) {
            polyScopeVersion = PolyScopeVersion.BEFORE_VERSION_3_5;
            versionResolved = true;
            mustNotWriteDataModel = false;
            System.out.println(this.getClass().getSimpleName()
                    + ": Class " + facadeClassName
                    + " was not found; PolyScope version must be < 3.5.x.x");
        } catch (final NoSuchMethodException e) {
            // Reflection failures other than a missing class are only printed; the version stays
            // unresolved and the caller receives null.
            e.printStackTrace();
        } catch (final SecurityException e) {
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        } catch (final InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calls the lookup only for its side effects; a found API is discarded, so this settles the
     * version only when the facade class is missing.
     */
    public void tryResolveVersionEarly() {
        findURCapAPIFacadeByReflection();
        System.out.println("Early resolve " + versionResolved + " version="
                + polyScopeVersion);
    }

    public void actionAfterBundleInjected() {
        final String pfx = "actionAfterBunddleInjected";
        if (versionResolved) {
            System.out.println(pfx
                    + ": already resolved; version=" + polyScopeVersion);
            return;
        }
        final URCapAPI api = findURCapAPIFacadeByReflection();
        // Null covers an API that is not ready and every lookup failure, including a missing
        // facade class; each ends with the pre-3.5 guess.
        if (api == null) {
            System.out.println(pfx + " API was expected to be resolved");
            // making a first guess
            polyScopeVersion = PolyScopeVersion.BEFORE_VERSION_3_5;
            versionResolved = true;
            return;
        }
        final SoftwareVersion v = api.getSoftwareVersion();
        System.out.println("version="
                + "[" + v.getMajorVersion() + "," + v.getMinorVersion() + ","
                + v.getBugfixVersion() + "," + v.getBuildNumber() + "]");
        // Examples: 5.x gives VERSION_5_X; 4.x or 3.7 give BETWEEN_VERSION_3_6_5_0; 3.6 gives
        // VERSION_3_6; all three forbid writes. 3.5 gives VERSION_3_5, and 3.4 or 2.x give
        // BEFORE_VERSION_3_5, both allowing writes.
        if (v.getMajorVersion() >= 5) {
            mustNotWriteDataModel = true;
            polyScopeVersion = PolyScopeVersion.VERSION_5_X;
        } else if (v.getMajorVersion() > 3) {
            mustNotWriteDataModel = true;
            polyScopeVersion = PolyScopeVersion.BETWEEN_VERSION_3_6_5_0;
        } else if (v.getMajorVersion() == 3) {
            if (v.getMinorVersion() > 6) {
                mustNotWriteDataModel = true;
                polyScopeVersion = PolyScopeVersion.BETWEEN_VERSION_3_6_5_0;
            } else if (v.getMinorVersion() == 6) {
                mustNotWriteDataModel = true;
                polyScopeVersion = PolyScopeVersion.VERSION_3_6;
            } else if (v.getMinorVersion() == 5) {
                mustNotWriteDataModel = false;
                polyScopeVersion = PolyScopeVersion.VERSION_3_5;
            } else if (v.getMinorVersion() < 5) {
                mustNotWriteDataModel = false;
                polyScopeVersion = PolyScopeVersion.BEFORE_VERSION_3_5;
            }
        } else {
            polyScopeVersion = PolyScopeVersion.BEFORE_VERSION_3_5;
            mustNotWriteDataModel = false;
        }
        System.out.println("PolyScope version=" + polyScopeVersion
                + ", mustNotWriteDataModel=" + mustNotWriteDataModel);
        versionResolved = true;
    }

    /**
     * Performs the same facade lookup as tryResolveVersionEarly without logging; its only lasting
     * effect is the pre-3.5 resolution when the facade class is missing.
     */
    public void findControlBoxModel() {
        findURCapAPIFacadeByReflection();
    }

}
