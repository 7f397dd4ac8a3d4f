/*
 * Fetches the version list from the configured URL on an async task and takes the first
 * version_number in the response. When that differs from the running version, it is stored and
 * logged. onJoin then tells joining players with sihome.admin. The field is volatile because the
 * async task writes it and the join handler reads it on the main thread. A failed fetch or a
 * response without a version stores nothing.
 */
package me.si.sihome.manager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.si.sihome.Sihome;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Looks up the newest SiHome version and tells admins who join about it.
 */
public class UpdateChecker implements Listener {

	private static final String DEFAULT_URL = "https://api.modrinth.com/v2/project/sihome/version";
	/**
	 * Captures the quoted value after "version_number":, with any spaces around the colon; for
	 * example, "version_number": "1.2.0" gives 1.2.0.
	 */
	private static final Pattern VERSION_NUMBER = Pattern.compile("\"version_number\"\\s*:\\s*\"([^\"]+)\"");

	private final Sihome plugin;
	private volatile String latestVersion;

	public UpdateChecker(Sihome plugin) {
		this.plugin = plugin;
	}

	public void check() {
		// Read on the calling thread, before the async task starts.
		String address = this.plugin.getConfig().getString("update-checker.url", DEFAULT_URL);

		Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
			String body;
			try {
				URLConnection connection = new URL(address).openConnection();
				// Five-second connect and read limits stop the task from waiting indefinitely on a
				// slow host.
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);

				try (InputStream in = connection.getInputStream()) {
					body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			} catch (IOException e) {
				this.plugin.getLogger().warning("Could not check for updates at " + address + ": " + e);
				return;
			}

			// The version list is newest first.
			Matcher matcher = VERSION_NUMBER.matcher(body);
			// A body without a version_number field leaves latestVersion as it was.
			if (!matcher.find()) return;

			String current = this.plugin.getPluginMeta().getVersion();
			if (matcher.group(1).equals(current)) return;

			this.latestVersion = matcher.group(1);
			this.plugin.getLogger().warning(
					"A new version of SiHome is available: " + this.latestVersion + " (running " + current + ")."
			);
		});
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		// Null until a check finds a different version, so until then no one is told.
		if (this.latestVersion == null || !event.getPlayer().hasPermission("sihome.admin")) return;

		this.plugin.getMessageManager().send(event.getPlayer(), "update-available", "%version%", this.latestVersion);
	}
}
