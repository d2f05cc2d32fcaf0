package com.mivorio.dev654108.app713909;

/**
 * Base of the dashboard screens, which open the app's sections.
 */
public abstract class DashboardActivity extends MivorioActivity {
}
