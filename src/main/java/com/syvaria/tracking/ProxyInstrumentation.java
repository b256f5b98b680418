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
    private Instrumentation instrumentation = null;

    public ProxyInstrumentation(Instrumentation paramInstrumentation)
    {
        this.instrumentation = paramInstrumentation;
    }

    /**
     * Reflective call on the wrapped instance. A RuntimeException from the target is rethrown
     * unchanged. An access failure or a checked exception from the target ends in
     * IllegalStateException, so a failure never returns null.
     */
    private Object invokeMethod(Method paramMethod, Object[] paramArrayOfObject)
    {
        try
        {
            Object localObject = paramMethod.invoke(this.instrumentation, paramArrayOfObject);
            return localObject;
        }
        catch (IllegalAccessException localIllegalAccessException)
        {
            Logger.logError("GIO.GrowingIOInstrumentation", localIllegalAccessException.getMessage());
        }
        catch (InvocationTargetException localInvocationTargetException)
        {
            Throwable localThrowable = localInvocationTargetException.getTargetException();
            if ((localThrowable instanceof RuntimeException))
                throw (RuntimeException)localThrowable;
        }
        throw new IllegalStateException("反射出现异常:" + paramMethod);
    }

    private Method findMethod(String paramString, Class[] paramArrayOfClass)
    {
        Method localMethod;
        try
        {
            Class localClass = this.instrumentation.getClass();
            // getMethod finds public methods only, inherited ones included. A missing method is
            // logged and then turned into IllegalStateException.
            localMethod = localClass.getMethod(paramString, paramArrayOfClass);
            localMethod.setAccessible(true);
            return localMethod;
        }
        catch (NoSuchMethodException localNoSuchMethodException)
        {
            Logger.logError("GIO.GrowingIOInstrumentation", localNoSuchMethodException.getMessage());
            throw new IllegalStateException("反射出现异常: " + paramString);
        }
    }

    // Passes the current circle session to activities started in another process.
    private void attachMultiProcessExtras(Intent paramIntent)
    {
        // Extras are added only while circle mode is on. A token circle wins over a room circle if
        // both report true, and it carries token and user id. A room circle carries only the room
        // number.
        Logger.logDebug("GIO.GrowingIOInstrumentation", "enableMultiProcessCircle " + paramIntent.toString());
        if (DebugSession.getInstance().isCircleEnabled())
        {
            paramIntent.putExtra("multiProcess", true);
            paramIntent.putExtra("multiProcessCircleType", DebugSession.getInstance().getCircleType());
            Logger.logDebug("GIO.GrowingIOInstrumentation", "multiProcessCircleType " + DebugSession.getInstance().getCircleType());
            if (DebugSession.getInstance().isTokenCircle())
            {
                paramIntent.putExtra("multiProcessCricleToken", UserInfo.getInstance().getToken());
                paramIntent.putExtra("multiProcessCircleUserid", UserInfo.getInstance().getUserId());
                Logger.logDebug("GIO.GrowingIOInstrumentation", "multiProcessCricleToken set");
                Logger.logDebug("GIO.GrowingIOInstrumentation", "multiProcessCircleUserid " + UserInfo.getInstance().getUserId());
            }
            else if (DebugSession.getInstance().isRoomCircle())
            {
                paramIntent.putExtra("multiProcessCircleRoomNumber", DebugSession.getInstance().getRoomNumber());
            }
        }
    }

    @Override
    public void callActivityOnCreate(Activity paramActivity, Bundle paramBundle)
    {
        this.instrumentation.callActivityOnCreate(paramActivity, paramBundle);
    }

    @Override
    public Activity newActivity(ClassLoader paramClassLoader, String paramString, Intent paramIntent)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException
    {
        return this.instrumentation.newActivity(paramClassLoader, paramString, paramIntent);
    }

    @Override
    public void finish(int paramInt, Bundle paramBundle)
    {
        this.instrumentation.finish(paramInt, paramBundle);
    }

    @Override
    public Activity startActivitySync(Intent paramIntent)
    {
        // Extras must go onto the intent before forwarding, since the wrapped instrumentation
        // starts the activity from this same intent.
        attachMultiProcessExtras(paramIntent);
        return (Activity)invokeMethod(findMethod("startActivitySync", new Class[]{Intent.class}), new Object[]{paramIntent});
    }
}
