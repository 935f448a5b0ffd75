/*
 * Builds a glass-like surface modifier and the helpers around it. backdropSource records a view
 * subtree into the layer of a shared Backdrop and stores that subtree's layout origin.
 * glass_vdCE0B0 tracks its own origin, redraws the same layer shifted by the difference between
 * the two origins through an effect layer, then adds a dim fill and an optional gradient rim.
 * Without the LocalGlass flag, a backdrop or API 31, it falls back to a flat background.
 * GlowBackground paints three soft color blobs over the palette background, and WindowBlurBehind
 * sets blur-behind flags on the hosting window.
 */
package dev.ralmevo.nextbox.ui;

import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import dev.ralmevo.nextbox.ui.theme.Nb;
import dev.ralmevo.nextbox.ui.theme.NbColors;

import unnamed.a22;
import unnamed.bd0;
import unnamed.bq0;
import unnamed.cb0;
import unnamed.cs0;
import unnamed.d3;
import unnamed.g;
import unnamed.g02;
import unnamed.g7;
import unnamed.gs0;
import unnamed.hc0;
import unnamed.hg;
import unnamed.hj1;
import unnamed.hz;
import unnamed.i7;
import unnamed.ic0;
import unnamed.in1;
import unnamed.j3;
import unnamed.j50;
import unnamed.j80;
import unnamed.jo0;
import unnamed.k31;
import unnamed.lm;
import unnamed.mb0;
import unnamed.mz;
import unnamed.n2;
import unnamed.na1;
import unnamed.o01;
import unnamed.og;
import unnamed.oi2;
import unnamed.pn;
import unnamed.q;
import unnamed.q21;
import unnamed.qb;
import unnamed.qf0;
import unnamed.qn;
import unnamed.qu2;
import unnamed.r51;
import unnamed.s30;
import unnamed.t02;
import unnamed.t30;
import unnamed.td2;
import unnamed.tq0;
import unnamed.u42;
import unnamed.ug1;
import unnamed.v42;
import unnamed.vd2;
import unnamed.vw;
import unnamed.wa;
import unnamed.we0;
import unnamed.x41;
import unnamed.xe0;
import unnamed.xg1;
import unnamed.xy1;

public final class GlassKt {
    /**
     * Read with $composer.j(...) and cast to Boolean in glass_vdCE0B0, backdropSource and
     * WindowBlurBehind. A false value turns each of them into its plain or no-op path.
     */
    private static final xy1 LocalGlass = new qf0(new n2(20), 1);
    private static final xy1 LocalBottomInset = new qf0(new n2(21), 1);

    public static final xy1 getLocalGlass() {
        return LocalGlass;
    }

    public static final xy1 getLocalBottomInset() {
        return LocalBottomInset;
    }

    private static final boolean LocalGlass$lambda$0() {
        return false;
    }

    // Entry points called from the shared lambda classes.
    public static boolean defaultGlassEnabled() {
        // Returns a constant false.
        return LocalGlass$lambda$0();
    }

    private static final bd0 LocalBottomInset$lambda$0() {
        // Holds the constant 0.0F.
        return new bd0(0.0F);
    }

    public static bd0 defaultBottomInset() {
        return LocalBottomInset$lambda$0();
    }

