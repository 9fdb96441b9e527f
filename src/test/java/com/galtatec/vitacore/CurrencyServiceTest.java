package com.galtatec.vitacore;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtatec.vitacore.economy.CurrencyService;
import com.galtatec.vitacore.economy.CurrencyService.CurrencyType;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class CurrencyServiceTest extends PluginTest {

    @Test
    void everyCurrencyKeepsRealBalancesAndRefusesShortFunds() throws Exception {
        CurrencyService currencies = start(true).getCurrencyService();

        for (CurrencyType type : CurrencyType.values()) {
            // A new player each round, so one currency's balance never carries into the next.
            Player player = new Player();
            assertTrue(currencies.deposit(player, type, 50), type.name());
            assertTrue(currencies.has(player, type, 50), type.name());
            // Withdrawing 51 from 50 is refused; taking 20 then leaves 30, so has(30) holds and
            // has(31) fails.
            assertFalse(currencies.withdraw(player, type, 51), type.name());
            assertTrue(currencies.withdraw(player, type, 20), type.name());
            assertTrue(currencies.has(player, type, 30), type.name());
            assertFalse(currencies.has(player, type, 31), type.name());
        }
    }

    @Test
    void vaultAndPlayerPointsAnswerFalseWhenAbsent() throws Exception {
        // start(false) enables neither Vault nor PlayerPoints.
        CurrencyService currencies = start(false).getCurrencyService();
        Player player = new Player();

        for (CurrencyType type : new CurrencyType[] {CurrencyType.VAULT, CurrencyType.PLAYER_POINTS}) {
            // Even a deposit fails, not only spending.
            assertFalse(currencies.deposit(player, type, 10), type.name());
            assertFalse(currencies.has(player, type, 1), type.name());
            assertFalse(currencies.withdraw(player, type, 1), type.name());
        }
    }
}
