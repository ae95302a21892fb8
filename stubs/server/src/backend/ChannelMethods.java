/*
 * The backend stand-in's Channel.* methods: the home screen's cards.
 */
package backend;

class ChannelMethods {

    static void register(BackendServer server) {
        State state = server.state;
    }
}
