// Stand-in for the Zego live-video kit's extra audio handed to the publisher; the app returns none.
package com.zego.zegoavkit2;

public class AuxData {
}