    /**
     * Bits of $default pick built-in values: 4 for dimColor, 8 for borderColor, 16 for edge (18),
     * 32 for chromatic (12) and 64 for specular (true). radius and backdrop have no default. The
     * group opened by W must be closed by p(false) before the single return.
     */
    public static final xg1 glass_vdCE0B0(xg1 $this$glass_u2dvdCE0B0, final Backdrop backdrop, float radius, long dimColor, long borderColor, float edge, float chromatic, boolean specular, t30 $composer, int $changed, int $default) {
        bq0 $composer2 = (bq0) $composer;
        $composer2.W(2054400077);
        long dimColor2;
        if (($default & 4) != 0) {
            long card = Nb.INSTANCE.getC($composer2, 6).getCard_0d7_KjU();
            // Derived from the palette card color, with factor 0.5 for a dark palette and 0.55
            // otherwise.
            dimColor2 = mz.b(Nb.INSTANCE.getC($composer2, 6).getDark() ? 0.5f : 0.55f, card);
        } else {
            dimColor2 = dimColor;
        }
        long borderColor2 = ($default & 8) != 0 ? Nb.INSTANCE.getC($composer2, 6).getCard_0d7_KjU() : borderColor;
        float edge2 = ($default & 16) != 0 ? 18.0f : edge;
        float chromatic2 = ($default & 32) != 0 ? 12.0f : chromatic;
        boolean specular2 = ($default & 64) != 0 ? true : specular;
        NbColors pal = Nb.INSTANCE.getC($composer2, 6);
        u42 shape = v42.a(radius);
        xg1 result;
        // All three conditions must hold for the layered path. On API levels below 31 the
        // RenderEffect used by glassEffect__93gMUo does not exist.
        if ((Boolean) $composer2.j(LocalGlass) && backdrop != null && Build.VERSION.SDK_INT >= 31) {
            cs0 layer = gs0.a($composer2);
            Object remembered = $composer2.L();
            og empty = s30.a;
            // Stored once per call site: a holder for the packed origin, starting at 0L. The
            // layout callback below rewrites it, and glassDrawBackdrop reads it.
            if (remembered == empty) {
                remembered = k31.o(new in1(0L));
                $composer2.f0(remembered);
            }
            hj1 origin$delegate = (hj1) remembered;
            Object rememberedLayout = $composer2.L();
            if (rememberedLayout == empty) {
                rememberedLayout = new qb(origin$delegate, 2);
                $composer2.f0(rememberedLayout);
            }
            // The remembered qb object wraps the same origin holder. glassTrackOrigin is the
            // matching entry that writes the layout's O(0L) into that holder.
            xg1 positioned = vw.D($this$glass_u2dvdCE0B0, (jo0) rememberedLayout);
            // Each argument gets its own bit group in $changed. If the group XOR its midpoint
            // exceeds the threshold, the composer compares the value. Otherwise the group alone
            // decides, and it counts as changed only when it equals the threshold. Because | does
            // not short-circuit, every comparison runs on every call.
            boolean invalid = ((($changed & 0x380) ^ 0x180) > 256 && $composer2.c(radius) || ($changed & 0x180) == 256)
                    | $composer2.h(layer)
                    | ((($changed & 0x70000) ^ 0x30000) > 131072 && $composer2.c(edge2) || ($changed & 0x30000) == 131072)
                    | ((($changed & 0x380000) ^ 0x180000) > 1048576 && $composer2.c(chromatic2) || ($changed & 0x180000) == 1048576)
                    | $composer2.f(pal)
                    | ((($changed & 0x70) ^ 0x30) > 32 && $composer2.h(backdrop) || ($changed & 0x30) == 32)
                    | ((($changed & 0x1c00) ^ 0xc00) > 2048 && $composer2.e(dimColor2) || ($changed & 0xc00) == 2048)
                    | ((($changed & 0x1c00000) ^ 0xc00000) > 8388608 && $composer2.g(specular2) || ($changed & 0xc00000) == 8388608);
            Object rememberedCache = $composer2.L();
            // Rebuilds the cache lambda when any input changed or nothing is stored yet. Otherwise
            // the old lambda, with its captured values, is reused.
            if (invalid || rememberedCache == empty) {
                // Argument order matters: edge2 and chromatic2 land in parameters named $chromatic
                // and $bloom of the cache builder.
                jo0 buildCache = scope -> glassDrawCache(radius, layer, edge2, chromatic2, pal, dimColor2, specular2, backdrop, origin$delegate, (qn) scope);
                $composer2.f0(buildCache);
                rememberedCache = buildCache;
            }
            // The cached drawing is attached to the positioned modifier, and hg.o with the rounded
            // shape is applied last.
            result = hg.o(g7.N(positioned, (jo0) rememberedCache), shape);
        } else {
            // The fallback fills with borderColor2, not dimColor2.
            xg1 background = j80.g(hg.o($this$glass_u2dvdCE0B0, shape), borderColor2, o01.n);
            xg1 base = ug1.a;
            // Only when specular is set does it chain hg.m with width 1.0f, the palette cardBorder
            // color and the same shape. Otherwise it chains the empty ug1.a.
            result = background.c(specular2 ? hg.m(base, 1.0f, pal.getCardBorder_0d7_KjU(), shape) : base);
        }
        $composer2.p(false);
        return result;
    }

