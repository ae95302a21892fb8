/*
 * The backend stand-in's digital album methods: albums with their tracks and comments.
 */
package backend;

class AlbumMethods {

    static void register(BackendServer server) {
        State state = server.state;
    }
}
