/*
 * Implements an animation listener whose target field holds different things depending on the
 * constructor. The Context constructor stores the application context and computes canWrite from
 * the WRITE_SETTINGS permission and Settings.System.canWrite. getInstance lazily creates one such
 * instance, using double-checked locking on a volatile field. The view constructor stores an
 * ActionBarContextView instead, and all three callbacks cast target to that type. Within the
 * callbacks, canWrite is reused as a cancel flag.
 */
package mta;

import android.content.Context;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import anim.ViewAnimationListener;

import java.lang.reflect.Method;

import app.exif.JsonUtils;

public final class SettingsWriteGuard
implements ViewAnimationListener
{
public int failureCount = 0;
public Object target = null;
public boolean canWrite = false;
public static volatile SettingsWriteGuard instance = null;

public SettingsWriteGuard(Context context) {
  this.target = context.getApplicationContext();
  try
  {
    this.canWrite = JsonUtils.hasPermission((Context) this.target, "android.permission.WRITE_SETTINGS");
    if (this.canWrite)
    {
      // Settings.System.canWrite is looked up by reflection
      Method canWriteMethod = Settings.System.class.getDeclaredMethod("canWrite", new Class[] { Context.class });

      canWriteMethod.setAccessible(true);
      this.canWrite = ((Boolean)canWriteMethod.invoke(null, new Object[] { this.target })).booleanValue();
    }
  } catch (Throwable e) {
    // Counts failures, and a stack trace is printed only while the count is below 10.
    if (this.failureCount++ < 10)
      e.printStackTrace();
  }
}

public static SettingsWriteGuard getInstance(Context context)
{
  if (instance == null) {
    synchronized (SettingsWriteGuard.class)
    {
      // Checked again inside the lock so that two threads that both saw null do not each create an
      // instance.
      if (instance == null)
        instance = new SettingsWriteGuard(context);
    }
  }
  return instance;
}

@Override
public final void onStart()
{
  ActionBarContextView.a((ActionBarContextView)this.target);
  // Clears the flag at the start, so onEnd does its work unless onCancel runs before it.
  this.canWrite = false;
}

@Override
public final void onCancel(View view) {
  this.canWrite = true;
}

@Override
public final void onEnd()
{
  // The flag set by onCancel makes onEnd return before touching the view.
  if (this.canWrite) {
    return;
  }
  ((ActionBarContextView)this.target).z = null;

  // The failureCount value is passed to ActionBarContextView.b together with the view.
  ActionBarContextView.b((ActionBarContextView)this.target, this.failureCount);
}

  public SettingsWriteGuard(ActionBarContextView view){
	target = view;
	canWrite = false;
}
  
}