    private static final long glass_vdCE0B0$lambda$1(hj1 $origin$delegate) {
        // Unwraps the packed x/y long stored in the in1 held by the delegate.
        return ((in1) $origin$delegate.getValue()).a;
    }

    private static final void glass_vdCE0B0$lambda$2(hj1 $origin$delegate, long j) {
        $origin$delegate.setValue(new in1(j));
    }

    private static final qu2 glass_vdCE0B0$lambda$3$0(hj1 $origin$delegate, x41 $this$layout) {
        glass_vdCE0B0$lambda$2($origin$delegate, $this$layout.O(0L));
        return qu2.a;
    }

    public static qu2 glassTrackOrigin(hj1 $origin$delegate, x41 $this$layout) {
        return glass_vdCE0B0$lambda$3$0($origin$delegate, $this$layout);
    }

    private static final a22 glassEffect__93gMUo(long j, float f, float f2, float f3, float f4) {
        // Returns null when the platform is below 31 or either half of the packed size is zero or
        // negative. The high 32 bits hold the first float and the low 32 bits the second. For
        // example, a 0 x 48 size yields no effect.
        if (Build.VERSION.SDK_INT < 31 || Float.intBitsToFloat((int) (j >> 32)) <= 0.0f || Float.intBitsToFloat((int) (j & 4294967295L)) <= 0.0f) {
            return null;
        }
        Shader.TileMode tileMode = Shader.TileMode.CLAMP;
        // cb0.e receives f2 for both axes.
        RenderEffect bloom = cb0.e(f2, f2);
        // Refraction is chained after the first effect only on API 33+ with a positive f3.
        // Otherwise the effect from cb0.e is used alone.
        return (Build.VERSION.SDK_INT < 33 || f3 <= 0.0f) ? new wa(bloom) : new wa(Refraction.INSTANCE.chain_eZhPAX0(bloom, j, f, f3, f4));
    }

