package unnamed;

/**
 * An entry of the game server list.
 */
public final class ServerInfo {

    /**
     * No constructor; fields stay null or zero until assigned.
     */
    public String serverName;

    public String serverAddress;

    public int serverPort;

    public long serverId;
}
