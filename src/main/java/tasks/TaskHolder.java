/*
 * Pairs a kind number with the object it refers to; both are final and set once.
 */
package tasks;

/**
 * Carries the task that a posted status runnable reports on (kind 29: a VideoComposeTask read
 * back by ExportStatusRunnable).
 */
public final class TaskHolder {
    public final int kind;
    public final Object target;

    public TaskHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
