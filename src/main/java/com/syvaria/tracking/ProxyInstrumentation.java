/*
 * Wraps an existing Instrumentation: activity creation, onCreate dispatch and finish go straight
 * to it, while startActivitySync first adds circle extras to the intent and then calls the wrapped
 * object's own startActivitySync by reflection. The reflective path pairs findMethod, which looks
 * up a public method on the wrapped object's runtime class, with invokeMethod, which calls it on
 * that object. Both helpers end in IllegalStateException when the call cannot be completed.
 */
package com.syvaria.tracking;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;

import com.tracking.sdk.core.user.UserInfo;
import com.alletro.view.DebugSession;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Wraps the original Instrumentation and forwards calls to it.
public class ProxyInstrumentation extends Instrumentation
{
    /**
     * Set once by the constructor; every override and reflective call targets this object, so a
     * null here makes them all fail.
     */
    private Instrumentation instrumentation = null;

    public ProxyInstrumentation(Instrumentation instrumentation)
    {
        this.instrumentation = instrumentation;
    }

    private Object invokeMethod(Method method, Object[] args)
    {
        try
        {
            return method.invoke(this.instrumentation, args);
        }
        catch (IllegalAccessException e)
        {
            // An access failure is only logged here, then falls through to the
            // IllegalStateException below.
            Logger.logError("GIO.GrowingIOInstrumentation", e.getMessage());
        }
        catch (InvocationTargetException e)
        {
            Throwable target = e.getTargetException();
            // Runtime exceptions from the wrapped method are rethrown unchanged; checked
            // exceptions and errors from it fall through and surface as IllegalStateException
            // instead.
            if ((target instanceof RuntimeException))
                throw (RuntimeException)target;
        }
        throw new IllegalStateException("反射出现异常:" + method);
    }

    private Method findMethod(String name, Class[] parameterTypes)
    {
        Method method;
        try
        {
            Class instrumentationClass = this.instrumentation.getClass();
            // getMethod finds only public methods, inherited ones included, whose parameter types
            // match exactly.
            method = instrumentationClass.getMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        }
        catch (NoSuchMethodException e)
        {
            Logger.logError("GIO.GrowingIOInstrumentation", e.getMessage());
            throw new IllegalStateException("反射出现异常: " + name);
        }
    }

    // Passes the current circle session to activities started in another process.
    private void attachMultiProcessExtras(Intent intent)
    {
        Logger.logDebug("GIO.GrowingIOInstrumentation", "enableMultiProcessCircle " + intent.toString());
        // With no circle enabled the intent is left unchanged.
        if (DebugSession.getInstance().isCircleEnabled())
        {
            intent.putExtra("multiProcess", true);
            intent.putExtra("multiProcessCircleType", DebugSession.getInstance().getCircleType());
            Logger.logDebug("GIO.GrowingIOInstrumentation", "multiProcessCircleType " + DebugSession.getInstance().getCircleType());
            // Token sessions add the token and user id, room sessions add the room number, and any
            // other circle type gets only the flag and the type.
            if (DebugSession.getInstance().isTokenCircle())
            {
                intent.putExtra("multiProcessCricleToken", UserInfo.getInstance().getToken());
                intent.putExtra("multiProcessCircleUserid", UserInfo.getInstance().getUserId());
                Logger.logDebug("GIO.GrowingIOInstrumentation", "multiProcessCricleToken set");
                Logger.logDebug("GIO.GrowingIOInstrumentation", "multiProcessCircleUserid " + UserInfo.getInstance().getUserId());
            }
            else if (DebugSession.getInstance().isRoomCircle())
            {
                intent.putExtra("multiProcessCircleRoomNumber", DebugSession.getInstance().getRoomNumber());
            }
        }
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle bundle)
    {
        this.instrumentation.callActivityOnCreate(activity, bundle);
    }

    @Override
    public Activity newActivity(ClassLoader classLoader, String className, Intent intent)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException
    {
        return this.instrumentation.newActivity(classLoader, className, intent);
    }

    @Override
    public void finish(int resultCode, Bundle bundle)
    {
        this.instrumentation.finish(resultCode, bundle);
    }

    @Override
    public Activity startActivitySync(Intent intent)
    {
        // Extras go in before the call, so the wrapped startActivitySync receives the already
        // extended intent.
        attachMultiProcessExtras(intent);
        return (Activity)invokeMethod(findMethod("startActivitySync", new Class[]{Intent.class}), new Object[]{intent});
    }
}
