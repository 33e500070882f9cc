/*
 * Shows the player's character card after login and waits for the player to either enter or leave.
 * The name and the live player model are always drawn. Level, XP bar, balance and the session
 * panel come from the payload passed in, and the news panel comes from the shared last-news field.
 * "Enter" plays a sound, sends a confirmation to the server and closes the screen. "Disconnect"
 * plays a sound and starts a countdown, which tick() runs down before leaving for the title
 * screen.
 */
package ru.zallevex.palmauth.client.screen;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import ru.zallevex.ecolib.playtime.TimeFormat;
import ru.zallevex.palmauth.PalmSounds;
import ru.zallevex.palmauth.client.ClientPayloadHandlers;
import ru.zallevex.palmauth.net.PalmPayloads;

/**
 * Экран персонажа. Сверху рендерится ник и ванильная {@link InventoryScreen}
 * модель игрока, ниже — уровень, XP-полоса и баланс, внизу — кнопка «Войти»
 * (передаёт серверу {@code CharacterConfirmPayload}) и «Выйти» (отключает от
 * сервера). По бокам — панель сессии и новости.
 */
public final class CharacterScreen extends Screen {

    /**
     * One shared formatter, used only by renderSessionPanel. It formats in the JVM default time
     * zone.
     */
    private static final SimpleDateFormat LOGIN_FMT = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    private final String playerName;
    /**
     * May be null. In that case extractRenderState stops after the name and model, so neither side
     * panel is drawn.
     */
    private final PalmPayloads.CharacterDataPayload data;

    /** Тики до «реального» выхода в главное меню после клика «Выйти». -1 = не дёргали. */
    private int pendingDisconnectTicks = -1;

    public CharacterScreen(String playerName, PalmPayloads.CharacterDataPayload data) {
        super(Component.translatable("palmauth.screen.character.title"));
        this.playerName = playerName;
        this.data = data;
    }

    @Override
    protected void init() {
        // Both 120-pixel buttons sit 40 pixels above the bottom: enter spans cx-125 to cx-5 and
        // disconnect spans cx+5 to cx+125, leaving a 10-pixel gap at the centre.
        int cx = width / 2;
        // Кнопки внизу экрана. Вверху остаётся место под большой ник + модель.
        addRenderableWidget(Button.builder(
                Component.translatable("palmauth.screen.character.enter"),
                b -> {
                    minecraft.getSoundManager().play(
                            SimpleSoundInstance.forUI(
                                    PalmSounds.ENTER_WORLD.get(), 1.0F));
                    // Подтверждение входа серверу.
                    ClientPacketDistributor.sendToServer(new PalmPayloads.CharacterConfirmPayload());
                    // The screen closes right after sending, without waiting for any server reply.
                    onClose();
                }
        ).bounds(cx - 125, height - 40, 120, 20).build());
        addRenderableWidget(Button.builder(
                Component.translatable("palmauth.screen.character.disconnect"),
                b -> {
                    // The counter is -1 only before the first click. Together with deactivating
                    // the button, this keeps repeated clicks from replaying the sound or
                    // restarting the countdown.
                    if (pendingDisconnectTicks < 0) {
                        minecraft.getSoundManager().play(
                                SimpleSoundInstance.forUI(
                                        PalmSounds.DISCONNECT.get(), 1.0F));
                        // Выход откладывается на 8 тиков (≈400мс при 20 tps), чтобы звук успел прозвучать.
                        pendingDisconnectTicks = 8;
                        b.active = false;
                    }
                }
        ).bounds(cx + 5, height - 40, 120, 20).build());
    }

    @Override
    public void tick() {
        super.tick();
        // Trace from a click that sets 8: ticks one to eight count it down to 0, and the ninth
        // tick resets it to -1 and disconnects. Resetting first makes disconnect run once.
        if (pendingDisconnectTicks > 0) {
            pendingDisconnectTicks--;
        } else if (pendingDisconnectTicks == 0) {
            pendingDisconnectTicks = -1;
            disconnect();
        }
    }

    /**
     * Разрываем соединение с сервером и уходим на {@link TitleScreen}.
     * Вызывается из {@code tick()} с задержкой после клика «Выйти».
     */
    private void disconnect() {
        minecraft.disconnect(new TitleScreen(), false);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        int cx = width / 2;
        // Большой ник сверху.
        g.centeredText(font, Component.literal(playerName), cx, 18, 0xFFFFD700);

        // Ванильная модель игрока — стандартный helper InventoryScreen.
        LocalPlayer player = minecraft.player;
        if (player != null) {
            int modelSize = 50;
            // The model is fitted into a box from cx-55 to cx+55 horizontally and from y 42 to 192
            // (42 + 50·3), and it turns to follow the mouse.
            InventoryScreen.extractEntityInInventoryFollowsMouse(
                    g,
                    cx - 55, 42, cx + 55, 42 + modelSize * 3,
                    modelSize,
                    0.0625F,
                    mouseX, mouseY,
                    player
            );
        }

        // Everything below reads the payload, so this guard is also what keeps the session panel
        // from dereferencing null.
        if (data == null) return;

        // Уровень + XP-полоса ниже модели игрока.
        int infoY = height / 2 + 26;
        g.centeredText(font,
                Component.translatable("palmauth.screen.character.level", data.level()),
                cx, infoY, 0xFF55FF55);
        int barWidth = 180;
        int barX = cx - barWidth / 2;
        int barY = infoY + 12;
        g.fill(barX, barY, barX + barWidth, barY + 5, 0xFF333333);
        if (data.nextXp() > 0) {
            // The bar shows progress within the current level as the remainder of xp over nextXp.
            // For example, xp 250 with nextXp 100 gives 50/100 = 0.5, which fills 90 of the 180
            // pixels. Math.min caps the fill at the full width.
            float progress = Math.min(1f, (float) (data.xp() % Math.max(1L, data.nextXp())) / data.nextXp());
            g.fill(barX, barY, barX + (int) (barWidth * progress), barY + 5, 0xFF7FDB4F);
        }
        // Locale.ROOT keeps a dot as the decimal separator whatever the client language is. For
        // example, a balance of 1234.5 becomes "1234.50" followed by the symbol.
        String balanceText = String.format(Locale.ROOT, "%.2f %s", data.balance(), data.currencySymbol());
        g.centeredText(font,
                Component.translatable("palmauth.screen.character.balance", balanceText),
                cx, barY + 10, 0xFFFFD700);

        // Слева — плашка сессии (time + ping + last-login). Справа — news (если есть).
        renderSessionPanel(g);
        renderNewsPanel(g);
    }

