/*
 * The backend stand-in's Live.Room.* methods of the broadcasting musician: create, title, album, stats, mutes and rankings.
 */
package backend;

class BroadcastMethods {

    static void register(BackendServer server) {
        State state = server.state;
    }
}