    /**
     * Runs each time the draw cache is built, so scaled values are computed here once, not on
     * every frame.
     */
    private static final we0 glass_vdCE0B0$lambda$4$0(final float $radius, final cs0 $point, final float $chromatic, final float $bloom, final NbColors $pal, final long $dimColor, final boolean $specular, final Backdrop $backdrop, hj1 $origin$delegate, qn drawWithCache) {
        // The corner value is the radius scaled by drawWithCache.b(), capped at half of td2.b of
        // the size. For example, radius 24 with b() = 2 gives 48; if td2.b returns 80 the cap is
        // 40, so $h = 40.
        float $h = Math.min($radius * drawWithCache.b(), td2.b(drawWithCache.i.d()) / 2.0f);
        // Passes the size, $h, $chromatic and $bloom each scaled by b(), and $h capped at 20·b().
        // In the example above the last value is min(40, 40) = 40.
        $point.j(glassEffect__93gMUo(drawWithCache.i.d(), $h, $chromatic * drawWithCache.b(), $bloom * drawWithCache.b(), Math.min($h, 20.0f * drawWithCache.b())));
        $point.k(0L, drawWithCache.i.d(), $h);
        // Guards a one-time step: the two flags are set and a() is called only the first time this
        // layer passes through here.
        if (!$point.w) {
            $point.w = true;
            $point.g = true;
            $point.a();
        }
        // The rim stroke is one unit scaled by b(). glassDraw uses it both as the stroke width and
        // for the rim inset.
        final float $f = 1.0f * drawWithCache.b();
        long white = mz.c;
        // The rim starts from white with factor 0.3 on a dark palette and 0.9 otherwise. It ends
        // at 0.05 or 0.3.
        long startColor = mz.b($pal.getDark() ? 0.3f : 0.9f, white);
        mz start = new mz(startColor);
        float endAlpha = $pal.getDark() ? 0.05f : 0.3f;
        // Vertical gradient from the top edge down to infinity.
        na1 rimBrush = new na1(hz.I(new mz[]{start, new mz(mz.b(endAlpha, white))}),
                (long) Float.floatToRawIntBits(0.0f) << 32 | Float.floatToRawIntBits(0.0f) & 4294967295L,
                (long) Float.floatToRawIntBits(0.0f) << 32 | Float.floatToRawIntBits(Float.POSITIVE_INFINITY) & 4294967295L);
        jo0 draw = scope -> glassDraw($point, $dimColor, $h, $specular, rimBrush, $f, $backdrop, $origin$delegate, (xe0) scope);
        // The returned value wraps the per-frame draw lambda, so later frames reuse the values
        // computed above.
        return drawWithCache.a(new pn(draw, 0));
    }

    public static we0 glassDrawCache(float radius, cs0 layer, float edge, float chromatic, NbColors pal, long dimColor, boolean specular, Backdrop backdrop, hj1 origin$delegate, qn drawWithCache) {
        return glass_vdCE0B0$lambda$4$0(radius, layer, edge, chromatic, pal, dimColor, specular, backdrop, origin$delegate, drawWithCache);
    }

    private static final qu2 glass_vdCE0B0$lambda$4$0$0(cs0 layer, long dimColor, float radius, boolean specular, lm rimBrush, float stroke, Backdrop backdrop, hj1 $origin$delegate, xe0 scope) {
        // The backdrop drawing callback that y(...) renders into the layer.
        g drawBackdrop = new g(17, backdrop, $origin$delegate);
        long size = scope.d();
        // The float size is truncated to whole numbers and repacked as an int pair. For example,
        // 120.7 x 48.2 becomes 120 x 48 before being passed with the callback and the layer.
        scope.y((long) (int) Float.intBitsToFloat((int) (size >> 32)) << 32
                | (int) Float.intBitsToFloat((int) (size & 4294967295L)) & 4294967295L, drawBackdrop, layer);
        // Draws the layer that was just filled, then the dim fill goes on top using dimColor and
        // the corner value packed for both axes.
        hg.u(scope, layer);
        xe0.a0(scope, dimColor, 0L, 0L, (long) Float.floatToRawIntBits(radius) << 32 | Float.floatToRawIntBits(radius) & 4294967295L, null, 246);
        if (specular) {
            // Pulls the rim in by half the stroke on each side, so the stroke stays inside the
            // bounds. For example, with stroke 2, size 200 x 100 and radius 40, the inset is (1,
            // 1), the size is 198 x 98 and the corner is 39.
            float $rim = stroke / 2.0f;
            long $inset = (long) Float.floatToRawIntBits($rim) << 32 | Float.floatToRawIntBits($rim) & 4294967295L;
            float width = Float.intBitsToFloat((int) (scope.d() >> 32)) - stroke;
            float height = Float.intBitsToFloat((int) (scope.d() & 4294967295L)) - stroke;
            long $size = (long) Float.floatToRawIntBits(width) << 32 | Float.floatToRawIntBits(height) & 4294967295L;
            float corner = radius - $rim;
            xe0.E0(scope, rimBrush, $inset, $size, (long) Float.floatToRawIntBits(corner) << 32 | Float.floatToRawIntBits(corner) & 4294967295L, new oi2(stroke, 0.0f, 0, 0, 30), 208);
        }
        return qu2.a;
    }

