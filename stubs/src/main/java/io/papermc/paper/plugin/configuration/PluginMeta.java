// Stand-in for Paper's PluginMeta: a plug-in's name and version from its plugin.yml.
package io.papermc.paper.plugin.configuration;

public record PluginMeta(String getName, String getVersion) {
}
