package me.si.sihome.manager;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Sends the messages of the chosen language file.
 *
 * <p>A key missing from the chosen language is taken from en_us. Texts are
 * MiniMessage; legacy '&amp;' colour codes are read too.</p>
 */
public class MessageManager {

	private static final String LEGACY_CODES = "0123456789abcdefklmnor";
	private static final String[] LEGACY_TAGS = {
			"black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple", "gold", "gray",
			"dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white",
			"obfuscated", "bold", "strikethrough", "underlined", "italic", "reset"
	};

	private final FileConfiguration messages;
	private final FileConfiguration defaults;
	private final MiniMessage miniMessage = MiniMessage.miniMessage();

	public MessageManager(FileConfiguration messages, FileConfiguration defaults) {
		this.messages = messages;
		this.defaults = defaults;
	}

	/**
	 * Sends a message with its placeholders replaced, given as pairs: "%home%", "base".
	 */
	public void send(CommandSender sender, String key, String... placeholders) {
		String text = this.messages.getString(key, this.defaults.getString(key, key));

		for (int i = 0; i + 1 < placeholders.length; i += 2) {
			text = text.replace(placeholders[i], placeholders[i + 1]);
		}

		sender.sendMessage(this.parseText(text));
	}

	public Component parseText(String text) {
		// Legacy codes such as "&8" become MiniMessage tags such as "<dark_gray>".
		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int code = (c == '&' || c == '§') && i + 1 < text.length()
					? LEGACY_CODES.indexOf(Character.toLowerCase(text.charAt(i + 1)))
					: -1;

			if (code < 0) {
				builder.append(c);
				continue;
			}

			builder.append('<').append(LEGACY_TAGS[code]).append('>');
			i++;
		}

		return this.miniMessage.deserialize(builder.toString());
	}
}
