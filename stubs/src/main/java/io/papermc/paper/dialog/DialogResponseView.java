// Stand-in for Paper's DialogResponseView: the texts a player typed into a dialog's inputs.
package io.papermc.paper.dialog;

import java.util.Map;

public record DialogResponseView(Map<String, String> texts) {

    public String getText(String key) {
        return texts.get(key);
    }
}
