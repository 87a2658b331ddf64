package app.steps;

/**
 * Told the total of the steps read for a period (ListCallback kind 3 sums a step read into it).
 */
public interface StepTotalCallback {
    void setTotalSteps(int total);
}
