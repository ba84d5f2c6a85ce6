// Stand-in for the SDK's backend and the game's server: the contract of one group of endpoints.
package standin.server;

import okhttp3.mockwebserver.MockResponse;

/**
 * A group of endpoints of the stand-in server.
 */
public interface Endpoint {

    /**
     * @return the answer, or null when the path is not one of this group's
     */
    MockResponse handle(Call c);
}
