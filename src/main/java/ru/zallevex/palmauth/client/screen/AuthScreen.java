/*
 * Screen for logging in or registering with the server. init() lays out the widgets for the
 * current tab, and switching tabs runs it again through rebuildWidgets. submit() checks the input
 * locally and sends a login or register payload. On registration it also saves the email and moves
 * straight to the captcha screen. Server errors arrive later through showError. Esc neither closes
 * the screen nor pauses the game.
 */
package ru.zallevex.palmauth.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import ru.zallevex.palmauth.PalmConfig;
import ru.zallevex.palmauth.client.ClientSessionStore;
import ru.zallevex.palmauth.net.PalmPayloads;

/**
 * Login / registration screen with two tabs.
 */
public final class AuthScreen extends Screen {

    /**
     * Set by the server's payload; it only chooses the starting tab.
     */
    private final boolean registered;
    /**
     * True shows the login tab (password only); false shows registration (email, password and
     * confirmation).
     */
    private boolean loginTab;

    private EditBox emailBox;
    private EditBox passwordBox;
    private EditBox confirmBox;
    private Button actionButton;
    /**
     * An empty component means no error line is drawn.
     */
    private Component error = Component.empty();

    /**
     * Caption drawn in extractRenderState above an input box.
     */
    private record Label(int x, int y, Component text) {}

    private final List<Label> labels = new ArrayList<>();

    public AuthScreen(boolean registered) {
        super(Component.translatable("palmauth.screen.auth.title"));
        this.registered = registered;
        this.loginTab = registered;
    }

    @Override
    protected void init() {
        // Layout example for a screen 240 tall: y starts at 78 and the tabs sit at 48. On the
        // register tab the email box is at 78, the password at 112, the confirmation at 146 and
        // the button at 186. The login tab puts the password at 78 and the button at 118. Each
        // field advances y by 34, and its label sits 10 above it.
        int cx = this.width / 2;
        int y = this.height / 4 + 18;

        // Clearing first keeps repeated init calls from stacking duplicate widgets and labels.
        clearWidgets();
        labels.clear();

        // tabs — the active one is disabled, so vanilla's greyed state reads as "selected"
        Button loginTabButton = Button.builder(
                        Component.translatable("palmauth.screen.tab.login"), b -> switchTab(true))
                .bounds(cx - 100, y - 30, 98, 20).build();
        // On the login tab the login button is inactive and the register button active; on the
        // register tab it is the other way round.
        loginTabButton.active = !this.loginTab;
        addRenderableWidget(loginTabButton);
        Button registerTabButton = Button.builder(
                        Component.translatable("palmauth.screen.tab.register"), b -> switchTab(false))
                .bounds(cx + 2, y - 30, 98, 20).build();
        registerTabButton.active = this.loginTab;
        addRenderableWidget(registerTabButton);

        // The boxes are recreated on each init, so typed text is not kept across a tab switch or
        // resize. Only the email is prefilled, from the stored lastEmail.
        if (!this.loginTab) {
            emailBox = new EditBox(font, cx - 100, y, 200, 20,
                    Component.translatable("palmauth.screen.email"));
            emailBox.setMaxLength(120);
            emailBox.setValue(ClientSessionStore.entryForCurrentServer().lastEmail);
            emailBox.setHint(Component.translatable("palmauth.screen.email.hint")
                    .withStyle(ChatFormatting.DARK_GRAY));
            addRenderableWidget(emailBox);
            labels.add(new Label(cx - 100, y - 10, Component.translatable("palmauth.screen.email")));
            y += 34;
        }

        passwordBox = new PasswordBox(font, cx - 100, y, 200, 20,
                Component.translatable("palmauth.screen.password"));
        passwordBox.setHint(Component.translatable("palmauth.screen.password.hint")
                .withStyle(ChatFormatting.DARK_GRAY));
        addRenderableWidget(passwordBox);
        labels.add(new Label(cx - 100, y - 10, Component.translatable("palmauth.screen.password")));
        y += 34;

        if (!this.loginTab) {
            confirmBox = new PasswordBox(font, cx - 100, y, 200, 20,
                    Component.translatable("palmauth.screen.confirm"));
            confirmBox.setHint(Component.translatable("palmauth.screen.confirm.hint")
                    .withStyle(ChatFormatting.DARK_GRAY));
            addRenderableWidget(confirmBox);
            labels.add(new Label(cx - 100, y - 10, Component.translatable("palmauth.screen.confirm")));
            y += 34;
        }

        actionButton = Button.builder(
                        Component.translatable(this.loginTab ? "palmauth.screen.button.login" : "palmauth.screen.button.next"),
                        b -> submit())
                .bounds(cx - 100, y + 6, 200, 20).build();
        addRenderableWidget(actionButton);
    }

    /**
     * Clears any shown error and rebuilds the widgets for the chosen tab.
     */
    private void switchTab(boolean login) {
        this.loginTab = login;
        this.error = Component.empty();
        rebuildWidgets();
    }

    private void submit() {
        this.error = Component.empty();
        String password = passwordBox.getValue();
        // Login only requires a non-empty password; checking it against the account is the
        // server's job.
        if (loginTab) {
            if (password.isEmpty()) {
                showError("palmauth.error.bad_password");
                return;
            }
            ClientPacketDistributor.sendToServer(new PalmPayloads.LoginPayload(password));
            return;
        }
        String email = emailBox.getValue().trim();
        if (!email.matches("^[\\w.+-]+@[\\w-]+\\.[\\w.-]+$")) {
            showError("palmauth.error.bad_email");
            return;
        }
        // The minimum length comes from the config loaded on this client, which defaults to 8.
        if (password.length() < PalmConfig.MIN_PASSWORD_LENGTH.get()) {
            showError("palmauth.error.bad_password");
            return;
        }
        if (!password.equals(confirmBox.getValue())) {
            showError("palmauth.error.password_mismatch");
            return;
        }
        // The email is stored before sending, so it is prefilled if the registration tab is shown
        // again for this server.
        ClientSessionStore.Entry entry = ClientSessionStore.entryForCurrentServer();
        entry.lastEmail = email;
        ClientSessionStore.save();
        ClientPacketDistributor.sendToServer(new PalmPayloads.RegisterPayload(email, password));
        // captcha follows the registration request
        minecraft.gui.setScreen(new CaptchaScreen());
    }

    /**
     * Public so that payload handlers can display server-side errors; the key is translated when
     * the screen draws it.
     */
    public void showError(String translationKey) {
        this.error = Component.translatable(translationKey);
    }

    private static final int ERROR = 0xFFFF5555;

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.centeredText(font, title, width / 2, height / 4 - 50, 0xFFFFFFFF);
        for (Label label : labels) {
            g.text(font, label.text(), label.x(), label.y(), 0xFFE8E8E8);
        }
        // Drawn near the bottom of the screen, and only while an error is set.
        if (!error.getString().isEmpty()) {
            g.centeredText(font, error, width / 2, height - 60, ERROR);
        }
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

    /**
     * Password field that renders its input as bullets; the underlying
     * value stays readable for login/length checks.
     */
    private static final class PasswordBox extends EditBox {
        /**
         * The formatter only changes what is drawn: each character shows as one bullet, so a
         * 10-character password shows 10 bullets while getValue() returns the real text. Input is
         * capped at 64 characters.
         */
        PasswordBox(Font font, int x, int y, int w, int h, Component msg) {
            super(font, x, y, w, h, msg);
            setMaxLength(64);
            addFormatter((text, pos) -> FormattedCharSequence.forward(
                    "•".repeat(text.length()), Style.EMPTY));
        }
    }
}
