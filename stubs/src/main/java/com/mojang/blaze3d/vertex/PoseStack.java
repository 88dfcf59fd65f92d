// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** Only translation and scale are kept, so recorded images get their on-screen place. */
public class PoseStack {
    private final Deque<double[]> stack = new ArrayDeque<>();
    private double[] pose = {0, 0, 1, 1};

    /** pushPose */
    public void m_85836_() {
        stack.push(pose.clone());
    }

    /** translate */
    public void m_85837_(double x, double y, double z) {
        // z is dropped here; the game's pose also moves along z.
        pose[0] += x * pose[2];
        pose[1] += y * pose[3];
    }

    /** scale */
    public void m_85841_(float x, float y, float z) {
        pose[2] *= x;
        pose[3] *= y;
    }

    /** popPose */
    public void m_85849_() {
        pose = stack.pop();
    }

    public int[] transform(int x, int y, int w, int h) {
        return new int[] {(int) Math.round(pose[0] + x * pose[2]), (int) Math.round(pose[1] + y * pose[3]),
                (int) Math.round(w * pose[2]), (int) Math.round(h * pose[3])};
    }
}
