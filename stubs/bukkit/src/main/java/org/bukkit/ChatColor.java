/*
 * Stand-in for Bukkit's chat colours: only the translation of '&' codes to section-sign codes.
 */
package org.bukkit;

import java.util.regex.Pattern;

public class ChatColor
{
    public static String translateAlternateColorCodes(char altColorChar, String text)
    {
        // Keeps the code's case; Bukkit lowercases it.
        return text.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fA-Fk-oK-OrR])", "\u00a7$1");
    }
}
