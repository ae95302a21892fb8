/*
 * The backend stand-in's User.* methods of the profile and settings: profile, name, sex, signature, avatar, feedback, logout.
 */
package backend;

class ProfileMethods {

    static void register(BackendServer server) {
        State state = server.state;
    }
}
