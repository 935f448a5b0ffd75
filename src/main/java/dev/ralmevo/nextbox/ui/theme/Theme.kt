/*
 * Builds the app's Compose theme from a theme mode string and hex accent strings. NextBoxTheme
 * resolves light or dark and animates the parsed accents. It then passes them to tokens, which
 * derives the whole NbColors palette by blending the accent toward white, black or the card
 * colour. The same palette is published through LocalNb and mapped onto a Material 3 colour
 * scheme, so custom widgets and stock components share colours. getFill and getSoftFill turn a
 * palette into brushes, which are gradients only when a second accent is set. Nb reads the current
 * palette and NbType holds the text styles the app's own widgets use.
 */
package dev.ralmevo.nextbox.ui.theme

import android.content.res.Configuration
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.unit.sp

// High-quality, strict line breaking that keeps phrases together.
private val phraseBreak = LineBreak(
    LineBreak.Strategy.HighQuality,
    LineBreak.Strictness.Strict,
    LineBreak.WordBreak.Phrase,
)

// Default Material type scale with phrase line breaking applied to every base role.
private val phraseTypography = Typography().run {
    // Only lineBreak changes, because copy keeps the font, size and spacing of each default role.
    fun p(s: TextStyle) = s.copy(lineBreak = phraseBreak)
    copy(
        displayLarge = p(displayLarge),
        displayMedium = p(displayMedium),
        displaySmall = p(displaySmall),
        headlineLarge = p(headlineLarge),
        headlineMedium = p(headlineMedium),
        headlineSmall = p(headlineSmall),
        titleLarge = p(titleLarge),
        titleMedium = p(titleMedium),
        titleSmall = p(titleSmall),
        bodyLarge = p(bodyLarge),
        bodyMedium = p(bodyMedium),
        bodySmall = p(bodySmall),
        labelLarge = p(labelLarge),
        labelMedium = p(labelMedium),
        labelSmall = p(labelSmall),
    )
}

/** Static fallback (never null): light palette with the default accent, no duo. */
val LocalNb = staticCompositionLocalOf { tokens(false, Color(0xFFF472B6), null) }

/** The current palette: `Nb.c` is the [NbColors] that the nearest [NextBoxTheme] provides. */
object Nb {
    val c: NbColors
        @Composable @ReadOnlyComposable get() = LocalNb.current
}

/** The app's text styles, all with the phrase line breaking of the type scale above. */
object NbType {
    /** Top bar titles. */
    val title = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold, lineHeight = 26.sp, lineBreak = phraseBreak)
    /** Sheet and dialog headings. */
    val big = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold, lineHeight = 24.sp, lineBreak = phraseBreak)
    /** Section captions above grouped cards. */
    val section = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.SemiBold, lineHeight = 18.sp, lineBreak = phraseBreak)
    /** Row titles and running text. */
    val body = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Normal, lineHeight = 21.sp, lineBreak = phraseBreak)
    /** [body] in semi-bold. */
    val bodyBold = body.copy(fontWeight = FontWeight.SemiBold)
    /** Subtitles, hints and captions. */
    val small = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Normal, lineHeight = 17.sp, lineBreak = phraseBreak)
}

/** `theme` is "dark" or "light"; anything else follows the system night mode. Accent colours
 *  animate when they change; a non-null [accent2] turns on the duotone palette. */