    public static qu2 glassDraw(cs0 layer, long dimColor, float radius, boolean specular, na1 rimBrush, float stroke, Backdrop backdrop, hj1 origin$delegate, xe0 scope) {
        return glass_vdCE0B0$lambda$4$0$0(layer, dimColor, radius, specular, rimBrush, stroke, backdrop, origin$delegate, scope);
    }

    private static final qu2 glass_vdCE0B0$lambda$4$0$0$0(Backdrop backdrop, hj1 $origin$delegate, xe0 scope) {
        // The offset is the backdrop origin minus this surface's origin. With the backdrop at (0,
        // 0) and the glass at (16, 200), the layer is drawn shifted by (-16, -200).
        float dx = Float.intBitsToFloat((int) (backdrop.getOrigin_F1C5BW0() >> 32))
                - Float.intBitsToFloat((int) (glass_vdCE0B0$lambda$1($origin$delegate) >> 32));
        float dy = Float.intBitsToFloat((int) (backdrop.getOrigin_F1C5BW0() & 4294967295L))
                - Float.intBitsToFloat((int) (glass_vdCE0B0$lambda$1($origin$delegate) & 4294967295L));
        ((j3) scope.F().U).V(dx, dy);
        try {
            // The finally block undoes the shift even if drawing throws, so later drawing in the
            // same scope is not left translated.
            hg.u(scope, backdrop.getLayer());
        } finally {
            ((j3) scope.F().U).V(-dx, -dy);
        }
        return qu2.a;
    }

    public static qu2 glassDrawBackdrop(Backdrop backdrop, hj1 origin$delegate, xe0 scope) {
        return glass_vdCE0B0$lambda$4$0$0$0(backdrop, origin$delegate, scope);
    }

    /**
     * A new Backdrop wraps the layer from gs0.a. It is recreated only when the composer reports
     * the layer changed or nothing is stored yet.
     */
    public static final Backdrop rememberBackdrop(t30 $composer, int $changed) {
        cs0 layer = gs0.a($composer);
        bq0 $composer2 = (bq0) $composer;
        boolean fz = $composer2.f(layer);
        Object remembered = $composer2.L();
        if (fz || remembered == s30.a) {
            remembered = new Backdrop(layer);
            $composer2.f0(remembered);
        }
        return (Backdrop) remembered;
    }

    /**
     * Writes the Backdrop that glass_vdCE0B0 later reads. With the LocalGlass flag off, it closes
     * its group and returns the modifier unchanged, so nothing is recorded.
     */
    public static final xg1 backdropSource(xg1 $this$backdropSource, final Backdrop backdrop, t30 $composer, int $changed) {
        bq0 $composer2 = (bq0) $composer;
        $composer2.W(-502002496);
        if (!(Boolean) $composer2.j(LocalGlass)) {
            $composer2.p(false);
            return $this$backdropSource;
        }
        // Computed once and used for both remembered objects below. Each is rebuilt only when the
        // backdrop argument differs.
        int i2 = ($changed & 112) ^ 48;
        boolean z = (i2 > 32 && $composer2.h(backdrop)) || ($changed & 48) == 32;
        Object remembered = $composer2.L();
        og companion = s30.a;
        if (z || remembered == companion) {
            remembered = new tq0(backdrop, 0);
            $composer2.f0(remembered);
        }
        xg1 positioned = vw.D($this$backdropSource, (jo0) remembered);
        boolean z2 = (i2 > 32 && $composer2.h(backdrop)) || ($changed & 48) == 32;
        Object remembered2 = $composer2.L();
        if (z2 || remembered2 == companion) {
            remembered2 = new tq0(backdrop, 1);
            $composer2.f0(remembered2);
        }
        xg1 recorded = g7.O(positioned, (jo0) remembered2);
        $composer2.p(false);
        return recorded;
    }

