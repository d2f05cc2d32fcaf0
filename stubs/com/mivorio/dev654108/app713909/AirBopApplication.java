package com.mivorio.dev654108.app713909;

import android.app.Application;

/**
 * Stand-in for the push-notification service's application base class, which is not served: a
 * plain Application that registers for no pushes.
 */
public class AirBopApplication extends Application {
}
