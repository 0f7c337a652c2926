// Plain stand-in for the push transport's JResponse (not the real library): the type of one answer of the server as
// the transport hands it on, a head and a body; its subclasses read them.
package cn.jiguang.api;

import java.nio.ByteBuffer;

public class JResponse {
    public JResponse(byte[] head, ByteBuffer body) {
    }
}