    private static final qu2 backdropSource$lambda$0$0(Backdrop $backdrop, x41 $this$layout) {
        // Stores the packed origin that glassDrawBackdrop subtracts its own origin from.
        $backdrop.setOrigin_k_4lQ0M($this$layout.O(0L));
        return qu2.a;
    }

    public static qu2 backdropTrackOrigin(Backdrop backdrop, x41 $this$layout) {
        return backdropSource$lambda$0$0(backdrop, $this$layout);
    }

    private static final qu2 backdropSource$lambda$1$0(final Backdrop $backdrop, j50 $this$drawWithContent) {
        cs0 layer = $backdrop.getLayer();
        q record = new q(13, $this$drawWithContent);
        r51 nodeScope = (r51) $this$drawWithContent;
        long size = nodeScope.d();
        // Records this node's content into the backdrop layer at the truncated integer size, using
        // the record callback.
        nodeScope.y((long) (int) Float.intBitsToFloat((int) (size >> 32)) << 32
                | (int) Float.intBitsToFloat((int) (size & 4294967295L)) & 4294967295L, record, layer);
        // Draws the recorded layer back into this node, so the source content stays visible in
        // place.
        hg.u($this$drawWithContent, $backdrop.getLayer());
        return qu2.a;
    }

    public static qu2 backdropDrawContent(Backdrop backdrop, j50 $this$drawWithContent) {
        return backdropSource$lambda$1$0(backdrop, $this$drawWithContent);
    }

    private static final qu2 backdropSource$lambda$1$0$0(j50 content, xe0 $this$record) {
        ((r51) content).a();
        return qu2.a;
    }

    public static qu2 backdropRecordContent(j50 content, xe0 $this$record) {
        return backdropSource$lambda$1$0$0(content, $this$record);
    }

    private static final void GlowBackground$lambda$0$0$blob(xe0 $this$draw, float $f, long color, float alpha, long center, float radius) {
        mz[] stops = new mz[2];
        // The first stop uses a factor of alpha times $f. The second stop is mz.f, so each blob
        // fades from the center out to its radius.
        long faded = mz.b(alpha * $f, color);
        stops[0] = new mz(faded);
        long transparent = mz.f;
        stops[1] = new mz(transparent);
        xe0.v0($this$draw, new g02(hz.I(stops), center, radius), 0L, 0L, 0.0f, null, 126);
    }

    private static final qu2 GlowBackground$lambda$0$0(NbColors pal, long core, float intensity, xe0 scope) {
        // Base factors: 0.2 on a dark palette and 0.3 otherwise. The second and third blobs use
        // 0.85x and 0.7x of that.
        float alpha = pal.getDark() ? 0.2f : 0.3f;
        long accent = pal.getAccent_0d7_KjU();
        // Centers and radii are fractions of the draw size. For 400 x 800 they are (20, 16) with
        // radius 380, (420, 304) with radius 340, and (60, 784) with radius 360, so blobs can
        // extend past the edges.
        float x1 = Float.intBitsToFloat((int) (scope.d() >> 32)) * 0.05f;
        float y1 = Float.intBitsToFloat((int) (scope.d() & 4294967295L)) * 0.02f;
        GlowBackground$lambda$0$0$blob(scope, intensity, accent, alpha,
                (long) Float.floatToRawIntBits(x1) << 32 | Float.floatToRawIntBits(y1) & 4294967295L,
                Float.intBitsToFloat((int) (scope.d() >> 32)) * 0.95f);
        float x2 = Float.intBitsToFloat((int) (scope.d() >> 32)) * 1.05f;
        float y2 = Float.intBitsToFloat((int) (scope.d() & 4294967295L)) * 0.38f;
        GlowBackground$lambda$0$0$blob(scope, intensity, core, alpha * 0.85f,
                (long) Float.floatToRawIntBits(x2) << 32 | Float.floatToRawIntBits(y2) & 4294967295L,
                Float.intBitsToFloat((int) (scope.d() >> 32)) * 0.85f);
        long accent2 = pal.getAccent_0d7_KjU();
        float x3 = Float.intBitsToFloat((int) (scope.d() >> 32)) * 0.15f;
        float y3 = Float.intBitsToFloat((int) (scope.d() & 4294967295L)) * 0.98f;
        GlowBackground$lambda$0$0$blob(scope, intensity, accent2, alpha * 0.7f,
                (long) Float.floatToRawIntBits(x3) << 32 | Float.floatToRawIntBits(y3) & 4294967295L,
                Float.intBitsToFloat((int) (scope.d() >> 32)) * 0.9f);
        return qu2.a;
    }

