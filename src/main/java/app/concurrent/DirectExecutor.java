package app.concurrent;

import java.util.concurrent.Executor;

/**
 * Executes tasks on the calling thread in modes 0 and 1, otherwise on a new thread.
 */
public final class DirectExecutor implements Executor {

    public final int mode;

    public DirectExecutor(int mode) {
        this.mode = mode;
    }
    
    @Override
    public void execute(Runnable command) {
        // Modes 0 and 1 run inline, so the caller blocks until the command returns; any other mode
        // starts a new thread for each command.
        switch (mode) {
            case 0: {
                command.run();
                return;
            }
            case 1: {
                command.run();
                return;
            }
            default: {
                new Thread(command).start();
                return;
            }
        }
    }
    
    
    /**
     * Set lazily by CommonUtils.getDirectExecutor.
     */
    public static volatile DirectExecutor sharedInstance;}
