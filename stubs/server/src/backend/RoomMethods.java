/*
 * The backend stand-in's Live.Room.* methods and the room pushes: watching and broadcasting a live room.
 */
package backend;

class RoomMethods {

    static void register(BackendServer server) {
        State state = server.state;
    }
}
