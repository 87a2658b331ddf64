/*
 * Callback that receives the Division a user has chosen.
 */
package app.stats;

import top.defaults.view.Division;

public interface SelectListener
{
   void onSelect(final Division division);
}