    public static qu2 glowBackgroundDraw(NbColors pal, long core, float intensity, xe0 scope) {
        return GlowBackground$lambda$0$0(pal, core, intensity, scope);
    }

    /**
     * Bit 1 of $default stands for the modifier and bit 2 for f. dirty keeps two bits per argument
     * in $changed. The body runs only when O(...) allows it; otherwise R() skips it.
     */
    public static final void GlowBackground(xg1 modifier, float f, t30 $composer, int $changed, int $default) {
        bq0 $composer2 = (bq0) $composer;
        $composer2.X(31647147);
        int i2 = $default & 1;
        int dirty;
        if (i2 != 0) {
            dirty = $changed | 6;
        } else if (($changed & 6) == 0) {
            dirty = ($composer2.f(modifier) ? 4 : 2) | $changed;
        } else {
            dirty = $changed;
        }
        int i3 = $default & 2;
        if (i3 != 0) {
            dirty |= 48;
        } else if (($changed & 48) == 0) {
            dirty |= $composer2.c(f) ? 32 : 16;
        }
        if ($composer2.O(dirty & 1, (dirty & 19) != 18)) {
            if (i2 != 0) {
                modifier = ug1.a;
            }
            if (i3 != 0) {
                f = 1.0f;
            }
            NbColors pal = Nb.INSTANCE.getC($composer2, 6);
            // vw.C blends the accent color with a fixed color at 0.7 to get the color of the
            // middle blob.
            long core = vw.C(pal.getAccent_0d7_KjU(), vw.e(4286356479L), 0.7f);
            xg1 background = j80.g(modifier.c(vd2.c), pal.getBg_0d7_KjU(), o01.n);
            // Reads the f bit group; a value of 32 marks the intensity as changed for the cache
            // check.
            boolean intensityChanged = (dirty & 112) == 32;
            boolean invalid = $composer2.f(pal) | intensityChanged | $composer2.e(core);
            Object remembered = $composer2.L();
            if (invalid || remembered == s30.a) {
                // Copied into a local because f may have been reassigned above, and a lambda can
                // only capture an effectively final value.
                float intensity = f;
                remembered = (jo0) scope -> glowBackgroundDraw(pal, core, intensity, (xe0) scope);
                $composer2.f0(remembered);
            }
            // Passes the remembered drawing lambda together with the background modifier, which
            // covers vd2.c and is filled with the palette bg color.
            j80.b(0, $composer2, (jo0) remembered, background);
        } else {
            $composer2.R();
        }
        // Registers a restart callback that repeats the call with the same arguments and the
        // original $changed and $default.
        t02 next = $composer2.r();
        if (next != null) {
            // Copies the possibly reassigned values into final locals so the restart lambda can
            // capture them.
            xg1 modifier2 = modifier;
            float f2 = f;
            next.d = (composer2, changed2) -> glowBackgroundRestart(modifier2, f2, $changed, $default, (t30) composer2, (Integer) changed2);
        }
    }

