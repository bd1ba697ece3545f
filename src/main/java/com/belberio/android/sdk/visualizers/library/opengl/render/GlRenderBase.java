package com.belberio.android.sdk.visualizers.library.opengl.render;

/**
 * {@link GlRenderBase} define the base of an openGl render.
 */
public abstract class GlRenderBase {
}