@Composable
fun NextBoxTheme(
    theme: String,
    accent: String,
    accent2: String? = null,
    content: @Composable () -> Unit,
) {
    // Any value other than the two exact literals, including "Dark" or an empty string, falls
    // through to the night bit of the current configuration.
    val dark = when (theme) {
        "dark" -> true
        "light" -> false
        else -> (LocalConfiguration.current.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }
    // Animate the colour changes smoothly when toggled.
    val accentAnim by animateColorAsState(parseHex(accent), tween(400), label = "accent")
    // The target is computed in both modes so the animation state always exists. Without a second
    // accent it tracks the animated accent 30% toward white, so turning accent2 on later animates
    // from that nearby colour.
    val gradAnim by animateColorAsState(
        if (accent2 != null) parseHex(accent2) else lerp(accentAnim, Color.White, 0.3f),
        tween(400),
        label = "accent2",
    )
    val ac = accentAnim
    // The animated value is used only when accent2 is set. Otherwise null lets tokens derive its
    // own accent2 and turn duo off.
    val grad = if (accent2 != null) gradAnim else null
    // This runs on every recomposition, including each animation frame, so the derived palette
    // fades along with the accent.
    val c = tokens(dark, ac, grad)
    // M3 ColorScheme mapped from the same Nb* tokens.
    val cs = if (dark) darkColorScheme(
        primary = c.accent,            onPrimary = Color(0xFF2A1020),
        primaryContainer = c.accentSoft, onPrimaryContainer = c.accentInk,
        secondaryContainer = c.accentSoft, onSecondaryContainer = c.accentInk,
        background = c.bg, surface = c.card,
        surfaceContainer = c.card, surfaceContainerHigh = c.card, surfaceContainerLow = c.card,
        onSurface = c.text, onSurfaceVariant = c.muted,
        outline = Color(0xFF3A4458), outlineVariant = c.line,
    ) else lightColorScheme(
        primary = c.accentStrong,      onPrimary = Color.White,
        primaryContainer = c.accentSoft, onPrimaryContainer = c.accentInk,
        secondaryContainer = c.accentSoft, onSecondaryContainer = c.accentInk,
        background = c.bg, surface = c.card,
        surfaceContainer = c.card, surfaceContainerHigh = c.card, surfaceContainerLow = c.card,
        onSurface = c.text, onSurfaceVariant = c.muted,
        outline = Color(0xFF8D97A8), outlineVariant = c.line,
    )
    // Content inside reads the same palette that built cs. Outside this provider, LocalNb falls
    // back to its static light palette.
    CompositionLocalProvider(LocalNb provides c) {
        MaterialTheme(colorScheme = cs, typography = phraseTypography, content = content)
    }
}

/** Toggle / nav-pill fill: a gradient towards [NbColors.accent2] in duo mode, else solid [NbColors.accentStrong]. */
fun getFill(c: NbColors): Brush = if (c.duo) {
    // The second stop darkens accent2 by 15% in dark mode and 25% in light mode; for example,
    // white becomes roughly 75% grey in light mode. With default start and end points the gradient
    // runs diagonally from the top-left across the drawn area.
    Brush.linearGradient(
        listOf(
            c.accentStrong,
            lerp(
                c.accent2,
                Color.Black,
                if (c.dark) 0.15f else 0.25f,
            ),
        ),
    )
} else SolidColor(c.accentStrong)

/** Soft variant of [getFill] based on [NbColors.accentSoft]. */
fun getSoftFill(c: NbColors): Brush = if (c.duo) {
    // The second stop is mostly background: 78% toward the card colour in dark mode and 84% toward
    // white in light mode. These ratios mirror the blends tokens applies to the accent, so both
    // stops are similarly faint.
    Brush.linearGradient(
        listOf(
            c.accentSoft,
            lerp(c.accent2, if (c.dark) c.card else Color.White, if (c.dark) 0.78f else 0.84f),
        ),
    )
} else SolidColor(c.accentSoft)

/** Parses "#RRGGBB" or "RRGGBB" as an opaque colour; anything else yields [fb]. */
fun parseHex(s: String?, fb: Color = Color(0xFFF472B6)): Color = try {
    // A null input becomes empty and then fails the length check. removePrefix strips only one
    // leading "#".
    val t = (s ?: "").removePrefix("#")
    // Exactly six characters are parsed in base 16 and the alpha is forced to FF by or-ing; for
    // example, "F472B6" gives 0xFFF472B6. Eight-digit and three-digit forms return fb, and non-hex
    // characters throw, which the catch below turns into fb.
    if (t.length == 6) Color(t.toLong(16) or 0xFF000000) else fb
} catch (e: NumberFormatException) { fb }

// Builds the palette around the accent; a non-null accent2 enables duo mode.
private fun tokens(dark: Boolean, accent: Color, accent2: Color?): NbColors {
    // Light palette: fixed neutrals plus accent shades blended 84% toward white, 45% and 30%
    // toward black. The last four colours are fixed and ignore the accent.
    if (!dark) {
        return NbColors(
            false,
            Color(0xFFF6F3F8),
            Color.White,
            Color(0x12133C82),
            Color(0xFFEFE8F2),
            Color(0xFF1D2A3B),
            Color(0xFF5B6678),
            accent,
            lerp(accent, Color.White, 0.84f),
            lerp(accent, Color.Black, 0.45f),
            lerp(accent, Color.Black, 0.3f),
            accent2 ?: lerp(accent, Color.White, 0.3f),
            accent2 != null,
            Color(0xFF0F7A43),
            Color(0xFF8A6100),
            Color(0xFFB3470A),
            Color(0xFFC2333A),
        )
    }
    // The dark palette keeps the same argument order, accent2 default and duo flag. It blends the
    // accent 78% toward the dark card colour and 45% toward white, inverting the light palette's
    // shade directions.
    return NbColors(
        true,
        Color(0xFF121722),
        Color(0xFF1B2230),
        Color(0x0FFFFFFF),
        Color(0xFF2A3344),
        Color(0xFFE3E9F3),
        Color(0xFF9AA6B8),
        accent,
        lerp(accent, Color(0xFF1B2230), 0.78f),
        lerp(accent, Color.White, 0.45f),
        lerp(accent, Color.Black, 0.2f),
        accent2 ?: lerp(accent, Color.White, 0.3f),
        accent2 != null,
        Color(0xFF4ADE80),
        Color(0xFFF5C451),
        Color(0xFFFB923C),
        Color(0xFFF87171),
    )
}
