// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** No renderer: the texts and images of the current frame are recorded with their positions. */
public final class Frame {
    public record Drawn(String kind, String content, int x, int y) {}

    private static final List<Drawn> DRAWN = new ArrayList<>();

    private Frame() {}

    public static void clear() {
        DRAWN.clear();
    }

    public static void text(String text, int x, int y) {
        DRAWN.add(new Drawn("text", text, x, y));
    }

    public static void image(String texture, int x, int y, int w, int h) {
        DRAWN.add(new Drawn("image", texture + " " + w + "x" + h, x, y));
    }

    /** Top to bottom, then left to right. */
    public static List<Drawn> drawn() {
        List<Drawn> sorted = new ArrayList<>(DRAWN);
        sorted.sort(Comparator.comparingInt(Drawn::y).thenComparingInt(Drawn::x));
        return sorted;
    }
}
