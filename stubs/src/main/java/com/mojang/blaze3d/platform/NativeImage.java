// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class NativeImage {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private final BufferedImage image;

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    /** read: a PNG only, as the game's loader. */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        byte[] bytes = in.readAllBytes();
        if (bytes.length < 8 || !Arrays.equals(Arrays.copyOf(bytes, 8), PNG_SIGNATURE)) {
            throw new IOException("Bad PNG Signature");
        }
        BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(bytes));
        if (image == null) {
            throw new IOException("Could not load image");
        }
        return new NativeImage(image);
    }

    /** getWidth */
    public int m_84982_() {
        return image.getWidth();
    }

    /** getHeight */
    public int m_85084_() {
        return image.getHeight();
    }
}
