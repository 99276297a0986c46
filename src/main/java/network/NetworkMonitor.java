package network;

/** A NetworkMonitor made by app.core.ComponentFactory. */
public interface NetworkMonitor {
}
