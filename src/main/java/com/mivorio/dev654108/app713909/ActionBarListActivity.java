/*
 * Base screen type for activities that also handle list item clicks.
 */
package com.mivorio.dev654108.app713909;

import android.widget.AdapterView;

public abstract class ActionBarListActivity
  extends MivorioActivity
  implements AdapterView.OnItemClickListener
{
}
