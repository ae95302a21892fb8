/*
 * The backend stand-in's coin methods: balance, recharge, orders, gift and reward records, earnings.
 */
package backend;

class CoinMethods {

    static void register(BackendServer server) {
        State state = server.state;
    }
}
