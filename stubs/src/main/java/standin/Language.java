// Stand-in for the host (Minecraft's language table), written for the DalviBex mod; not the real API.
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** en_us texts from assets/<namespace>/lang/en_us.json on the classpath, for each namespace a key names. */
public final class Language {
    private static final Map<String, Map<String, String>> BY_NAMESPACE = new HashMap<>();

    private Language() {}

    public static String translate(String key) {
        // Only "minecraft" and each dot-separated part of the key are tried as namespaces, while
        // the game merges every namespace's file into one table.
        for (String namespace : ("minecraft." + key).split("\\.")) {
            String text = table(namespace).get(key);
            if (text != null) {
                return text;
            }
        }
        return key;
    }

    private static synchronized Map<String, String> table(String namespace) {
        return BY_NAMESPACE.computeIfAbsent(namespace, ns -> {
            try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + ns + "/lang/en_us.json")) {
                if (in == null) {
                    return Map.of();
                }
                Map<String, String> table = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<Map<String, String>>() {}.getType());
                return table != null ? table : Map.of();
            } catch (Exception e) {
                return Map.of();
            }
        });
    }
}