    private static final qu2 GlowBackground$lambda$1(xg1 modifier, float f, int i, int i2, t30 composer, int changed1) {
        // q21.w(i | 1) sets the lowest bit of the original $changed before recomposing.
        GlowBackground(modifier, f, composer, q21.w(i | 1), i2);
        return qu2.a;
    }

    public static qu2 glowBackgroundRestart(xg1 modifier, float f, int i, int i2, t30 composer, int changed1) {
        return GlowBackground$lambda$1(modifier, f, i, i2, composer, changed1);
    }

    public static final void WindowBlurBehind(t30 $composer, int $changed) {
        bq0 $composer2 = (bq0) $composer;
        $composer2.X(-612310392);
        if ($composer2.O($changed & 1, $changed != 0)) {
            // With the LocalGlass flag off or below API 31, only a restart callback is registered
            // and nothing touches the window.
            if (!(Boolean) $composer2.j(LocalGlass) || Build.VERSION.SDK_INT < 31) {
                t02 next = $composer2.r();
                if (next != null) {
                    next.d = new d3($changed, 2);
                    return;
                }
                return;
            }
            // The hosting View from i7.f. The remembered effect object is rebuilt only when that
            // view changes.
            View view = (View) $composer2.j(i7.f);
            boolean fz = $composer2.h(view);
            Object remembered = $composer2.L();
            if (fz || remembered == s30.a) {
                remembered = new q(12, view);
                $composer2.f0(remembered);
            }
            hg.b(view, (jo0) remembered, $composer2);
        } else {
            $composer2.R();
        }
        t02 next2 = $composer2.r();
        if (next2 == null) {
            return;
        }
        next2.d = new d3($changed, 3);
    }

    private static final qu2 WindowBlurBehind$lambda$0(int i, t30 composer, int changed1) {
        WindowBlurBehind(composer, q21.w(i | 1));
        return qu2.a;
    }

    public static qu2 windowBlurBehindDisabledRestart(int i, t30 composer, int changed1) {
        return WindowBlurBehind$lambda$0(i, composer, changed1);
    }

    private static final hc0 WindowBlurBehind$lambda$1$0(View view, ic0 $this$DisposableEffect) {
        Object v2 = view;
        Window w = null;
        // Walk up the view tree until a window provider is found.
        while (v2 instanceof View && w == null) {
            mb0 provider;
            if (v2 instanceof mb0) {
                provider = (mb0) v2;
            } else {
                provider = null;
            }
            if (provider != null) {
                w = provider.a();
            } else {
                w = null;
            }
            v2 = ((View) v2).getParent();
        }
        if (w != null) {
            // Flag value 4 is WindowManager.LayoutParams.FLAG_BLUR_BEHIND.
            w.addFlags(4);
            WindowManager.LayoutParams attrs = w.getAttributes();
            // The attributes are passed to cb0.n and then written back, because changes to the
            // returned LayoutParams apply only after setAttributes.
            cb0.n(attrs);
            w.setAttributes(attrs);
            // Sets how strongly the window dims what lies behind it.
            w.setDimAmount(0.22f);
        }
        return new hc0() {
            @Override
            public void dispose() {
            }
        };
    }

    public static hc0 windowBlurBehindEffect(View view, ic0 $this$DisposableEffect) {
        return WindowBlurBehind$lambda$1$0(view, $this$DisposableEffect);
    }

    private static final qu2 WindowBlurBehind$lambda$2(int i, t30 composer, int changed1) {
        // Same restart as windowBlurBehindDisabledRestart, reached from the path that ran the
        // effect.
        WindowBlurBehind(composer, q21.w(i | 1));
        return qu2.a;
    }

    public static qu2 windowBlurBehindRestart(int i, t30 composer, int changed1) {
        return WindowBlurBehind$lambda$2(i, composer, changed1);
    }
}
