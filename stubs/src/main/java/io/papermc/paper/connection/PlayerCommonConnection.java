// Stand-in for Paper's PlayerCommonConnection.
package io.papermc.paper.connection;

public interface PlayerCommonConnection {
}
