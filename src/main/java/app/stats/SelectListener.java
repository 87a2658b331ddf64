package app.stats;

import picker.Division;

/**
 * Callback that receives a chosen Division.
 */
public interface SelectListener
{
   void onSelect(final Division division);
}
