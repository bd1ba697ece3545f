package app.network.rest;

import app.music.model.Device;
import app.network.rest.api.MusicNetworkApi;
import retrofit.RestAdapter;

/**
 * A connection to another device's music server: its routes, and the device as the server
 * described it when the connection was made.
 */
public class MusicNetworkService {

    private final MusicNetworkApi api;
    private final Device device;

    /**
     * Asks the server for its device, on the calling thread: not on the main thread.
     *
     * @param baseUrl the server's address, "http://host:port"
     * @throws retrofit.RetrofitError when the server does not answer
     */
    public MusicNetworkService(String baseUrl) {
        api = new RestAdapter.Builder().setEndpoint(baseUrl).build().create(MusicNetworkApi.class);
        device = api.getDevice();
    }

    public MusicNetworkApi getApi() {
        return api;
    }

    public Device getDevice() {
        return device;
    }
}
