// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraft.network.chat;

import standin.Language;

/** Text from assets/<namespace>/lang/en_us.json on the classpath; the key itself when absent. */
public class TranslatableComponent implements Component {
    private final String key;

    public TranslatableComponent(String key) {
        this.key = key;
    }

    @Override
    public String getString() {
        return Language.translate(key);
    }

    @Override
    public String toString() {
        return getString();
    }
}
