// Plain stand-in for the push transport's JResponse (not the real library): one answer of the server as the
// transport hands it on, a head and a body.
package cn.jiguang.api;

import java.nio.ByteBuffer;

public class JResponse {
    protected final byte[] head;
    protected final ByteBuffer body;

    public JResponse(byte[] head, ByteBuffer body) {
        this.head = head;
        this.body = body;
    }

    @Override
    public String toString() {
        return "JResponse{head=" + (head == null ? 0 : head.length) + "B, body=" + (body == null ? 0 : body.remaining()) + "B}";
    }
}
