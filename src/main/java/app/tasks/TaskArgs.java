/*
 * Holds the two arguments as final Object fields, set once in the constructor, so readers cast
 * them to the types they expect.
 */
package app.tasks;

/**
 * The arguments of a PhotoDisplayTask: the screen it updates and the value it shows there (the
 * path of a photo file).
 */
public final class TaskArgs {
    public final Object target;
    public final Object value;

    public TaskArgs(Object target, Object value) {
        this.target = target;
        this.value = value;
    }
}
