// Stand-in for Umeng's shared media: what ShareAction.withMedia takes.
package com.umeng.socialize.media;

public abstract class UMediaObject {
}