    /** Левая колонка: ping + время игры + AFK + последний вход. */
    private void renderSessionPanel(GuiGraphicsExtractor g) {
        // The width only serves as a space test here. With width 480 it is min(150, 110) = 110, so
        // the panel shows. Below width 440 it drops under 90 and the panel is skipped.
        int panelW = Math.min(150, width / 2 - 130);
        if (panelW < 90) return;
        int x = 14;
        int y = 46;
        g.text(font,
                Component.translatable("palmauth.screen.character.session_header")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                x, y, 0xFFFFFFFF);
        y += 14;
        // Ping с условной подсветкой — зелёный/жёлтый/красный.
        int ping = data.pingMs();
        // Pings under 80 ms are green, 80–199 ms are yellow, and 200 ms or more are red.
        ChatFormatting pingColor = ping < 80 ? ChatFormatting.GREEN : (ping < 200 ? ChatFormatting.YELLOW : ChatFormatting.RED);
        g.text(font,
                Component.translatable("palmauth.screen.character.ping",
                        Component.literal(ping + " ms").withStyle(pingColor)),
                x, y, 0xFFCCCCCC);
        y += 12;
        // Игровой онлайн.
        g.text(font,
                Component.translatable("palmauth.screen.character.playtime_short",
                        TimeFormat.compact(data.playSeconds()).copy().withStyle(ChatFormatting.GOLD)),
                x, y, 0xFFCCCCCC);
        y += 12;
        // AFK-время — отдельной строкой.
        g.text(font,
                Component.translatable("palmauth.screen.character.afk_short",
                        TimeFormat.compact(data.afkSeconds()).copy().withStyle(ChatFormatting.GRAY)),
                x, y, 0xFFCCCCCC);
        y += 12;
        // Последний вход.
        Component lastLogin = data.lastLoginEpochMillis() <= 0
                ? Component.translatable("palmauth.screen.character.lastlogin.never")
                : Component.literal(LOGIN_FMT.format(new Date(data.lastLoginEpochMillis())));
        // A timestamp of zero or less shows the "never" text. The label and its value go on two
        // separate lines, 11 pixels apart.
        g.text(font,
                Component.translatable("palmauth.screen.character.lastlogin_short")
                        .withStyle(ChatFormatting.GRAY),
                x, y, 0xFFCCCCCC);
        y += 11;
        g.text(font,
                lastLogin.copy().withStyle(ChatFormatting.AQUA),
                x, y, 0xFFCCCCCC);
    }

    /** Правая колонка: новости с датой + заголовком + телом, пока хватает места по высоте. */
    private void renderNewsPanel(GuiGraphicsExtractor g) {
        // Reads the static field held by ClientPayloadHandlers. The panel stays hidden until that
        // field holds at least one entry.
        PalmPayloads.NewsPayload lastNews = ClientPayloadHandlers.lastNews;
        int panelW = Math.min(170, width / 2 - 130);
        if (panelW < 90 || lastNews == null || lastNews.entries().isEmpty()) return;
        // The panel's right edge sits 14 pixels from the screen edge, mirroring the session
        // panel's left margin.
        int x = width - panelW - 14;
        int y = 46;
        g.text(font,
                Component.translatable("palmauth.screen.character.news_header")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                x, y, 0xFFFFFFFF);
        y += 14;
        // Stopping 50 pixels above the bottom keeps the text clear of the buttons, which start at
        // height-40.
        int bottomLimit = height - 50;
        for (PalmPayloads.NewsPayload.NewsEntry e : lastNews.entries()) {
            // The limit is checked before the date and before each wrapped line, so the last
            // visible entry may be cut off part-way through its title or body.
            if (y >= bottomLimit) break;
            g.text(font, Component.literal(e.date()).withStyle(ChatFormatting.DARK_GRAY), x, y, 0xFFCCCCCC);
            y += 10;
            // font.split wraps the text to the panel width, and each wrapped line advances 10
            // pixels.
            for (var line : font.split(Component.literal(e.title()).withStyle(ChatFormatting.YELLOW), panelW)) {
                if (y >= bottomLimit) break;
                g.text(font, line, x, y, 0xFFFFFFFF);
                y += 10;
            }
            for (var line : font.split(Component.literal(e.content()).withStyle(ChatFormatting.GRAY), panelW)) {
                if (y >= bottomLimit) break;
                g.text(font, line, x, y, 0xFFCCCCCC);
                y += 10;
            }
            // Leaves a 6-pixel gap before the next entry.
            y += 6;
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Draws the cover-scaled character background in place of the default screen background.
        PalmBackgrounds.renderCharacter(g, width, height);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // With Esc disabled, the screen can only be left through one of its two buttons.
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
