// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraftforge.api.distmarker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only types may carry it here; Forge also allows fields, methods and constructors.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface OnlyIn {
    Dist value();
}
