/*
 * Frames messages for the TCP link and reads such frames back. Encode puts a 4-byte magic number
 * and a 4-byte length in front of the payload. DecodeTcp reads that layout from the channel's
 * socket stream, checks the magic, then reads exactly the stated number of bytes. Both integers go
 * through ByteHelper in each direction. DecodeTcp returns null on an I/O error, a short header, a
 * wrong magic, a negative length or an early end of stream.
 */
package VelviRix.Encoding;

import VelviRix.Utils.ByteHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.channels.SocketChannel;

public class BC_Encoder {
    final static int magicNumber = 1803118696;
    static final byte[] magicNumberBytes = ByteHelper.int32ToByteArray(magicNumber);

    public static byte[] Encode(byte[] message) {

        byte[] length = ByteHelper.int32ToByteArray(message.length);

        // The header takes 8 bytes, so a 5-byte message gives a 13-byte package whose length field
        // holds 5.
        byte[] pkg = new byte[8 + message.length];

        System.arraycopy(magicNumberBytes, 0, pkg, 0, 4);
        System.arraycopy(length, 0, pkg, 4, 4);
        System.arraycopy(message, 0, pkg, 8, message.length);

        return pkg;
    }

    public static byte[] DecodeTcp(SocketChannel channel) {
        // An unconnected channel is reconnected to its remote address before reading. If that
        // throws, the method returns null.
        if (!channel.isConnected()) {
            try {
                System.out.println("DecodeTcp-重新连接: " + channel.getRemoteAddress());
                channel.connect(channel.getRemoteAddress());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        System.out.println("start read...");
        int revL = 0;
        byte[] magicBuf = new byte[4];
        try {
            // readNBytes blocks until 4 bytes arrive or the stream ends, so a short count means
            // the stream ended mid-header.
            revL = channel.socket().getInputStream().readNBytes(magicBuf, 0, 4);
            if (revL < 4) {
                System.out.println("magic read len < 4");
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        int magicServerNumber = ByteHelper.byteArrayToInt32(magicBuf);
        System.out.println("read magic number form server: " + magicServerNumber);

        if (magicServerNumber != magicNumber) {
            System.out.println("the magic number error: " + magicServerNumber + ", it should be " + magicNumber);
            return null;
        }


        byte[] buf = new byte[4];
        try {
            revL = channel.socket().getInputStream().readNBytes(buf, 0, 4);
            if (revL < 4) {
                System.out.println("read len < 4");
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }


        int length = ByteHelper.byteArrayToInt32(buf);

        System.out.println("read 111-length: " + length);

        if (length < 0) {
            System.out.println("read length < 0");
            return null;
        }

        ByteArrayOutputStream pkgStream = new ByteArrayOutputStream();
        // The chunk buffer is capped at 8192 bytes, so a length of 20000 is read in pieces of at
        // most 8192, 8192 and 3616. A length of 0 gives an empty buffer, skips the loop and
        // returns an empty array.
        byte[] cachepkg = new byte[Math.min(length, 8192)];

        revL = 0;
        try {
            while (revL < length) {
                // Each read asks for no more than the bytes still owed, so bytes past this frame
                // stay in the stream.
                int len = channel.socket().getInputStream().read(cachepkg, 0, Math.min(cachepkg.length, length - revL));
                if (len < 0) {
                    System.out.println("read len < 0");
                    return null;
                }

                pkgStream.write(cachepkg, 0, len);

                revL += len;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        byte[] pkg = pkgStream.toByteArray();

        System.out.println("read 222-pkg: " + new String(pkg));
        return pkg;
    }

}
