/*
 * Captcha step shown after a registration request. It places a single button at a random position,
 * and a click sends the server the time elapsed since this screen object was created.
 */
package ru.zallevex.palmauth.client.screen;

import java.util.random.RandomGenerator;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import ru.zallevex.palmauth.net.PalmPayloads;

/**
 * Palm captcha — one big button placed at a random spot on the screen.
 *
 * The reaction time since the screen opened is sent along; the server
 * compares it against PalmConfig.CAPTCHA_MIN_REACTION_MS.
 */
public final class CaptchaScreen extends Screen {

    /**
     * Set once, at construction. A resize runs init again and moves the button but does not reset
     * this time.
     */
    private final long shownAt = System.currentTimeMillis();

    public CaptchaScreen() {
        super(Component.translatable("palmauth.screen.captcha.title"));
    }

    @Override
    protected void init() {
        RandomGenerator rng = RandomGenerator.getDefault();
        int w = 60;
        int h = 60;
        // x lies in [40, width-100), so the button keeps a 40 px margin on each side; for a width
        // of 320, nextInt(180) gives x from 40 to 219. y likewise keeps 60 px at the top and
        // bottom. Math.max keeps the bound at least 1, because nextInt rejects a zero or negative
        // bound on very small screens.
        int x = 40 + rng.nextInt(Math.max(1, width - w - 80));
        int y = 60 + rng.nextInt(Math.max(1, height - h - 120));
        Button palm = Button.builder(Component.translatable("palmauth.screen.captcha.palm"), b -> answer())
                .bounds(x, y, w, h)
                .build();
        palm.setTooltip(Tooltip.create(Component.translatable("palmauth.screen.captcha.tooltip")));
        addRenderableWidget(palm);
    }

    private void answer() {
        long reaction = System.currentTimeMillis() - shownAt;
        // The answer flag is always true; the reaction in milliseconds, such as 1200, is the value
        // the server checks.
        ClientPacketDistributor.sendToServer(new PalmPayloads.CaptchaAnswerPayload(true, reaction));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.centeredText(font, Component.translatable("palmauth.screen.captcha.question"), width / 2, 30, 0xFFFFFFFF);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        PalmBackgrounds.renderAuth(g, width, height);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
