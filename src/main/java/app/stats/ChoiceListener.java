package app.stats;

/**
 * Receives AgreementDialog's result: 0 for ok, -1 for cancel.
 */
public interface ChoiceListener
{
   void onChoice(final int choice);
}
