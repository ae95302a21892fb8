/*
 * The backend stand-in's Musician.* methods: musicians' pages, albums, videos, playlists and replays.
 */
package backend;

class MusicianMethods {

    static void register(BackendServer server) {
        State state = server.state;
    }
}
