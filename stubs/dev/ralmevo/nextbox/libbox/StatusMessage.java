/*
 * Stand-in for the proxy engine's status tick: traffic totals since the config was loaded, rates
 * in bytes per second since the last tick, this process's memory and threads, and inbound
 * connections (none: the stand-in carries no traffic itself).
 */
package dev.ralmevo.nextbox.libbox;

public final class StatusMessage {
    private final long uplinkTotal, downlinkTotal, uplink, downlink, memory;
    private final int goroutines, connectionsIn;

    StatusMessage(long uplinkTotal, long downlinkTotal, long uplink, long downlink, long memory, int goroutines, int connectionsIn) {
        this.uplinkTotal = uplinkTotal;
        this.downlinkTotal = downlinkTotal;
        this.uplink = uplink;
        this.downlink = downlink;
        this.memory = memory;
        this.goroutines = goroutines;
        this.connectionsIn = connectionsIn;
    }

    public long getUplinkTotal() { return uplinkTotal; }
    public long getDownlinkTotal() { return downlinkTotal; }
    public long getUplink() { return uplink; }
    public long getDownlink() { return downlink; }
    public long getMemory() { return memory; }
    public int getGoroutines() { return goroutines; }
    public int getConnectionsIn() { return connectionsIn; }
}
