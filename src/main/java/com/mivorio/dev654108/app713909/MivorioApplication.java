/*
 * Prepares process-wide state when the app starts. Multidex is installed as soon as the base
 * context attaches. onCreate then builds an event bus, keeps the resources and application context
 * in static fields, forces the singletons into existence, and starts the analytics agent before ad
 * setup.
 */
package com.mivorio.dev654108.app713909;

import android.content.Context;
import android.content.res.Resources;

import com.flurry.android.FlurryAgent;
import com.squareup.otto.Bus;

public class MivorioApplication
  extends AirBopApplication
{
  private static Context appContext;
  private static Resources resources;
  private Bus bus;
  
  /** The application context, for code that is handed none; null until onCreate has run. */
  static Context getAppContext()
  {
    return appContext;
  }
  
  @Override
  protected void attachBaseContext(Context context)
  {
    super.attachBaseContext(context);
    // Done here, before onCreate, so classes in secondary dex files can load during startup.
    android.support.multidex.MultiDex.install(this);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    this.bus = new Bus();
    resources = getResources();
    appContext = getApplicationContext();
    // Touch the singletons so they are created at startup
    AppSingleton appSingleton = AppSingleton.Holder.INSTANCE;
    FlurryAgent.setVersionName("5.0.10");
    FlurryAgent.Builder builder = new FlurryAgent.Builder();
    builder.logEnabled = false;
    builder.logLevel = 2;
    FlurryAgent.Builder.listener = new FlurrySessionListener();
    // Builder fields not set above go in at their Java field defaults.
    FlurryAgent.init(FlurryAgent.Builder.listener, builder.logEnabled, builder.logLevel, builder.continueSessionMillis, builder.captureUncaughtExceptions, builder.pulseEnabled, builder.reportLocation, builder.performanceMetrics, this, "YOUR_FLURRY_API_KEY");
    AdManager.initialize();
    Singleton singleton = Singleton.SingletonHolder.INSTANCE;
  }
}
