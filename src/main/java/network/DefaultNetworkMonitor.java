package network;

/** The NetworkMonitor app.core.ComponentFactory hands out. */
public class DefaultNetworkMonitor implements NetworkMonitor {
}
