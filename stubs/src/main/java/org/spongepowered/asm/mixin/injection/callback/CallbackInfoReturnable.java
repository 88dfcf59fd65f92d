// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> {
    private R returnValue;
    private boolean cancelled;

    public CallbackInfoReturnable(R returnValue) {
        this.returnValue = returnValue;
    }

    public void setReturnValue(R value) {
        // This stub never checks; Mixin throws when the injection is not cancellable.
        this.returnValue = value;
        this.cancelled = true;
    }

    public R getReturnValue() {
        return returnValue;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
