package ru.zallevex.palmauth.client.screen;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import ru.zallevex.palmauth.PalmAuth;

/**
 * Фон экранов входа/персонажа. По умолчанию — встроенные
 * {@code assets/palmauth/textures/gui/bg_*.png}. Если в {@code config/palm/}
 * лежит {@code bg_auth.png} или {@code bg_character.png}, используется он —
 * текстура регистрируется в {@code TextureManager} один раз.
 *
 * Картинка растягивается COVER-режимом: масштабируется так, чтобы покрыть весь
 * экран, лишнее обрезается по центру — пропорции картинки не искажаются
 * (широкие скриншоты не «сплющиваются»).
 */
final class PalmBackgrounds {

    /** Встроенные фоны по умолчанию. */
    private static final Identifier AUTH_BUILTIN = PalmAuth.id("textures/gui/bg_auth.png");
    private static final Identifier CHARACTER_BUILTIN = PalmAuth.id("textures/gui/bg_character.png");
    /**
     * Assumed size of the bundled textures. The cover scaling is only correct if it matches the
     * real PNGs.
     */
    private static final int BUILTIN_W = 1024;
    private static final int BUILTIN_H = 576;

    /**
     * One entry per background name, guarded by the synchronized resolve. The result, including
     * the fallback, is kept for the whole session, so a file added later is not picked up.
     */
    private static final Map<String, Bg> CACHE = new HashMap<>();

    private record Bg(Identifier id, int width, int height) {}

    /** Рендер фона экрана входа (bg_auth). */
    static void renderAuth(GuiGraphicsExtractor g, int screenW, int screenH) {
        render(g, resolve("bg_auth", AUTH_BUILTIN), screenW, screenH);
    }

    /** Рендер фона экрана персонажа (bg_character). */
    static void renderCharacter(GuiGraphicsExtractor g, int screenW, int screenH) {
        render(g, resolve("bg_character", CHARACTER_BUILTIN), screenW, screenH);
    }

    /** Resolves the {@code name} background: custom config override, else the bundled texture. */
    private static synchronized Bg resolve(String name, Identifier builtin) {
        // A failed load also caches the fallback, so the file is not retried and the warning is
        // logged once.
        return CACHE.computeIfAbsent(name, key -> {
            Path file = Minecraft.getInstance().gameDirectory.toPath()
                    .resolve("config").resolve("palm").resolve(key + ".png");
            if (Files.isRegularFile(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    // The image is handed to DynamicTexture and is not closed here.
                    NativeImage image = NativeImage.read(in);
                    Identifier id = PalmAuth.id("custom/" + key);
                    Minecraft.getInstance().getTextureManager()
                            .register(id, new DynamicTexture(id::toString, image));
                    PalmAuth.LOGGER.info("[PALM] loaded custom background {} ({}x{})",
                            file, image.getWidth(), image.getHeight());
                    // The real image size is stored because render() scales by it.
                    return new Bg(id, image.getWidth(), image.getHeight());
                } catch (Exception e) {
                    PalmAuth.LOGGER.warn("[PALM] failed to load custom background {}", file, e);
                }
            }
            return new Bg(builtin, BUILTIN_W, BUILTIN_H);
        });
    }

    private static void render(GuiGraphicsExtractor g, Bg bg, int screenW, int screenH) {
        // Cover scaling uses the larger ratio so both axes fill the screen. For example, 400x300
        // with a 1024x576 image gives scale 0.5208, drawn at 533x300 with x = -66, so about 66 px
        // is cropped on each side.
        float scale = Math.max((float) screenW / bg.width(), (float) screenH / bg.height());
        int drawW = Math.round(bg.width() * scale);
        int drawH = Math.round(bg.height() * scale);
        int x = (screenW - drawW) / 2;
        int y = (screenH - drawH) / 2;
        // UV 0..1 maps the whole texture onto the scaled rectangle.
        g.blit(bg.id(), x, y, x + drawW, y + drawH, 0f, 1f, 0f, 1f);
        // Лёгкое затемнение поверх картинки.
        g.fill(0, 0, screenW, screenH, 0x66000000);
    }

    private PalmBackgrounds() {}
}
