package ru.zallevex.ecolib.api;

import java.util.UUID;

/** EcoLib stand-in: balances, read from {@code <game dir>/ecolib/economy.json} (uuid -> balance). */
public final class RTNEconomyAPI {

    public double getBalance(UUID player) {
        var balance = RTNServices.read("economy.json").get(player.toString());
        return balance == null ? 0 : balance.getAsDouble();
    }

    /** EcoLib's default currency symbol. */
    public String currencySymbol() { return "®"; }
}
