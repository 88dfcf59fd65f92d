// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraftforge.eventbus.api;

/** Event base; a cancelled flag set by a listener stays for the poster to read. */
public class Event {
    private boolean canceled;

    public boolean isCancelable() {
        return false;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Attempted to cancel an uncancelable event " + getClass().getName());
        }
        canceled = cancel;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
