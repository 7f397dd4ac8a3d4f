// Stand-in for Vault's EconomyResponse.
package net.milkbowl.vault.economy;

public record EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {

    public enum ResponseType {
        SUCCESS, FAILURE
    }

    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }
}
