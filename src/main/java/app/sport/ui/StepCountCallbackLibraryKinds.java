// Lines moved out of StepCountCallback unchanged: its CallbackToFutureAdapter.Resolver role (CameraX
// ListFuture's attachCompleter, with androidx.core Preconditions.checkState inlined). No app code
// hands a StepCountCallback a ListFuture; the file stays out of the build.
package app.sport.ui;

import app.check.MarkerCoordinates;
import app.future.ResultFuture;
import app.task2.ListFuture;

final class StepCountCallbackLibraryKinds {
    @Override
    public String setResult(ResultFuture result) {
        ListFuture ft = (ListFuture) this.owner;
        // A result may be set only once. The check is passed the condition that none is stored
        // yet.
        MarkerCoordinates.checkState("The result can only set once!", ft.result == null);
        ft.result = result;
        return "ListFuture[" + this + "]";
    }
}
