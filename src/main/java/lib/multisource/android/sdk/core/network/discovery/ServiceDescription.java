package lib.multisource.android.sdk.core.network.discovery;

/**
 * A service this device advertises on the local network: its name, DNS-SD type and port.
 */
public class ServiceDescription {

    private final String name;
    private final String type;
    private final int port;

    public ServiceDescription(String name, String type, int port) {
        this.name = name;
        this.type = type;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getPort() {
        return port;
    }
}
