/*
 * Builds a RenderEffect that first applies the caller's input effect, then a runtime shader that,
 * near the border of a rounded rectangle filling size, samples content shifted along the edge
 * normal and adds a faint highlight strongest on edges facing up and left. INSTANCE is the only
 * instance, as the constructor is private.
 */
package dev.ralmevo.nextbox.ui;

import android.graphics.RenderEffect;
import android.graphics.RuntimeShader;

/** Bends content near the edges of a rounded rectangle and adds a faint highlight, chained before another effect. */
final class Refraction {
    public static final Refraction INSTANCE = new Refraction();

    private Refraction() {
    }

    public final RenderEffect chain_eZhPAX0(RenderEffect input, long packedSize, float size, float radius, float shader) {
        RuntimeShader shader2 = new RuntimeShader(SRC);
        // Width and height are packed as float bit patterns in the high and low halves.
        shader2.setFloatUniform("size", Float.intBitsToFloat((int) (packedSize >> 32)), Float.intBitsToFloat((int) (packedSize & 0xFFFFFFFFL)));
        // The size argument feeds the radius uniform, and radius feeds strength, the sampling
        // offset in pixels at the border.
        shader2.setFloatUniform("radius", size);
        // Edge is kept at least 1 so the shader's d / edge never divides by zero.
        shader2.setFloatUniform("edge", Math.max(shader, 1.0f));
        shader2.setFloatUniform("strength", radius);
        // createChainEffect applies its second argument first, so input runs before the
        // refraction.
        RenderEffect render$delegate = RenderEffect.createChainEffect(RenderEffect.createRuntimeShaderEffect(shader2, "content"), input);
        render$delegate.getClass();
        return render$delegate;
    }

    /**
     * Example: a 200x100 box, radius 20, edge 10, at xy (195,50) gives q = (15,-30), d = -5, t =
     * 0.5, bend 0.125 and g = (1,0), so content is sampled 0.125 * strength pixels to the left; at
     * the center d = -50 and t = 0, so nothing moves.
     */
    private static final String SRC = "\n        uniform shader content;\n        uniform float2 size;\n        uniform float radius;\n        uniform float edge;\n        uniform float strength;\n\n        half4 main(float2 xy) {\n            float2 h = size * 0.5;\n            float2 p = xy - h;\n            float2 q = abs(p) - (h - float2(radius));\n            float d = length(max(q, float2(0.0))) + min(max(q.x, q.y), 0.0) - radius;\n            float2 g;\n            if (q.x > 0.0 && q.y > 0.0) {\n                g = normalize(q) * sign(p);\n            } else if (q.x > q.y) {\n                g = float2(sign(p.x), 0.0);\n            } else {\n                g = float2(0.0, sign(p.y));\n            }\n            float t = clamp(1.0 + d / edge, 0.0, 1.0);\n            float bend = t * t * t;\n            half4 c = content.eval(xy - g * bend * strength);\n            float light = bend * (0.5 + 0.5 * dot(g, float2(-0.7071, -0.7071)));\n            c.rgb += half3(light * 0.22);\n            return c;\n        }\n    ";
}
